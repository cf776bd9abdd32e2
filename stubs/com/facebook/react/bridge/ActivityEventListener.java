// Stand-in for React Native's ActivityEventListener: told of the activity's results and new intents.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;

public interface ActivityEventListener {
  void onActivityResult(
      @Nullable Activity activity, int requestCode, int resultCode, @Nullable Intent data);

  void onNewIntent(@Nullable Intent intent);
}
