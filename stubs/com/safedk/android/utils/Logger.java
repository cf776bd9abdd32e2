// Stand-in for SafeDK's Logger (an ad quality SDK, not served): writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
  public static final String TAG = "SafeDK";

  public static void d(String message) {
    Log.d(TAG, message);
  }
}
