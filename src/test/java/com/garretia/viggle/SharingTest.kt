/*
 * Drives the sharing native modules as JavaScript would, then checks the intents they started on
 * MainActivity through its Robolectric shadow. Each test starts a new activity and takes the
 * modules from the live React host. install registers target apps so that the modules' installed
 * checks and intent resolution find them. call passes a RecordingPromise and waits for it, so
 * nextStartedActivity already holds the launched intent when it is read. Error cases read the
 * rejection code, and destroying the activity exercises the no-activity path.
 */
package com.garretia.viggle

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garretia.viggle.Utils.ShareCallbackHolder
import com.garretia.viggle.Utils.ShareModule
import com.garretia.viggle.Utils.SocialShareModule
import com.garretia.viggle.tiktok.ShareResultActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SharingTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Field initialisers run in order, and module below needs the React context this start creates.
   */
  private val controller = startMainActivity()
  private val activity = shadowOf(controller.get())
  private val social = module<SocialShareModule>("SocialShareModule")
  /**
   * Looked up under the JavaScript name ShareTModule, not under its class name.
   */
  private val tiktok = module<ShareModule>("ShareTModule")
  /**
   * A real file under cacheDir, so the FileProvider can map it to videoUri.
   */
  private val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }.path
  /**
   * The expected FileProvider URI for video: the provider authority, then the root named cache,
   * then clip.mp4.
   */
  private val videoUri = Uri.parse("content://com.garretia.viggle.ViggleShareFileProvider/cache/clip.mp4")
  /** A file that lies in none of the folders that share_file_paths.xml exposes. */
  private val outside = File(app.dataDir, "outside.mp4").apply { writeBytes(ByteArray(64)) }.path

  init {
    // Android answers an intent that no installed app takes with ActivityNotFoundException.
    shadowOf(app).checkActivities(true)
    // Once checkActivities is on, the chooser itself must resolve, or every share through a
    // chooser would fail with ActivityNotFoundException.
    installActivity(ComponentName("android", "com.android.internal.app.ChooserActivity"), IntentFilter(Intent.ACTION_CHOOSER))
    // FileProvider keeps its roots in a static cache; each test here is a new app data dir.
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
  }

  /** Installs an app with an activity that takes the given share action. */
  private fun install(packageName: String, action: String = Intent.ACTION_SEND) {
    installActivity(ComponentName(packageName, "$packageName.ShareActivity"), IntentFilter(action, "*/*"))
  }

  /**
   * Blocks until the promise is settled, so whatever the method started is recorded before the
   * test looks.
   */
  private fun call(method: (RecordingPromise) -> Unit): RecordingPromise =
    RecordingPromise().also { method(it) }.await()

  /**
   * A rejected promise leaves value null, so the cast throws instead of returning false.
   */
  private fun success(promise: RecordingPromise) = (promise.value as ReadableMap).getBoolean("success")

  @Test
  fun linkShareGoesToTheAppWithMessageAndUrl() {
    install("com.whatsapp")
    assertTrue(success(call { social.shareLinkToWhatsApp("https://example.com/v/1", "Look", it) }))
    val sent = activity.nextStartedActivity
    assertEquals(Intent.ACTION_SEND, sent.action)
    assertEquals("com.whatsapp", sent.`package`)
    // The text extra joins the message and the URL with a single space.
    assertEquals("Look https://example.com/v/1", sent.getStringExtra(Intent.EXTRA_TEXT))

    // Facebook is not installed: the chooser offers every app that takes the text.
    assertTrue(success(call { social.shareLinkToFacebook("https://example.com/v/1", "Look", it) }))
    val chooser = activity.nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val inner = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
    // With no package set, the choice is left to the user.
    assertNull(inner.`package`)
    assertEquals("Look https://example.com/v/1", inner.getStringExtra(Intent.EXTRA_TEXT))
  }

  @Test
  fun videoShareSendsAReadableContentUri() {
    install("com.instagram.android")
    assertTrue(success(call { social.shareVideoToInstagram(video, "Mine", it) }))
    // Even with the app installed, the video goes through a chooser whose inner intent names the
    // package.
    val inner = IntentCompat.getParcelableExtra(activity.nextStartedActivity, Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals("com.instagram.android", inner.`package`)
    assertEquals("video/*", inner.type)
    assertEquals(videoUri, IntentCompat.getParcelableExtra(inner, Intent.EXTRA_STREAM, Uri::class.java))
    assertEquals("Mine", inner.getStringExtra(Intent.EXTRA_TEXT))
    // The receiving app needs this read grant to open the content URI.
    assertTrue(inner.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

    // Only X is installed: the video goes straight to it.
    install("com.x.android")
    assertTrue(success(call { social.shareVideoToTwitter(video, "Mine", it) }))
    // X is recognised by its package name com.x.android.
    assertEquals("com.x.android", activity.nextStartedActivity.`package`)
  }

  @Test
  fun sharesRejectMissingAppsBadPathsAndNoActivity() {
    // Nothing is installed yet, so the app-specific shares reject with E_NOT_INSTALLED.
    assertEquals("E_NOT_INSTALLED", call { social.shareVideoToInstagram(video, "m", it) }.code)
    assertEquals("E_NOT_INSTALLED", call { social.shareLinkToMessenger("u", "m", it) }.code)
    assertEquals("E_NOT_INSTALLED", call { social.shareVideoToWhatsApp(video, "m", it) }.code)
    // EINVAL_URI here comes from the path: first a file that does not exist, then one outside the
    // provider's roots.
    assertEquals("EINVAL_URI", call { social.shareVideoToFacebook(File(app.cacheDir, "gone.mp4").path, "m", it) }.code)
    assertEquals("EINVAL_URI", call { social.shareVideoToFacebook(outside, "m", it) }.code)
    // Text made only of spaces counts as blank and is rejected.
    assertEquals("EINVAL", call { social.shareTextWithSystemSheet("  ", "t", it) }.code)

    // Once the activity is destroyed, the module has no activity to start the share from.
    controller.pause().stop().destroy()
    assertEquals("E_NO_ACTIVITY", call { social.shareLinkToTwitter("u", "m", it) }.code)
  }

  @Test
  fun installedChecksAskThePackageManager() {
    install("com.x.android")
    install("com.ss.android.ugc.trill")
    // TikTok is found through the com.ss.android.ugc.trill package installed above.
    assertEquals(true, call { social.isTwitterInstalled(it) }.value)
    assertEquals(true, call { social.isTikTokInstalled(it) }.value)
    assertEquals(false, call { social.isFacebookInstalled(it) }.value)
    assertEquals(false, call { social.isSnapchatInstalled(it) }.value)
  }

  @Test
  fun systemSheetResolvesWithTheChosenApp() {
    // call would wait for a settlement that only comes after the chooser answers, so this promise
    // is driven by hand.
    val promise = RecordingPromise()
    social.shareVideoWithSystemSheet(video, "", promise)
    val started = activity.nextStartedActivityForResult
    assertEquals(16846, started.requestCode)
    // Even with an empty message, the chooser title is Share video.
    assertEquals("Share video", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
    // From Android 15 createChooser hands the sender over as the chooser's result sender.
    val sender = IntentCompat.getParcelableExtra(started.intent, "android.intent.extra.CHOOSER_RESULT_INTENT_SENDER", IntentSender::class.java)!!

    // What the chooser does when the user picks an app.
    val chosen = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "com.whatsapp.Share"))
    // Fires the sender as the chooser would, with the picked component as an extra, and the
    // promise resolves with that component's package.
    sender.sendIntent(app, 0, chosen, null, null)
    // The sent intent is delivered on the main looper, so it has to be idled.
    shadowOf(Looper.getMainLooper()).idle()
    val result = promise.await().value as ReadableMap
    assertTrue(result.getBoolean("success"))
    assertEquals("com.whatsapp", result.getString("packageName"))

    // A later activity result for the same chooser must not settle the promise again, so
    // settlements stays at 1.
    activity.receiveResult(started.intent, Activity.RESULT_OK, Intent())
    assertEquals(1, promise.settlements.get())
  }

  @Test
  fun tiktokShareStartsTheInstalledApp() {
    // Registered for ACTION_SEND_MULTIPLE, the action of the share intent that reaches the app.
    install("com.zhiliaoapp.musically", Intent.ACTION_SEND_MULTIPLE)
    val paths = Arguments.createArray().apply { pushString(video) }
    // Passing true selects the GREEN_SCREEN format, which the share format extra below confirms.
    assertTrue(success(call { tiktok.shareToTikTok(paths, "video", true, "client-key", it) }))
    val sent = activity.nextStartedActivity
    assertEquals("com.zhiliaoapp.musically", sent.`package`)
    // The local path reaches the app as the FileProvider content URI.
    assertEquals(listOf(videoUri), IntentCompat.getParcelableArrayListExtra(sent, Intent.EXTRA_STREAM, Uri::class.java))
    assertEquals("VIDEO", sent.getStringExtra(B5.c_2.EXTRA_MEDIA_TYPE))
    assertEquals("GREEN_SCREEN", sent.getStringExtra(B5.c_2.EXTRA_SHARE_FORMAT))
    assertEquals("client-key", sent.getStringExtra(B5.c_2.EXTRA_CLIENT_KEY))
    // The caller package and result activity route TikTok's answer back to ShareResultActivity in
    // this app.
    assertEquals("com.garretia.viggle", sent.getStringExtra(B5.c_2.EXTRA_CALLER_PACKAGE))
    assertEquals("com.garretia.viggle.tiktok.ShareResultActivity", sent.getStringExtra(B5.c_2.EXTRA_RESULT_ACTIVITY))

    assertTrue(success(call { tiktok.shareSingleVideo(video, "client-key", false, it) }))
    // Passing false to shareSingleVideo gives the DEFAULT format.
    assertEquals("DEFAULT", activity.nextStartedActivity.getStringExtra(B5.c_2.EXTRA_SHARE_FORMAT))

    // TikTok answers through ShareResultActivity.
    var answer: Intent? = null
    // Captures what ShareResultActivity forwards to the shared callback holder.
    ShareCallbackHolder.instance.setCallback { answer = it }
    val back = Intent(app, ShareResultActivity::class.java).putExtra("share_state", "done")
    val result = Robolectric.buildActivity(ShareResultActivity::class.java, back).setup().get()
    // The very intent that started the activity is forwarded, not a copy of it.
    assertSame(back, answer)
    // The activity finishes itself after forwarding the intent.
    assertTrue(result.isFinishing)
  }

  @Test
  fun tiktokShareRejections() {
    val one = Arguments.createArray().apply { pushString(video) }
    val two = Arguments.createArray().apply { pushString(video); pushString(video) }
    // No TikTok package is installed yet, so the share is rejected with SHARE_FAILED.
    assertEquals("SHARE_FAILED", call { tiktok.shareToTikTok(one, "video", false, "k", it) }.code)
    install("com.ss.android.ugc.trill", Intent.ACTION_SEND_MULTIPLE)
    // An empty path list is rejected as invalid before the path checks.
    assertEquals("EINVAL", call { tiktok.shareToTikTok(Arguments.createArray(), "video", false, "k", it) }.code)
    assertEquals("EINVAL_URI", call { tiktok.shareSingleVideo("/no/such.mp4", "k", false, it) }.code)
    assertEquals("EINVAL_URI", call { tiktok.shareSingleVideo(outside, "k", false, it) }.code)
    // Two paths of type image in the green screen format are refused with EINVAL_COUNT.
    assertEquals("EINVAL_COUNT", call { tiktok.shareToTikTok(two, "image", true, "k", it) }.code)

    controller.pause().stop().destroy()
    assertEquals("E_NO_ACTIVITY", call { tiktok.shareToTikTok(one, "video", false, "k", it) }.code)
  }
}
