/*
 * Gives React Native JavaScript promise-based calls that share text, links or local videos to
 * specific social apps or to the system share sheet, and that report whether those apps are
 * installed. Most share methods check for a current activity, turn a video path into a content URI
 * with toContentUri, build an ACTION_SEND intent aimed at one package when they can, and start it
 * through safedkStartActivity, resolving the promise once the start call returns. The two
 * system-sheet methods go through launchSystemChooser instead, which stores the promise in
 * SystemShareTracker under a fresh token and does not resolve it on success. The companion keeps
 * the most recently built module and one lazily created CallbackManager shared by all callers.
 */
package com.garretia.viggle.Utils

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.facebook.CallbackManager
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

import java.io.File

/**
 * Listens for activity events from construction until invalidate, so that chooser results launched
 * with SYSTEM_SHARE_REQUEST_CODE come back through onActivityResult.
 */
class SocialShareModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), ActivityEventListener {

  companion object {
    /**
     * The FileProvider authority is the app's package name plus this suffix; for example, package
     * a.b gives a.b.ViggleShareFileProvider, which must match a provider declared for the app.
     */
    private const val AUTHORITY_SUFFIX = ".ViggleShareFileProvider"
    private const val TAG = "SocialShareModule"
    private const val PKG_FACEBOOK = "com.facebook.katana"
    private const val PKG_INSTAGRAM = "com.instagram.android"
    /**
     * isTikTokInstalled counts either of these two packages; no share method here targets them.
     */
    private const val PKG_TIKTOK = "com.zhiliaoapp.musically"
    private const val PKG_TIKTOK_TRILL = "com.ss.android.ugc.trill"
    private const val PKG_WHATSAPP = "com.whatsapp"
    private const val PKG_MESSENGER = "com.facebook.orca"
    private const val PKG_SNAPCHAT = "com.snapchat.android"
    /**
     * The Twitter/X methods try this package first and fall back to PKG_X only when it is absent.
     */
    private const val PKG_TWITTER = "com.twitter.android"
    private const val PKG_X = "com.x.android"
    /**
     * onActivityResult ignores every result whose request code differs from this one, and only
     * launchSystemChooser starts an activity with it.
     */
    private const val SYSTEM_SHARE_REQUEST_CODE = 16846
    /**
     * Volatile so the unlocked first read in getSharedCallbackManager sees a manager that another
     * thread published inside the lock.
     */
    @Volatile
    private var sharedCallbackManager: CallbackManager? = null
    /**
     * Reading this through getInstance before any module is constructed throws
     * UninitializedPropertyAccessException, and each new module overwrites it.
     */
    private lateinit var instance: SocialShareModule

    /** The module that the running React host created. */
    @JvmStatic
    fun getInstance(): SocialShareModule = instance

    /**
     * Double-checked locking: the fast path returns an existing manager without locking, and the
     * second read inside synchronized makes two racing first callers share one manager. Because it
     * lives in the companion, it outlives re-created modules.
     */
    fun getSharedCallbackManager(): CallbackManager {
      sharedCallbackManager?.let { return it }
      return synchronized(this) {
        sharedCallbackManager ?: CallbackManager.Factory.create().also {
          sharedCallbackManager = it
        }
      }
    }

    // SafeDK-instrumented wrapper around Activity.startActivityForResult
    @JvmStatic
    fun safedkStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
      // A null intent is dropped after the log line without any error, so the calling share method
      // still resolves its promise as a success.
      if (intent == null) {
        return
      }
      // The intent goes through detectAdClick before it is started, and any exception from the
      // start call propagates to the caller's catch block.
      BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
      activity.startActivityForResult(intent, requestCode)
    }

