// Stand-in for SafeDK's BrandSafetyUtils (an ad quality SDK, not served): logs each intent it is given.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import com.safedk.android.utils.Logger;

public class BrandSafetyUtils {
  public static void detectAdClick(Intent intent, String sdkPackage) {
    Logger.d("detectAdClick " + intent.getAction() + " " + sdkPackage);
  }
}
