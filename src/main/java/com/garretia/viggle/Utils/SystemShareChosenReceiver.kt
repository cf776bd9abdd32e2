/*
 * Forwards the chooser's callback broadcast to SystemShareTracker, reading the token extra and the
 * package of the chosen component.
 */
package com.garretia.viggle.Utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat

/**
 * Receives the system share sheet's report of the app the user chose, for the share named by
 * system_share_token.
 */
class SystemShareChosenReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val chosen = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
    // A missing token extra reads as -1 and a missing component as a null package name; both are
    // passed on as they are.
    SystemShareTracker.handleChosen(intent.getIntExtra("system_share_token", -1), chosen?.packageName)
  }
}
