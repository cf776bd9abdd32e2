// Stand-in for React Native's WritableNativeArray, kept in a Java list instead of native memory.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {

  private final List<Object> mValues = new ArrayList<>();

  static @Nullable Object toJavaValue(@Nullable Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  @Override
  public int size() {
    return mValues.size();
  }

  @Override
  public @Nullable String getString(int index) {
    return (String) mValues.get(index);
  }

  @Override
  public @Nullable ReadableMap getMap(int index) {
    return (ReadableMap) mValues.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : mValues) {
      list.add(toJavaValue(value));
    }
    return list;
  }

  @Override
  public void pushNull() {
    mValues.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    mValues.add(value);
  }

  @Override
  public void pushDouble(double value) {
    mValues.add(value);
  }

  @Override
  public void pushString(@Nullable String value) {
    mValues.add(value);
  }

  /**
   * Arrays and maps are stored as the very objects passed in, of any implementation. React
   * Native's WritableNativeArray accepts only native ones.
   */
  @Override
  public void pushArray(@Nullable ReadableArray array) {
    mValues.add(array);
  }

  @Override
  public void pushMap(@Nullable ReadableMap map) {
    mValues.add(map);
  }
}
