/*
 * Checks start-up in two parts. The first covers what the application's onCreate brings up: the
 * native loader, the image pipeline, the Facebook SDK with lifecycle tracking, the Firebase
 * analytics instance and the high-priority notification channel. The second covers the main
 * activity: it must host every native module with itself as the current activity and handle back,
 * touches and the share sheet result. When destroyed it must detach the modules while the React
 * context survives.
 */
package com.garretia.viggle

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.MotionEvent
import com.facebook.FacebookSdk
import com.facebook.appevents.internal.ActivityLifecycleTracker
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.soloader.SoLoader
import com.garretia.viggle.Utils.SocialShareModule
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

  @Test
  fun applicationStartsEverySdkAndTheHighPriorityChannel() {
    // Robolectric runs the application's onCreate before the test body, so every check here reads
    // start-up results.
    val app = RuntimeEnvironment.getApplication() as MainApplication

    // The tag the test reads must hold exactly these two entries, in this order, after start-up;
    // any other entry on that tag fails the test.
    assertEquals(
      listOf(
        "SafeDK|SafeDK: App> Lcom/garretia/viggle/MainApplication;->onCreate()V",
        "appClassOnCreateBefore com.garretia.viggle.MainApplication",
      ),
      ShadowLog.getLogsForTag("SafeDK").map { it.msg },
    )
    assertTrue(SoLoader.isInitialized())
    assertTrue(Fresco.hasBeenInitialized())
    assertTrue(FacebookSdk.isInitialized())
    assertEquals(app.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId())
    assertTrue(ActivityLifecycleTracker.isTracking())
    // assertSame requires the app to hand out the shared FirebaseAnalytics instance, not one of
    // its own.
    assertSame(FirebaseAnalytics.getInstance(app), app.getFirebaseAnalytics())
    // getNotificationChannel gives null for a channel that was never created, so a missing channel
    // fails when its name is read.
    val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("high-priority")
    assertEquals("Notifications", channel.name)
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
  }

  @Test
  fun mainScreenHostsEveryModuleAndHandlesBackTouchesAndResults() {
    val controller = startMainActivity()
    val activity = controller.get()

    // getThemeResId is not public, so reflection reads the theme, which must still be BootTheme
    // right after start.
    assertEquals(R.style.BootTheme, ReflectionHelpers.callInstanceMethod<Int>(activity, "getThemeResId"))
    // A false mDecorFitsSystemWindows means the window lays out edge to edge rather than inside
    // the system bars.
    assertFalse(ReflectionHelpers.getField<Boolean>(activity.window, "mDecorFitsSystemWindows"))

    val names = listOf(
      "GeneralModule", "FIRAnalyticsModule", "WaSticker", "RNIapModule", "GoogleSignInModule",
      "AgoraRtmModule", "ShareTModule", "SocialShareModule", "NavigationBarModule",
    )
    // Each module must report its own name and see this activity as its current activity.
    for (name in names) {
      val module = module<NativeModule>(name)
      assertEquals(name, module.name)
      assertSame(activity, ReflectionHelpers.callInstanceMethod<Activity>(module, "getCurrentActivity"))
    }
    // The static instance must be the very object the React host created, so both routes reach the
    // same module.
    assertSame(module<SocialShareModule>("SocialShareModule"), SocialShareModule.getInstance())

    // Back must move the task to the background instead of finishing the activity.
    activity.onBackPressed()
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)

    // A touch down at (5, 5) must be logged on the tag with the activity class, the package and
    // the action name.
    activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
    assertEquals(
      "activityOnTouch com.garretia.viggle.MainActivity com.facebook.react ACTION_DOWN",
      ShadowLog.getLogsForTag("SafeDK").last().msg,
    )

    // The system share sheet is dismissed: its result reaches SocialShareModule through the React
    // host and through getInstance(), and the share's promise is settled once.
    val promise = RecordingPromise()
    SocialShareModule.getInstance().shareTextWithSystemSheet("hello", "Share it", promise)
    val chooser = shadowOf(activity).nextStartedActivityForResult
    // The chooser must be started for a result with this fixed request code.
    assertEquals(16846, chooser.requestCode)
    // A cancelled result with no chosen-app broadcast must resolve the promise with success false.
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, Intent())
    assertEquals(1, promise.settlements.get())
    assertFalse((promise.value as ReadableMap).getBoolean("success"))

    // After destroy, modules must lose their current activity while the React context stays alive.
    controller.pause().stop().destroy()
    assertNull(ReflectionHelpers.callInstanceMethod<Activity?>(module<NativeModule>("GeneralModule"), "getCurrentActivity"))
    assertNotNull((RuntimeEnvironment.getApplication() as ReactApplication).reactHost.currentReactContext)
  }
}
