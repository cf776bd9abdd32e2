// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is not loaded.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /**
   * Always false here.
   */
  val fabricEnabled: Boolean = false
}
