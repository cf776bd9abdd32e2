// Stand-in for React Native's ReactApplication: the Application that holds the React host.
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
  val reactHost: ReactHost
}
