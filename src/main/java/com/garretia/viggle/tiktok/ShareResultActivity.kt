/*
 * Sets no layout: each creation forwards its own launch intent exactly once and then finishes, and
 * nothing is kept between launches.
 */
package com.garretia.viggle.tiktok

import android.app.Activity
import android.os.Bundle
import com.garretia.viggle.Utils.ShareCallbackHolder

/**
 * TikTok returns here after a share. The intent goes to the callback in ShareCallbackHolder, if one
 * is set, and the activity closes.
 */
class ShareResultActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ShareCallbackHolder.instance.onResult(intent)
    finish()
  }
}
