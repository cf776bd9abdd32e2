// Stand-in for the TikTok share SDK (not served), under the names its callers use: builds the share
// request into an intent for the installed TikTok app and starts it. The result code is 0 when TikTok
// was started, and not 0 when no TikTok app takes the intent or the start fails.
package B5

import android.app.Activity
import android.content.Intent
import android.net.Uri

class c_2(private val activity: Activity) {

  class Result(private val code: Int) {
    fun a(): Int = code
  }

  fun i(request: d_2): Result {
    val content = request.mediaContent
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
      type = if (content.mediaType == b_2.IMAGE) "image/*" else "video/*"
      putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(content.mediaPaths.map(Uri::parse)))
      putExtra(EXTRA_MEDIA_TYPE, content.mediaType.name)
      putExtra(EXTRA_SHARE_FORMAT, request.shareFormat.name)
      putExtra(EXTRA_CLIENT_KEY, request.clientKey)
      putExtra(EXTRA_CALLER_PACKAGE, request.packageName)
      putExtra(EXTRA_RESULT_ACTIVITY, request.resultActivityFullPath)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    for (tiktokPackage in TIKTOK_PACKAGES) {
      intent.setPackage(tiktokPackage)
      if (intent.resolveActivity(activity.packageManager) == null) continue
      return try {
        activity.startActivity(intent)
        Result(SUCCESS)
      } catch (e: Exception) {
        Result(ERROR_START_FAILED)
      }
    }
    return Result(ERROR_NOT_INSTALLED)
  }

  companion object {
    const val SUCCESS = 0
    const val ERROR_NOT_INSTALLED = -1
    const val ERROR_START_FAILED = -2
    const val EXTRA_MEDIA_TYPE = "tiktok.share.media_type"
    const val EXTRA_SHARE_FORMAT = "tiktok.share.format"
    const val EXTRA_CLIENT_KEY = "tiktok.share.client_key"
    const val EXTRA_CALLER_PACKAGE = "tiktok.share.caller_package"
    const val EXTRA_RESULT_ACTIVITY = "tiktok.share.result_activity"
    private val TIKTOK_PACKAGES = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
  }
}
