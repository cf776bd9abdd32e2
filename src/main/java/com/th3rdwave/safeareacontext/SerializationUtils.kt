@file:JvmName("q_2")

package com.th3rdwave.safeareacontext

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.PixelUtil

/**
 * Insets arrive in pixels and leave in DIP. a and c give Kotlin maps, while b and d give the same
 * values as bridge maps.
 */
fun a(insets: a_2): Map<String, Float> {
  return mapOf(
      "top" to PixelUtil.toDIPFromPixel(insets.d()),
      "right" to PixelUtil.toDIPFromPixel(insets.c()),
      "bottom" to PixelUtil.toDIPFromPixel(insets.a()),
      "left" to PixelUtil.toDIPFromPixel(insets.b()))
}

fun b(insets: a_2): WritableMap {
  val map = Arguments.createMap()
  map.putDouble("top", PixelUtil.toDIPFromPixel(insets.d()).toDouble())
  map.putDouble("right", PixelUtil.toDIPFromPixel(insets.c()).toDouble())
  map.putDouble("bottom", PixelUtil.toDIPFromPixel(insets.a()).toDouble())
  map.putDouble("left", PixelUtil.toDIPFromPixel(insets.b()).toDouble())
  return map
}

fun c(rect: c_2): Map<String, Float> {
  return mapOf(
      "x" to PixelUtil.toDIPFromPixel(rect.c()),
      "y" to PixelUtil.toDIPFromPixel(rect.d()),
      "width" to PixelUtil.toDIPFromPixel(rect.b()),
      "height" to PixelUtil.toDIPFromPixel(rect.a()))
}

/**
 * Bridge maps only store doubles, so each float is widened.
 */
fun d(rect: c_2): WritableMap {
  val map = Arguments.createMap()
  map.putDouble("x", PixelUtil.toDIPFromPixel(rect.c()).toDouble())
  map.putDouble("y", PixelUtil.toDIPFromPixel(rect.d()).toDouble())
  map.putDouble("width", PixelUtil.toDIPFromPixel(rect.b()).toDouble())
  map.putDouble("height", PixelUtil.toDIPFromPixel(rect.a()).toDouble())
  return map
}
