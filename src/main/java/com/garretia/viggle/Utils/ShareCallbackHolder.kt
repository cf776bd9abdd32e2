/*
 * One process-wide instance holds at most one callback: setting another replaces it, null clears
 * it, and a result that arrives with none set is dropped.
 */
package com.garretia.viggle.Utils

import android.content.Intent

/**
 * Holds the callback that receives TikTok's answer to the last share, which TikTok sends to
 * ShareResultActivity.
 */
class ShareCallbackHolder private constructor() {
  @Volatile
  private var callback: ((Intent) -> Unit)? = null

  fun setCallback(callback: ((Intent) -> Unit)?) {
    this.callback = callback
  }

  fun onResult(intent: Intent) {
    callback?.invoke(intent)
  }

  companion object {
    val instance = ShareCallbackHolder()
  }
}