    // SafeDK-instrumented wrapper around Activity.startActivity
    @JvmStatic
    fun safedkStartActivity(activity: Activity, intent: Intent?) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
      if (intent == null) {
        return
      }
      BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
      activity.startActivity(intent)
    }
  }

  /**
   * Registering here keeps the listener active for the module's whole life, and setting instance
   * here makes getInstance return the newest module.
   */
  init {
    reactContext.addActivityEventListener(this)
    instance = this
  }

  /**
   * JavaScript looks up the module by this name in NativeModules.
   */
  override fun getName(): String {
    return "SocialShareModule"
  }

  /**
   * Removing the listener stops a torn-down module from receiving activity results, and clearing
   * the tracker drops its stored share state before the base class tears down.
   */
  override fun invalidate() {
    reactContext.removeActivityEventListener(this)
    SystemShareTracker.clear()
    super.invalidate()
  }

  /**
   * Required by ActivityEventListener; new intents play no part in sharing.
   */
  override fun onNewIntent(intent: Intent?) {
    // No-op
  }

  /**
   * Only the system-sheet shares reach this point, because every other share uses startActivity
   * and never asks for a result.
   */
  override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode != SYSTEM_SHARE_REQUEST_CODE) {
      return
    }
    SystemShareTracker.handleActivityResult(resultCode)
  }

  /**
   * Every direct share method resolves with this map {success: true}.
   */
  private fun createSuccessMap(): WritableMap {
    val params = Arguments.createMap()
    params.putBoolean("success", true)
    return params
  }

  /**
   * getPackageInfo throws for a package it cannot see, and any exception reads as not installed.
   * On newer Android versions, a package the manifest does not declare visible also reads as
   * absent.
   */
  private fun isAppInstalled(packageName: String): Boolean {
    return try {
      reactContext.packageManager.getPackageInfo(packageName, 0)
      true
    } catch (e: Exception) {
      false
    }
  }

  private fun toContentUri(pathOrUri: String): Uri? {
    // runCatching turns any failure while parsing into null, so the string is then treated as a
    // plain file path.
    val inUri = runCatching { Uri.parse(pathOrUri) }.getOrNull()
    if (inUri != null && ContentResolver.SCHEME_CONTENT.equals(inUri.scheme, ignoreCase = true)) {
      return inUri
    }

    val file = if (inUri != null && ContentResolver.SCHEME_FILE.equals(inUri.scheme, ignoreCase = true)) {
      File(inUri.path ?: "")
    } else {
      File(pathOrUri)
    }

    if (!file.exists()) return null
    // The authority must match a FileProvider declared for this package, and the file must lie
    // under a path it exposes, or getUriForFile throws and the file gives null.
    val authority = reactContext.packageName + AUTHORITY_SUFFIX
    return runCatching { FileProvider.getUriForFile(reactContext, authority, file) }.getOrNull()
  }

  private fun launchSystemChooser(
    activity: Activity,
    shareIntent: Intent,
    chooserTitle: String,
    promise: Promise
  ) {
    // The token is both the PendingIntent request code and the tracker key. A distinct request
    // code keeps each PendingIntent separate, because with a shared code FLAG_UPDATE_CURRENT would
    // replace the token extra of a still-pending chooser.
    val requestId = SystemShareTracker.nextToken()
    // The chooser reports the picked target to SystemShareChosenReceiver
    val resultIntent = Intent(reactContext, SystemShareChosenReceiver::class.java).apply {
      putExtra("system_share_token", requestId)
    }
    // From Android 12 a mutability flag is mandatory, and FLAG_MUTABLE lets the chooser add the
    // chosen component to the broadcast it sends.
    val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    } else {
      PendingIntent.FLAG_UPDATE_CURRENT
    }
    val pendingIntent = PendingIntent.getBroadcast(reactContext, requestId, resultIntent, pendingFlags)
    val chooserIntent = Intent.createChooser(shareIntent, chooserTitle, pendingIntent.intentSender)

    // The promise is registered before the chooser starts so that a result or broadcast can always
    // find it; if the start throws, it is removed and rejected so it does not stay pending.
    SystemShareTracker.registerPromise(requestId, promise)

    try {
      safedkStartActivityForResult(activity, chooserIntent, SYSTEM_SHARE_REQUEST_CODE)
    } catch (e: Exception) {
      SystemShareTracker.removePromise(requestId)
      promise.reject("SHARE_FAILED", "Failed to open system share sheet: ${e.message}")
    }
  }

  /**
   * The shared text is message and url joined by one space; for example, "Hi" and u give "Hi u".
   * The package is pinned only when Facebook is installed, otherwise the chooser lists every
   * text/plain handler.
   */
  @ReactMethod
  fun shareLinkToFacebook(url: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }

    val shareIntent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, "$message $url")
      if (isAppInstalled(PKG_FACEBOOK)) {
        setPackage(PKG_FACEBOOK)
      }
    }

    try {
      safedkStartActivity(activity, Intent.createChooser(shareIntent, "Share to Facebook"))
      // Success here means only that the chooser opened, not that anything was posted.
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share link to Facebook: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoToFacebook(videoPath: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TEXT, message)
      // Lets the receiving app open the content URI that toContentUri produced, which it could not
      // read otherwise.
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      if (isAppInstalled(PKG_FACEBOOK)) {
        setPackage(PKG_FACEBOOK)
      }
    }

    try {
      safedkStartActivity(activity, Intent.createChooser(share, "Share to Facebook"))
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share to Facebook: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoToInstagram(videoPath: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    // The install check runs before URI resolution, so with Instagram missing even a bad path is
    // reported as E_NOT_INSTALLED rather than EINVAL_URI.
    if (!isAppInstalled(PKG_INSTAGRAM)) {
      promise.reject("E_NOT_INSTALLED", "Instagram is not installed")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TEXT, message)
      `package` = PKG_INSTAGRAM
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    try {
      // With the package pinned, the chooser offers only targets inside that one app.
      safedkStartActivity(activity, Intent.createChooser(share, "Share to Instagram"))
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share to Instagram: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoToMessenger(videoPath: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val intent = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TEXT, message)
      `package` = PKG_MESSENGER
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    try {
      // There is no install pre-check here; a missing or blocked Messenger surfaces as
      // ActivityNotFoundException. That exception is caught first so it maps to E_NOT_INSTALLED
      // before the general catch.
      safedkStartActivity(activity, intent)
      promise.resolve(createSuccessMap())
    } catch (e: android.content.ActivityNotFoundException) {
      promise.reject("E_NOT_INSTALLED", "Messenger is not installed or cannot be opened")
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share to Messenger: ${e.message}")
    }
  }

  @ReactMethod
  fun shareLinkToMessenger(url: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }

    val shareIntent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, "$message $url")
      `package` = PKG_MESSENGER
    }

    try {
      // As with the video variant, a missing Messenger is detected only when the start call fails.
      safedkStartActivity(activity, shareIntent)
      promise.resolve(createSuccessMap())
    } catch (e: android.content.ActivityNotFoundException) {
      promise.reject("E_NOT_INSTALLED", "Messenger is not installed or cannot be opened")
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share link to Messenger: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoToSnapchat(videoPath: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    // As with Instagram, the install check comes before the path check, so it decides the error
    // code first.
    if (!isAppInstalled(PKG_SNAPCHAT)) {
      promise.reject("E_NOT_INSTALLED", "Snapchat is not installed")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TEXT, message)
      `package` = PKG_SNAPCHAT
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    try {
      safedkStartActivity(activity, Intent.createChooser(share, "Share to Snapchat"))
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share to Snapchat: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoToTwitter(videoPath: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TEXT, message)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      // When both apps are installed, the Twitter package wins. When neither is installed, no
      // package is set.
      if (isAppInstalled(PKG_TWITTER)) {
        setPackage(PKG_TWITTER)
      } else if (isAppInstalled(PKG_X)) {
        setPackage(PKG_X)
      }
    }

    try {
      // The package manager is queried again here. With either app present, the pinned intent
      // starts directly; otherwise a chooser over all video handlers is shown.
      if (isAppInstalled(PKG_TWITTER) || isAppInstalled(PKG_X)) {
        safedkStartActivity(activity, share)
      } else {
        safedkStartActivity(activity, Intent.createChooser(share, "Share to Twitter/X"))
      }
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share to Twitter/X: ${e.message}")
    }
  }

  @ReactMethod
  fun shareLinkToTwitter(url: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }

    val shareIntent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, "$message $url")
      if (isAppInstalled(PKG_TWITTER)) {
        setPackage(PKG_TWITTER)
      } else if (isAppInstalled(PKG_X)) {
        setPackage(PKG_X)
      }
    }

    try {
      // Same branching as the video variant: direct start when a package was pinned, and an open
      // chooser when none was.
      if (isAppInstalled(PKG_TWITTER) || isAppInstalled(PKG_X)) {
        safedkStartActivity(activity, shareIntent)
      } else {
        safedkStartActivity(activity, Intent.createChooser(shareIntent, "Share to Twitter/X"))
      }
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share link to Twitter/X: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoToWhatsApp(videoPath: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    if (!isAppInstalled(PKG_WHATSAPP)) {
      promise.reject("E_NOT_INSTALLED", "WhatsApp is not installed")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TEXT, message)
      `package` = PKG_WHATSAPP
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    try {
      // Starts WhatsApp directly without a chooser, since the install check above already passed.
      safedkStartActivity(activity, share)
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share to WhatsApp: ${e.message}")
    }
  }

  @ReactMethod
  fun shareLinkToWhatsApp(url: String, message: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    // Checked up front because the pinned intent is started directly, with no chooser to fall back
    // on.
    if (!isAppInstalled(PKG_WHATSAPP)) {
      promise.reject("E_NOT_INSTALLED", "WhatsApp is not installed")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, "$message $url")
      `package` = PKG_WHATSAPP
    }

    try {
      safedkStartActivity(activity, share)
      promise.resolve(createSuccessMap())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", "Failed to share link to WhatsApp: ${e.message}")
    }
  }

  @ReactMethod
  fun shareVideoWithSystemSheet(videoPath: String, title: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    val uri = toContentUri(videoPath)
    if (uri == null) {
      promise.reject("EINVAL_URI", "Invalid video path/URI: $videoPath")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "video/*"
      putExtra(Intent.EXTRA_STREAM, uri)
      // The read-grant flag covers URIs carried in ClipData, so placing the stream URI there
      // extends the grant to the chooser and to whichever target it picks.
      clipData = ClipData.newRawUri("", uri)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // A blank title falls back to the default; for example, "  " gives "Share video".
    launchSystemChooser(activity, share, if (title.isBlank()) "Share video" else title, promise)
  }

  @ReactMethod
  fun shareTextWithSystemSheet(text: String, title: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity")
      return
    }
    // Blank text is rejected before any chooser or tracker token is created, so nothing is left
    // registered.
    if (text.isBlank()) {
      promise.reject("EINVAL", "Share text is empty")
      return
    }

    val share = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, text)
    }
    launchSystemChooser(activity, share, if (title.isBlank()) "Share" else title, promise)
  }

  @ReactMethod
  fun isFacebookInstalled(promise: Promise) {
    try {
      promise.resolve(isAppInstalled(PKG_FACEBOOK))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun isInstagramInstalled(promise: Promise) {
    try {
      promise.resolve(isAppInstalled(PKG_INSTAGRAM))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun isWhatsAppInstalled(promise: Promise) {
    try {
      promise.resolve(isAppInstalled(PKG_WHATSAPP))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun isMessengerInstalled(promise: Promise) {
    try {
      promise.resolve(isAppInstalled(PKG_MESSENGER))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun isSnapchatInstalled(promise: Promise) {
    try {
      promise.resolve(isAppInstalled(PKG_SNAPCHAT))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun isTwitterInstalled(promise: Promise) {
    try {
      // Resolves true if either the Twitter or the X package is present.
      promise.resolve(isAppInstalled(PKG_TWITTER) || isAppInstalled(PKG_X))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun isTikTokInstalled(promise: Promise) {
    try {
      // Resolves true if either TikTok package is present.
      promise.resolve(isAppInstalled(PKG_TIKTOK) || isAppInstalled(PKG_TIKTOK_TRILL))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }
}
