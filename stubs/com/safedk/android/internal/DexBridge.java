// Stand-in for SafeDK's DexBridge (an ad quality SDK, not served): logs the application hook.
package com.safedk.android.internal;

import android.content.Context;
import com.safedk.android.utils.Logger;

public class DexBridge {
  public static void appClassOnCreateBefore(Context application) {
    Logger.d("appClassOnCreateBefore " + application.getClass().getName());
  }
}
