// Stand-in for React Native's DefaultReactHost: one React host for the application's ReactNativeHost.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactHostImpl
import com.facebook.react.ReactNativeHost

object DefaultReactHost {
  private var reactHost: ReactHostImpl? = null

  @JvmStatic
  fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost {
    val current = reactHost
    // A different ReactNativeHost replaces the host here, while React Native keeps its first host.
    if (current != null && current.reactNativeHost === reactNativeHost) {
      return current
    }
    return ReactHostImpl(context, reactNativeHost).also { reactHost = it }
  }
}
