// Stand-in for React Native's WritableMap: a map that native code fills for JavaScript.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap extends ReadableMap {
  void putNull(String key);

  void putBoolean(String key, boolean value);

  /**
   * There is no putInt here, unlike React Native's WritableMap.
   */
  void putDouble(String key, double value);

  void putString(String key, @Nullable String value);

  void putArray(String key, @Nullable ReadableArray value);

  void putMap(String key, @Nullable ReadableMap value);
}
