/*
 * Prepares process-wide state before any activity starts. onCreate initializes native library
 * loading, the Fresco image pipeline, the Facebook SDK and app event logging, Firebase Analytics,
 * and a high-importance notification channel, in that order. The React Native host combines
 * autolinked packages with the app's own native modules, and reactHost is built from that same
 * host. The FileProviderApplication interface supplies the authority string used for shared file
 * URIs.
 */
package com.garretia.viggle

import fileprovider.FileProviderApplication

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.google.firebase.analytics.FirebaseAnalytics
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.garretia.viggle.FfmpegKit.FfmpegKitPackage
import com.garretia.viggle.RNIap.RNIapPackage
import com.garretia.viggle.Utils.AgoraRtmPackage
import com.garretia.viggle.Utils.FIRAnalyticsPackage
import com.garretia.viggle.Utils.GeneralPackage
import com.garretia.viggle.Utils.GoogleSignInPackage
import com.garretia.viggle.Utils.NavigationBarPackage
import com.garretia.viggle.Utils.SharePackage
import com.garretia.viggle.Utils.SocialSharePackage
import com.garretia.viggle.Utils.WaStickerPackage

class MainApplication :  Application(),FileProviderApplication ,ReactApplication {

 
  /**
   * Assigned only in onCreate, so calling getFirebaseAnalytics before then throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var firebaseAnalytics: FirebaseAnalytics



  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): MutableList<ReactPackage> {
          // Starts from the autolinked package list, then appends the app's own packages so their
          // native modules are registered alongside it.
          val packages = PackageList(this).packages
          
          packages.add(GeneralPackage())
          packages.add(FIRAnalyticsPackage())
          packages.add(WaStickerPackage())
          packages.add(RNIapPackage())
          packages.add(GoogleSignInPackage())
          packages.add(FfmpegKitPackage())
          packages.add(AgoraRtmPackage())
          packages.add(SharePackage())
          packages.add(SocialSharePackage())
          packages.add(NavigationBarPackage())
            
          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        // With developer support off, the JavaScript bundle comes from the packaged app rather
        // than a development server.
        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  /**
   * Reuses reactNativeHost, so the package list and Hermes and architecture flags come from that
   * one definition.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override  fun getFileProviderAuthority(): String {
    // This must equal the authority of a FileProvider declared for the app, or building content
    // URIs with it fails.
    return "com.garretia.viggle.ViggleShareFileProvider"
  }
  

  override fun onCreate() {
    // SafeDK instrumentation hooks
    Logger.d("SafeDK|SafeDK: App> Lcom/garretia/viggle/MainApplication;->onCreate()V")
    DexBridge.appClassOnCreateBefore(this)
    super.onCreate()
    // SoLoader must be initialized before any React Native or Fresco native code is loaded.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    Fresco.initialize(this)
    FacebookSdk.sdkInitialize(getApplicationContext());
    AppEventsLogger.activateApp(this);

     // Init firebase analytics
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    createHighPriorityChannel()
  }
private fun createHighPriorityChannel() {
    // Notification channels exist only from API 26, so older versions skip this.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val name = "Notifications"
    val importance = NotificationManager.IMPORTANCE_HIGH
    // Recreating a channel with an existing id leaves its importance unchanged, so calling this on
    // every launch is harmless.
    val channel = NotificationChannel("high-priority", name, importance)
    val notificationManager =
            getSystemService(NotificationManager::class.java)
    notificationManager.createNotificationChannel(channel)
}

 public fun getFirebaseAnalytics() = firebaseAnalytics

  companion object
}
