// Stand-in for React Native's ReactHostImpl: on start it creates one ReactApplicationContext and, in
// it, the native modules of every package that the ReactNativeHost names. No JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactHostImpl implements ReactHost {

  private final Context mContext;
  private final ReactNativeHost mReactNativeHost;
  private @Nullable ReactApplicationContext mReactContext;

  public ReactHostImpl(Context context, ReactNativeHost reactNativeHost) {
    mContext = context;
    mReactNativeHost = reactNativeHost;
  }

  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public @Nullable ReactApplicationContext getCurrentReactContext() {
    return mReactContext;
  }

  /**
   * Runs at once and returns nothing, while React Native's start works in the background and
   * returns a task.
   */
  @Override
  public void start() {
    if (mReactContext != null) {
      return;
    }
    ReactApplicationContext reactContext = new ReactApplicationContext(mContext);
    for (ReactPackage reactPackage : mReactNativeHost.getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
    mReactContext = reactContext;
  }

  @Override
  public void onHostResume(Activity activity) {
    if (mReactContext != null) {
      mReactContext.onHostResume(activity);
    }
  }

  @Override
  public void onHostDestroy(Activity activity) {
    if (mReactContext != null) {
      mReactContext.onHostDestroy(activity);
    }
  }

  @Override
  public void onActivityResult(
      Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    if (mReactContext != null) {
      mReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
