/*
 * Reports the bottom navigation bar height to JavaScript in dp, as a blocking synchronous call. It
 * reads the navigation-bar insets of the current activity's decor view and divides by screen
 * density. With no activity, no root insets or an exception, it uses the system
 * navigation_bar_height dimension, and 0 if that fails too.
 */
package com.garretia.viggle.Utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NavigationBarModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "NavigationBarModule"

    /**
     * Returns the bottom navigation bar height in DP.
     * If the navigation bar is hidden, returns 0.
     * Falls back to resource lookup if WindowInsets are not available.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getNavigationBarHeight(): Double {
        try {
            val activity = currentActivity ?: return fallbackHeight()
            val decorView: View = activity.window.decorView
            // Null while the decor view is not attached, which sends the call to the fallback.
            val rootInsets = ViewCompat.getRootWindowInsets(decorView)
            if (rootInsets != null) {
                val insets = rootInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val density = activity.resources.displayMetrics.density
                // Int pixels divided by the float density give dp, e.g. a 126 px inset at density
                // 3.0 returns 42.0.
                return (insets.bottom / density).toDouble()
            }
        } catch (_: Exception) {}
        return fallbackHeight()
    }

    private fun fallbackHeight(): Double {
        try {
            val res = reactApplicationContext.resources
            // The id is 0 when the platform defines no such dimen, giving 0.0; the dimension is a
            // fixed resource value, so it does not change when the bar is hidden.
            val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (id > 0) {
                val density = res.displayMetrics.density
                (res.getDimensionPixelSize(id) / density).toDouble()
            } else 0.0
        } catch (_: Exception) {
            return 0.0
        }
    }
}
