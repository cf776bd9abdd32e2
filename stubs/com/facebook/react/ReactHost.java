// Stand-in for React Native's ReactHost: the running React instance, with the native modules of the
// registered packages in one ReactApplicationContext.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReactApplicationContext;

public interface ReactHost {
  @Nullable ReactApplicationContext getCurrentReactContext();

  void start();

  void onHostResume(Activity activity);

  void onHostDestroy(Activity activity);

  void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data);
}
