// Stand-in for react-native-bootsplash's native side (it needs the React host): applies the given
// boot theme to the activity.
package com.zoontek.rnbootsplash;

import android.app.Activity;
import androidx.annotation.StyleRes;

public class RNBootSplash {
  public static void init(Activity activity, @StyleRes int themeResId) {
    activity.setTheme(themeResId);
  }
}
