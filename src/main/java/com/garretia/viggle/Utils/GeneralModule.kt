/*
 * Gathers assorted device services for JavaScript: synchronous getters for device ID, distribution
 * and app version, and calls that open app settings, post a notification, vibrate, ask for a store
 * review, and render text and image overlays onto a video with FFmpegKit. The synchronous getters
 * block the JavaScript thread until they return. The video method builds an FFmpeg argument list
 * around one filter graph and settles its promise from the asynchronous session callback.
 */
package com.garretia.viggle.Utils

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.google.android.play.core.review.ReviewManagerFactory

class GeneralModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "GeneralModule"
  }

  private val packageInfo: PackageInfo
    get() = reactApplicationContext.packageManager.getPackageInfo(reactApplicationContext.packageName, 0)

  @ReactMethod(isBlockingSynchronousMethod = true)
  @SuppressLint("HardwareIds")
  fun getDeviceId(): String {
    return Settings.Secure.getString(reactApplicationContext.contentResolver, Settings.Secure.ANDROID_ID)
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun getDistribution(): String {
    return "site"
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun getAppVersion(): String? {
    return packageInfo.versionName
  }

  @ReactMethod
  fun openAndroidSettings() {
    try {
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.fromParts("package", packageInfo.packageName, null)
      }
      // With no current activity nothing opens, and any exception is swallowed, so JavaScript
      // never sees an error.
      currentActivity?.startActivity(intent)
    } catch (e: Exception) {
    }
  }

  @ReactMethod
  fun showPushNotification(messageId: String, title: String?, body: String?) {
    val context = reactApplicationContext

    val keyguardManager = context.getSystemService(KeyguardManager::class.java)
    // While the screen is locked nothing is posted.
    if (keyguardManager.isKeyguardLocked) return

    // Without a launch intent no notification is posted; the message ID rides along as an extra.
    val intent = context.packageManager
      .getLaunchIntentForPackage(context.packageName)
      ?.putExtra("google.message_id", messageId)
      ?: return

    // The request code is the message ID hash, so each message gets its own PendingIntent, and
    // FLAG_UPDATE_CURRENT refreshes the extras when an ID repeats.
    val pendingIntent = PendingIntent.getActivity(
      context,
      messageId.hashCode(),
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    val notification = NotificationCompat.Builder(context, "high-priority")
      .setSmallIcon(context.applicationInfo.icon)
      .setContentTitle(title)
      .setContentText(body)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setDefaults(NotificationCompat.DEFAULT_ALL)
      .setAutoCancel(true)
      .setContentIntent(pendingIntent)
      .build()

    // The message ID is the tag and 0 the ID, so posting the same message ID again replaces the
    // earlier notification.
    context.getSystemService(NotificationManager::class.java)
      .notify(messageId, 0, notification)
  }


  @ReactMethod
  fun trigger(type: String) {
    val vibrator = reactApplicationContext
      .getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return

    if (!vibrator.hasVibrator()) return

    // Duration is in milliseconds and amplitude in 1 to 255; any unknown type gets 20 ms at 100.
    val (duration, amplitude) = when (type) {
      "light" -> 10L to 40
      "medium" -> 20L to 120
      "heavy" -> 30L to 255
      else -> 20L to 100
    }

    // Amplitude needs VibrationEffect from API 26; older devices vibrate for the duration only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude))
    } else {
      @Suppress("DEPRECATION")
      vibrator.vibrate(duration)
    }
  }


  @ReactMethod
  fun showAppleReview() {
    try {
      val activity = currentActivity
      if (activity != null) {
        val manager = ReviewManagerFactory.create(reactApplicationContext)
        // launchReviewFlow needs the ReviewInfo from a successful request; failures are ignored
        // and nothing is reported back.
        manager.requestReviewFlow().addOnCompleteListener { request ->
          if (request.isSuccessful) {
            val flow = manager.launchReviewFlow(activity, request.result)
            flow.addOnCompleteListener { }
          }
        }
      }
    } catch (e: Exception) {
    }
  }

  @ReactMethod
  fun processAdvancedVideo(
    inputPath: String,
    outputPath: String,
    textOverlays: ReadableArray,
    imageOverlays: ReadableArray?,
    promise: Promise
  ) {

    val imagesArray = imageOverlays ?: Arguments.createArray()


    val inputFlags = mutableListOf<String>()
    val filterChain = mutableListOf<String>()


    // Image inputs follow the video at index 0, in order, for the images that have an imagePath.
    // The overlay loop below skips the others too, so each overlay addresses its own input.
    for (i in 0 until imagesArray.size()) {
      val m = imagesArray.getMap(i)
      val path = m?.getString("imagePath")
      if (path != null) {
        inputFlags.add("-i")
        inputFlags.add(path)
      }
    }


    for (i in 0 until textOverlays.size()) {
      // Entries missing a map, fontPath or text are skipped, and fontColor defaults to white.
      val m = textOverlays.getMap(i) ?: continue
      val fontPath = m.getString("fontPath") ?: continue
      val text = m.getString("text") ?: continue
      val x = m.getInt("x")
      val y = m.getInt("y")
      val fontSize = m.getInt("fontSize")
      val fontColor = m.getString("fontColor") ?: "white"


      val lines = text.split("\n")
      // Each line gets its own drawtext spaced fontSize + 5: with y 100 and fontSize 40, lines sit
      // at 100, 145 and 190.
      val lineSpacing = fontSize + 5

      for ((lineIndex, line) in lines.withIndex()) {

        // A backslash becomes two here, and escapeFilterValue escapes each again, so one backslash
        // reaches FFmpeg as four.
        val escapedLine = line
          .replace("\\", "\\\\")

        val currentY = y + (lineIndex * lineSpacing)

        // Используем + для базовой линии (ascent), чтобы строки расходились вниз
        val yExpr = "$currentY+ascent"

        val drawtext = "drawtext=fontfile=${escapeFilterValue(fontPath)}:" +
          "text=${escapeFilterValue(escapedLine)}:" +
          "fontcolor=${escapeFilterValue(fontColor)}:" +
          "fontsize=$fontSize:" +
          "x=$x:" +
          "y=$yExpr"

        filterChain.add(drawtext)
      }
    }


    // Overlays chain: each image is drawn onto the previous result, starting from the main video
    // stream, or from the text chain [txt] that the drawtext filters form on it.
    var lastOverlayTag = "[0:v]"
    if (filterChain.isNotEmpty()) {
      // Drawtext filters A and B give [0:v]A,B[txt], one chain the image overlays then start from.
      val textChain = "[0:v]" + filterChain.joinToString(",") + "[txt]"
      filterChain.clear()
      filterChain.add(textChain)
      lastOverlayTag = "[txt]"
    }

    var inputIndex = 0
    for (i in 0 until imagesArray.size()) {
      val map = imagesArray.getMap(i) ?: continue
      if (map.getString("imagePath") == null) continue

      val x = map.getInt("x")
      val y = map.getInt("y")

      // Counts only images with a path, matching the -i order above, so the first becomes [1:v].
      inputIndex++
      val inputStream = "[$inputIndex:v]"

      // Labels use the array position, so they stay unique when entries are skipped.
      val prepTag = "[img$i]"
      filterChain.add("${inputStream}format=rgba$prepTag")

      val outTag = "[tmp$i]"

      // Two images give [txt][img0]overlay=x:y[tmp0], then [tmp0][img1]overlay=x:y[tmp1].
      filterChain.add("$lastOverlayTag${prepTag}overlay=$x:$y$outTag")

      lastOverlayTag = outTag
    }

    // The final stream is labelled [v] for -map. With no images it copies [txt], or [0:v] when there
    // is no text either.
    filterChain.add("$lastOverlayTag copy[v]")


    // Each entry is a labelled chain of its own, so the entries are separated by semicolons.
    val filterComplex = filterChain.joinToString(";")

    val arguments = mutableListOf("-i", inputPath)
    arguments.addAll(inputFlags)
    // The ? in 0:a? keeps the audio when the input has one and lets the run go on without it.
    arguments.addAll(
      listOf(
        "-filter_complex", filterComplex,
        "-map", "[v]",
        "-map", "0:a?",
        "-c:v", "libx264", "-crf", "23", "-preset", "ultrafast",
        outputPath
      )
    )


    // The promise resolves with outputPath on success and otherwise rejects with the whole session
    // log.
    FFmpegKit.executeWithArgumentsAsync(arguments.toTypedArray()) { session ->
      if (ReturnCode.isSuccess(session.returnCode)) {
        promise.resolve(outputPath)
      } else {

        promise.reject("FFMPEG_ERROR", session.allLogsAsString)
      }
    }
  }

  /**
   * Wraps the value in single quotes, turning each ' into '\'', then backslash-escapes
   * backslashes, quotes, brackets, commas and semicolons, which filter_complex treats as
   * separators. Example: a,b becomes \'a\,b\'.
   */
  private fun escapeFilterValue(value: String): String {
    val quoted = "'" + value.replace("'", "'\\''") + "'"
    return quoted.replace(Regex("[\\\\'\\[\\],;]"), "\\\\$0")
  }
}
