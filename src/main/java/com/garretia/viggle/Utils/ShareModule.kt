/*
 * Shares local videos or images from JavaScript to the apps in PKG_TIKTOK and PKG_TIKTOK_TRILL.
 * Each path becomes a content URI through this app's FileProvider, both packages get read access
 * to it, and the URI strings, media type, share mode, client key, package name and a result
 * activity class name are packed into a d_2 request passed to c_2. shareSingleVideo only wraps one
 * path as a video and delegates to shareToTikTok. The promise resolves only when the returned code
 * equals TIKTOK_LAUNCH_SUCCESS.
 */
package com.garretia.viggle.Utils

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeMap
import B5.c_2
import B5.d_2
import java.io.File

class ShareModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "ShareTModule"
        private const val PKG_TIKTOK = "com.zhiliaoapp.musically"
        private const val PKG_TIKTOK_TRILL = "com.ss.android.ugc.trill"
        private const val AUTHORITY_SUFFIX = ".ViggleShareFileProvider"
        private const val TIKTOK_LAUNCH_SUCCESS = 0 // TikTok 返回码
    }

    override fun getName() = "ShareTModule"

    /** 将传入的本地绝对路径或已有的 content:// 转为可分享的 content Uri */
    private fun toContentUri(pathOrUri: String): Uri? {
        // A plain absolute path parses to a Uri with no scheme, so it reaches the File(pathOrUri)
        // branch below.
        val uri = runCatching { Uri.parse(pathOrUri) }.getOrNull()
        // 已是 content://，直接返回
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.scheme, true)) {
            return uri
        }
        // file:// 也能构造出 File
        val file = when {
            uri != null && ContentResolver.SCHEME_FILE.equals(uri.scheme, true) -> File(uri.path ?: "")
            else -> File(pathOrUri)
        }
        // Missing files give null, which shareToTikTok reports as EINVAL_URI.
        if (!file.exists()) return null
        // Must match the authority of the FileProvider declared for this app,
        // "<packageName>.ViggleShareFileProvider"; a file outside its configured paths gives null.
        val authority = "${reactContext.packageName}$AUTHORITY_SUFFIX"
        return runCatching { FileProvider.getUriForFile(reactContext, authority, file) }.getOrNull()
    }

    /** 给 TikTok 相关包授予临时读取权限 */
    private fun grantReadPermissionToTikTok(contentUri: Uri) {
        // Each content URI is granted to both package names, so whichever of the two handles the
        // request can read it.
        listOf(PKG_TIKTOK, PKG_TIKTOK_TRILL).forEach { pkg ->
            reactContext.grantUriPermission(
                pkg,
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }
    @ReactMethod
    fun shareSingleVideo(pathOrUri: String, clientKey: String, greenScreen: Boolean, promise: Promise) {
        val pathsArray = Arguments.createArray().apply {
            pushString(pathOrUri)
        }
        shareToTikTok(pathsArray, "video", greenScreen, clientKey, promise)
    }

    /**
     * JS 可传：
     *  - paths: ReadableArray<String>（本地绝对路径或 content:// URI）
     *  - mediaType: "video" | "image"
     *  - greenScreen: 是否使用绿幕模式
     *  - clientKey: TikTok ClientKey
     *
     *  传进来的路径会统一转成 content:// 再交给 TikTok。
     */
    @ReactMethod
    fun shareToTikTok(
        paths: ReadableArray,
        mediaType: String,
        greenScreen: Boolean,
        clientKey: String,
        promise: Promise
    ) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("E_NO_ACTIVITY", "No current activity")
            return
        }
        // An empty array is rejected before any conversion or permission grant.
        if (paths.size() == 0) {
            promise.reject("EINVAL", "paths 不能为空")
            return
        }

        // Only "image", in any letter case, selects IMAGE; every other value, e.g. "gif", is sent
        // as VIDEO.
        val sendType = if (mediaType.equals("image", true)) B5.b_2.IMAGE else B5.b_2.VIDEO
        var shareMode = B5.a_2.DEFAULT
        if (greenScreen) {
            shareMode = B5.a_2.GREEN_SCREEN
        }

        val contentUriList = mutableListOf<Uri>()
        for (i in 0 until paths.size()) {
            // A null entry is skipped, while the first entry that cannot become a content URI
            // rejects the whole call and returns from shareToTikTok.
            val s = paths.getString(i) ?: continue
            val uri = toContentUri(s) ?: run {
                promise.reject("EINVAL_URI", "无效路径/URI: $s")
                return
            }
            grantReadPermissionToTikTok(uri)
            contentUriList.add(uri)
        }

        // 绿幕模式只能 1 个媒体
        if (shareMode == B5.a_2.GREEN_SCREEN && contentUriList.size != 1) {
            promise.reject("EINVAL_COUNT", "GREEN_SCREEN 只能分享 1 个媒体")
            return
        }

        // URI strings are kept in the same order as the incoming paths.
        val data = D5.b_2(
            sendType,
            ArrayList(contentUriList.map { it.toString() })
        )

        val request = d_2(
            clientKey,
            data,
            shareMode,
            reactContext.packageName,
            "com.garretia.viggle.tiktok.ShareResultActivity"
        )

        // 每次分享前清理旧回调
        ShareCallbackHolder.instance.setCallback(null)
        try {
            // A returned a() other than 0 rejects with SHARE_FAILED; a thrown exception rejects
            // with the same code and its message appended.
            val result = c_2(activity).i(request)
            if (result.a() == TIKTOK_LAUNCH_SUCCESS) {
                val resultMap = WritableNativeMap().apply {
                    putBoolean("success", true)
                }
                promise.resolve(resultMap)
            } else {
                promise.reject("SHARE_FAILED", "Failed to launch TikTok")
            }
        } catch (ex: Exception) {
            promise.reject("SHARE_FAILED", "Failed to launch TikTok: ${ex.message}")
        }

    }

}
