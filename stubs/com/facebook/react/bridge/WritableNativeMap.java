// Stand-in for React Native's WritableNativeMap, kept in a Java map instead of native memory.
// Numbers are JavaScript numbers, so they are kept as doubles.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

  private final Map<String, Object> mValues = new LinkedHashMap<>();

  @Override
  public @Nullable String getString(String name) {
    return (String) mValues.get(name);
  }

  /**
   * getInt and getBoolean throw NullPointerException for a missing key here, while React Native's
   * map throws NoSuchKeyException.
   */
  @Override
  public int getInt(String name) {
    return ((Number) mValues.get(name)).intValue();
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mValues.get(name);
  }

  @Override
  public @Nullable ReadableArray getArray(String name) {
    return (ReadableArray) mValues.get(name);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> hashMap = new HashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      hashMap.put(entry.getKey(), WritableNativeArray.toJavaValue(entry.getValue()));
    }
    return hashMap;
  }

  @Override
  public void putNull(String key) {
    mValues.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }

  @Override
  public void putString(String key, @Nullable String value) {
    mValues.put(key, value);
  }

  @Override
  public void putArray(String key, @Nullable ReadableArray value) {
    mValues.put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    mValues.put(key, value);
  }
}
