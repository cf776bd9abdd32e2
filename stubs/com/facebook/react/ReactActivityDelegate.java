// Stand-in for React Native's ReactActivityDelegate: starts the application's React host when the
// activity is created and tells it when the activity resumes, is destroyed or gets a result.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;

public class ReactActivityDelegate {

  private final Activity mActivity;

  public ReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
    mActivity = activity;
  }

  protected ReactHost getReactHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactHost();
  }

  /**
   * Only starts the host, while React Native's delegate also builds and shows the root view.
   */
  public void onCreate() {
    getReactHost().start();
  }

  public void onResume() {
    getReactHost().onHostResume(mActivity);
  }

  public void onDestroy() {
    getReactHost().onHostDestroy(mActivity);
  }

  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    getReactHost().onActivityResult(mActivity, requestCode, resultCode, data);
  }
}
