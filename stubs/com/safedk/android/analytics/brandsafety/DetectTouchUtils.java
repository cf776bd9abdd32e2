// Stand-in for SafeDK's DetectTouchUtils (an ad quality SDK, not served): logs each touch it is given.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;
import androidx.annotation.Nullable;
import com.safedk.android.utils.Logger;

public class DetectTouchUtils {
  public static void activityOnTouch(Activity activity, String sdkPackage, @Nullable MotionEvent event) {
    Logger.d("activityOnTouch " + activity.getClass().getName() + " " + sdkPackage + " "
        + (event == null ? "null" : MotionEvent.actionToString(event.getActionMasked())));
  }
}
