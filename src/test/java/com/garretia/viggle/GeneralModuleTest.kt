/*
 * Robolectric tests of GeneralModule's device info, settings launch, notifications, haptics,
 * showAppleReview's flow and the ffmpeg video overlay. The activity starts while each test
 * instance is built, so every test begins with a current activity. The video test runs a host
 * ffmpeg binary to make its inputs and to read back first frames as raw RGB, then compares pixel
 * regions before and after.
 */
package com.garretia.viggle

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.garretia.viggle.Utils.GeneralModule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers
import shadows.ShadowReviewManagerFactory

@RunWith(RobolectricTestRunner::class)
class GeneralModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Field initializers run in order, so the activity is started before general is looked up.
   */
  private val controller = startMainActivity()
  private val general = module<GeneralModule>("GeneralModule")

  @Test
  fun deviceInformation() {
    // The module reads ANDROID_ID from secure settings, so the test writes one first.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c0e1b7d4e33")
    assertEquals("5f2a9c0e1b7d4e33", general.getDeviceId())
    assertEquals("site", general.getDistribution())
    assertEquals("1.0", general.getAppVersion())
  }

  @Test
  fun openAndroidSettingsStartsTheAppDetailsFromTheCurrentActivityOnly() {
    // With an activity present, the app details screen must open for this package.
    general.openAndroidSettings()
    val started = shadowOf(controller.get()).nextStartedActivity
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
    assertEquals(Uri.parse("package:com.garretia.viggle"), started.data)

    // After destroy the call must start nothing, not even from the application context.
    controller.pause().stop().destroy()
    general.openAndroidSettings()
    assertNull(shadowOf(app).nextStartedActivity)
  }

  @Test
  fun showPushNotificationPostsOneNotificationPerIdUnlessLocked() {
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    // The message id is the notification tag, with id 0, so a second post with the same id
    // replaces the first and leaves only the second title and body.
    general.showPushNotification("msg-1", "Title", "Body")
    general.showPushNotification("msg-1", "Title 2", "Body 2")

    assertEquals(1, notifications.allNotifications.size)
    val notification = notifications.getNotification("msg-1", 0)
    assertEquals("high-priority", notification.channelId)
    assertEquals("Title 2", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Body 2", notification.extras.getString(Notification.EXTRA_TEXT))
    assertEquals(app.applicationInfo.icon, notification.smallIcon.resId)
    // Tapping the notification must open MainActivity with the message id in the google.message_id
    // extra.
    val launch = shadowOf(notification.contentIntent).savedIntent
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    assertEquals("msg-1", launch.getStringExtra("google.message_id"))

    // With the keyguard locked nothing new is posted, so the count stays at 1.
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    general.showPushNotification("msg-2", "Locked", "Body")
    assertEquals(1, notifications.allNotifications.size)
  }

  @Test
  fun triggerVibratesByTypeAndNeedsAVibrator() {
    val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
    // Each type maps to a duration and an amplitude: light 10 ms at 40, medium 20 at 120, heavy 30
    // at 255, and anything else 20 at 100. Amplitudes are compared as fractions of 255, so 120
    // becomes about 0.47.
    for ((type, expected) in listOf("light" to (10L to 40), "medium" to (20L to 120), "heavy" to (30L to 255), "other" to (20L to 100))) {
      general.trigger(type)
      assertEquals(type, expected.first, vibrator.milliseconds)
      // The last recorded segment belongs to this trigger, and its amplitude is read by
      // reflection.
      val segment = ReflectionHelpers.getStaticField<List<Any>>(ShadowVibrator::class.java, "vibrationEffectSegments").last()
      assertEquals(type, expected.second / 255f, ReflectionHelpers.callInstanceMethod<Float>(segment, "getAmplitude"), 0.001f)
    }

    // reset clears earlier vibrations, so the 0 ms check sees only this call, which must play
    // nothing without a vibrator.
    ShadowVibrator.reset()
    vibrator.setHasVibrator(false)
    general.trigger("heavy")
    assertEquals(0L, vibrator.milliseconds)
  }

  @Test
  fun showAppleReviewLaunchesTheReviewFlowFromTheCurrentActivity() {
    // The flow runs through the main looper, so idling it completes the launch, and exactly one
    // launch from the current activity is expected.
    general.showAppleReview()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(controller.get()), ShadowReviewManagerFactory.getLaunches())
  }

  @Test
  fun processAdvancedVideoDrawsTextAndImages() {
    // ffmpeg builds a 1-second 320x240 blue video and a 40x40 red image as inputs.
    val dir = app.cacheDir
    val input = File(dir, "in.mp4").path
    val logo = File(dir, "logo.png").path
    ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x240:d=1", "-pix_fmt", "yuv420p", input)
    ffmpeg("-f", "lavfi", "-i", "color=c=red:s=40x40", "-frames:v", "1", logo)
    // Two lines of white text at (10, 20), size 24; the font path must exist on the machine
    // running the test.
    val text = Arguments.createMap().apply {
      putString("fontPath", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
      putString("text", "Hello\nWorld")
      putDouble("x", 10.0)
      putDouble("y", 20.0)
      putDouble("fontSize", 24.0)
      putString("fontColor", "white")
    }
    // Placed at (200, 150), the 40x40 image covers x 200..240 and y 150..190, so the checked
    // square of 210..230 by 160..180 lies inside it.
    val image = Arguments.createMap().apply {
      putString("imagePath", logo)
      putDouble("x", 200.0)
      putDouble("y", 150.0)
    }

    // An image entry with no imagePath has no input and is left out.
    val noPath = Arguments.createMap().apply { putDouble("x", 0.0); putDouble("y", 0.0) }
    // Three runs: one image, a pathless entry before the image, and no images at all; n keeps each
    // output file apart.
    for ((n, images) in listOf(arrayOf(image), arrayOf(noPath, image), null).withIndex()) {
      val output = File(dir, "out-$n.mp4").path
      val promise = RecordingPromise()
      general.processAdvancedVideo(input, output, array(text), images?.let { array(*it) }, promise)
      // The promise must resolve with the output path.
      assertEquals(output, promise.await().value)

      val before = frame(input)
      val after = frame(output)
      // Both lines of text: white pixels where the input is blue.
      assertTrue(changed(before, after, 10..120, 20..45))
      assertTrue(changed(before, after, 10..120, 49..75))
      // The image square must change only in the runs that pass images.
      assertEquals(images != null, changed(before, after, 210..230, 160..180))
      // Rows 120..140 below the text must stay unchanged, so the overlay leaves the rest of the
      // frame alone.
      assertEquals(false, changed(before, after, 10..120, 120..140))
    }

    // A missing input must reject with FFMPEG_ERROR and a message carrying ffmpeg's file error.
    val missing = RecordingPromise()
    general.processAdvancedVideo(File(dir, "none.mp4").path, File(dir, "x.mp4").path, array(text), null, missing)
    assertEquals("FFMPEG_ERROR", missing.await().code)
    assertTrue(missing.message!!.contains("No such file or directory"))
  }

  private fun array(vararg maps: com.facebook.react.bridge.ReadableMap): WritableArray =
    Arguments.createArray().apply { maps.forEach { pushMap(it) } }

  /**
   * Runs ffmpeg quietly, overwriting outputs; a non-zero exit fails the test with ffmpeg's stderr
   * as the message, and stdout is returned.
   */
  private fun ffmpeg(vararg args: String): ByteArray {
    val process = ProcessBuilder(listOf("ffmpeg", "-loglevel", "error", "-y") + args).start()
    val out = process.inputStream.readBytes()
    assertEquals(process.errorStream.bufferedReader().readText(), 0, process.waitFor())
    return out
  }

  /** The first frame as 320x240 RGB bytes. */
  private fun frame(video: String) =
    ffmpeg("-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")

  /**
   * Compares RGB bytes at offset (y * 320 + x) * 3 + c, so the red byte of pixel (10, 20) is at
   * (20 * 320 + 10) * 3 = 19230; a channel that differs by more than 64 counts as changed.
   */
  private fun changed(before: ByteArray, after: ByteArray, xs: IntRange, ys: IntRange): Boolean =
    ys.any { y -> xs.any { x -> (0..2).any { c -> Math.abs(before[(y * 320 + x) * 3 + c].toUByte().toInt() - after[(y * 320 + x) * 3 + c].toUByte().toInt()) > 64 } } }
}
