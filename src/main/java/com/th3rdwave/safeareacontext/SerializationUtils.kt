/*
 * Turns EdgeInsets and Rect values into maps keyed by their field names, converting each pixel
 * value to DIP through PixelUtil, so at density 3 a 72 px top inset comes out as 24. Every call
 * builds a new map: the Kotlin maps are read-only, while the bridge maps are fresh writable maps
 * the caller can still add to.
 */
package com.th3rdwave.safeareacontext

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.PixelUtil

/**
 * Insets arrive in pixels and leave in DIP. The ...ToJavaMap functions give Kotlin maps, while the
 * ...ToJsMap ones give the same values as bridge maps.
 */
fun edgeInsetsToJavaMap(insets: EdgeInsets): Map<String, Float> {
  // The keys are top, right, bottom and left, the same as in the bridge map built by
  // edgeInsetsToJsMap.
  return mapOf(
      "top" to PixelUtil.toDIPFromPixel(insets.top),
      "right" to PixelUtil.toDIPFromPixel(insets.right),
      "bottom" to PixelUtil.toDIPFromPixel(insets.bottom),
      "left" to PixelUtil.toDIPFromPixel(insets.left))
}

fun edgeInsetsToJsMap(insets: EdgeInsets): WritableMap {
  val map = Arguments.createMap()
  map.putDouble("top", PixelUtil.toDIPFromPixel(insets.top).toDouble())
  map.putDouble("right", PixelUtil.toDIPFromPixel(insets.right).toDouble())
  map.putDouble("bottom", PixelUtil.toDIPFromPixel(insets.bottom).toDouble())
  map.putDouble("left", PixelUtil.toDIPFromPixel(insets.left).toDouble())
  return map
}

/**
 * Position is converted just like size, so at density 2 a rect at x 30 px with width 100 px gives
 * x 15 and width 50.
 */
fun rectToJavaMap(rect: Rect): Map<String, Float> {
  return mapOf(
      "x" to PixelUtil.toDIPFromPixel(rect.x),
      "y" to PixelUtil.toDIPFromPixel(rect.y),
      "width" to PixelUtil.toDIPFromPixel(rect.width),
      "height" to PixelUtil.toDIPFromPixel(rect.height))
}

/**
 * Bridge maps only store doubles, so each float is widened.
 */
fun rectToJsMap(rect: Rect): WritableMap {
  val map = Arguments.createMap()
  map.putDouble("x", PixelUtil.toDIPFromPixel(rect.x).toDouble())
  map.putDouble("y", PixelUtil.toDIPFromPixel(rect.y).toDouble())
  map.putDouble("width", PixelUtil.toDIPFromPixel(rect.width).toDouble())
  map.putDouble("height", PixelUtil.toDIPFromPixel(rect.height).toDouble())
  return map
}
