// Stand-in for React Native's ReadableMap: a JavaScript object handed to native code.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

public interface ReadableMap {
  @Nullable String getString(String name);

  int getInt(String name);

  boolean getBoolean(String name);

  @Nullable ReadableArray getArray(String name);

  HashMap<String, Object> toHashMap();
}
