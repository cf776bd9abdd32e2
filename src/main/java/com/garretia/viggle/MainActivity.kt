package com.garretia.viggle

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent

import androidx.core.view.WindowCompat

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import com.garretia.viggle.Utils.SocialShareModule
import com.zoontek.rnbootsplash.RNBootSplash

import splash.SplashStyles

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "viggleApp"

  /**
   * Returns the instance of the [ReactActivityDelegate]. Here we use [DefaultReactActivityDelegate]
   * with Fabric enabled as reported by [DefaultNewArchitectureEntryPoint].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)

  @Suppress("deprecation")
  override fun invokeDefaultOnBackPressed() {
    // When JS leaves back unhandled, the task goes to the background instead of finishing, so the
    // React instance survives.
    moveTaskToBack(true)
  }

  @Suppress("deprecation")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The share module sees results only after the React delegate has handled them.
    SocialShareModule.getInstance().onActivityResult(this, requestCode, resultCode, data)
  }
override fun onCreate(savedInstanceState: Bundle?) {
  
    // Runs before super.onCreate so the splash theme is in place before any content is shown.
    RNBootSplash.init(this,SplashStyles.bootTheme)
    // Saved state is discarded, so after process death the screens are rebuilt from JS rather than
    // restored.
    super.onCreate(null)
    
    // Content draws behind the system bars, so the layout must apply the insets itself.
    WindowCompat.setDecorFitsSystemWindows(this@MainActivity.window, false);
     

  }




   override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Every touch is reported before normal dispatch, and event may be null.
        DetectTouchUtils.activityOnTouch(this, "com.facebook.react", event);
        return super.dispatchTouchEvent(event);
    }

}
