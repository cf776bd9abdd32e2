// Stand-in for React Native's ReactApplicationContext: the context that the native modules share. It
// holds the modules by their JS names, the current activity once it resumes, and the activity event
// listeners that activity results are passed to.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactApplicationContext extends ContextWrapper {

  private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();
  private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
      new CopyOnWriteArraySet<>();
  private @Nullable WeakReference<Activity> mCurrentActivity;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    mNativeModules.put(module.getName(), module);
  }

  public @Nullable NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }

  public @Nullable Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.remove(listener);
  }

  /**
   * Only records the activity, while React Native's context also tells its lifecycle listeners,
   * which this one lacks.
   */
  public void onHostResume(Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (getCurrentActivity() == activity) {
      mCurrentActivity = null;
    }
  }

  public void onActivityResult(
      Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
