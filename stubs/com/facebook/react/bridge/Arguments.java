// Stand-in for React Native's Arguments: makes maps and arrays, and turns a map into a Bundle with
// numbers as doubles, nested maps as Bundles and arrays as an ArrayList.
package com.facebook.react.bridge;

import android.os.Bundle;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Arguments {

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static @Nullable Bundle toBundle(@Nullable ReadableMap readableMap) {
    if (readableMap == null) {
      return null;
    }
    return toBundle(readableMap.toHashMap());
  }

  private static Bundle toBundle(Map<String, Object> map) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value == null) {
        bundle.putString(key, null);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        bundle.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof String) {
        bundle.putString(key, (String) value);
      } else if (value instanceof Map) {
        bundle.putBundle(key, toBundle(asMap(value)));
      } else if (value instanceof List) {
        bundle.putSerializable(key, toList((List<?>) value));
      }
    }
    return bundle;
  }

  private static ArrayList<Object> toList(List<?> values) {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      if (value instanceof Map) {
        list.add(toBundle(asMap(value)));
      } else if (value instanceof List) {
        list.add(toList((List<?>) value));
      } else if (value instanceof Number) {
        list.add(((Number) value).doubleValue());
      } else {
        list.add(value);
      }
    }
    return list;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> asMap(Object value) {
    return (Map<String, Object>) value;
  }
}
