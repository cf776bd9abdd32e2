/*
 * Keeps the raw spacing props and the latest safe area data side by side and derives the node's
 * effective padding or margin from both. Prop setters record the DIP value, let the base class
 * apply the prop as it is, and raise a flag so that onBeforeLayout runs updateEdges once before
 * the next layout. setLocalData carries the mode, the per-edge modes and the insets, and it
 * recomputes at once. Insets go on only one spacing type at a time, and a change of mode first
 * restores the old type's plain values.
 */
package com.th3rdwave.safeareacontext

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.Spacing
import com.facebook.react.uimanager.ViewProps
import com.facebook.react.uimanager.annotations.ReactPropGroup

/**
 * Shadow node that folds safe area insets into its own padding or margin. Spacing props are kept
 * in DIP, with NaN meaning unset, so the insets can be reapplied whenever the props or the insets
 * change.
 */
class SafeAreaViewShadowNode : LayoutShadowNode() {
  /**
   * Null until the first setLocalData; until then updateEdges returns at once and the base class
   * keeps the plain prop values.
   */
  private var localData: SafeAreaViewLocalData? = null
  /**
   * Raised by the prop setters and lowered by whichever of onBeforeLayout or setLocalData
   * recomputes first.
   */
  private var updatePending = false
  /**
   * Indexed by the Spacing value each prop maps to, with one slot per prop of the group; every
   * slot starts as NaN, so an edge that was never set resolves through the fallbacks.
   */
  private val marginValues = FloatArray(ViewProps.PADDING_MARGIN_SPACING_TYPES.size) { Float.NaN }
  private val paddingValues = FloatArray(ViewProps.PADDING_MARGIN_SPACING_TYPES.size) { Float.NaN }

  /**
   * Insets are in pixels, and pixelValue is the prop already converted to pixels. With inset 24
   * and value 16, OFF gives 16, MAXIMUM gives 24 and any other mode gives 40.
   */
  private fun combineValue(mode: SafeAreaViewEdgeModes, insetValue: Float, pixelValue: Float): Float {
    if (mode == SafeAreaViewEdgeModes.OFF) {
      return pixelValue
    } else if (mode == SafeAreaViewEdgeModes.MAXIMUM) {
      return Math.max(insetValue, pixelValue)
    } else {
      return insetValue + pixelValue
    }
  }

  /**
   * Writes back the stored prop values for one spacing type without insets. Switching type then
   * leaves nothing added on the old one.
   */
  private fun applyEdges(mode: SafeAreaViewMode) {
    if (mode == SafeAreaViewMode.PADDING) {
      super.setPadding(Spacing.TOP, paddingValues[Spacing.TOP])
      super.setPadding(Spacing.RIGHT, paddingValues[Spacing.RIGHT])
      super.setPadding(Spacing.BOTTOM, paddingValues[Spacing.BOTTOM])
      super.setPadding(Spacing.LEFT, paddingValues[Spacing.LEFT])
    } else {
      super.setMargin(Spacing.TOP, marginValues[Spacing.TOP])
      super.setMargin(Spacing.RIGHT, marginValues[Spacing.RIGHT])
      super.setMargin(Spacing.BOTTOM, marginValues[Spacing.BOTTOM])
      super.setMargin(Spacing.LEFT, marginValues[Spacing.LEFT])
    }
    // markUpdated flags the node so the restored values take part in the next layout pass.
    markUpdated()
  }

  // Resolves each edge from the spacing props (edge, then vertical/horizontal, then all) and
  // combines it with the safe area insets according to the edge modes.
  private fun updateEdges() {
    // Without local data there is no mode and there are no insets, so the props the base class
    // applied stay in place.
    val data = localData ?: return
    val mode = data.mode
    // Only the type the mode names is read; the other type keeps what the base class or applyEdges
    // last set.
    val values = if (mode == SafeAreaViewMode.PADDING) paddingValues else marginValues

    // Each edge takes its own value first, then vertical or horizontal, then all, then 0. Padding
    // 10, paddingVertical 20 and paddingTop 5 give top 5, bottom 20, and left and right 10.
    val all = values[Spacing.ALL].let { if (it.isNaN()) 0f else it }
    var vertical = all
    var horizontal = all
    var bottom = all
    var left = all
    // A vertical value reaches top later through the vertical variable and bottom here, so each
    // can still be overridden by its own edge prop.
    if (!values[Spacing.VERTICAL].isNaN()) {
      vertical = values[Spacing.VERTICAL]
      bottom = vertical
    }
    if (!values[Spacing.HORIZONTAL].isNaN()) {
      horizontal = values[Spacing.HORIZONTAL]
      left = horizontal
    }

    // Only TOP, RIGHT, BOTTOM and LEFT are read here; values stored under START and END take no
    // part in this resolution.
    val top = if (values[Spacing.TOP].isNaN()) vertical else values[Spacing.TOP]
    val right = if (values[Spacing.RIGHT].isNaN()) horizontal else values[Spacing.RIGHT]
    bottom = if (values[Spacing.BOTTOM].isNaN()) bottom else values[Spacing.BOTTOM]
    left = if (values[Spacing.LEFT].isNaN()) left else values[Spacing.LEFT]

    // Converted so the props share a unit with the insets before they are combined.
    val edgesTop = PixelUtil.toPixelFromDIP(top)
    val edgesRight = PixelUtil.toPixelFromDIP(right)
    val edgesBottom = PixelUtil.toPixelFromDIP(bottom)
    val edgesLeft = PixelUtil.toPixelFromDIP(left)

    val edges = data.edges
    val safeInsets = data.insets
    // Each edge combines according to its own edge mode, so one edge can add its inset while
    // another, set to OFF, keeps just its prop.
    if (data.mode == SafeAreaViewMode.PADDING) {
      super.setPadding(Spacing.TOP, combineValue(edges.top, safeInsets.top, edgesTop))
      super.setPadding(Spacing.RIGHT, combineValue(edges.right, safeInsets.right, edgesRight))
      super.setPadding(Spacing.BOTTOM, combineValue(edges.bottom, safeInsets.bottom, edgesBottom))
      super.setPadding(Spacing.LEFT, combineValue(edges.left, safeInsets.left, edgesLeft))
    } else {
      super.setMargin(Spacing.TOP, combineValue(edges.top, safeInsets.top, edgesTop))
      super.setMargin(Spacing.RIGHT, combineValue(edges.right, safeInsets.right, edgesRight))
      super.setMargin(Spacing.BOTTOM, combineValue(edges.bottom, safeInsets.bottom, edgesBottom))
      super.setMargin(Spacing.LEFT, combineValue(edges.left, safeInsets.left, edgesLeft))
    }
  }

  /**
   * Prop setters only raise the flag, so a batch of spacing props costs one recompute here.
   */
  override fun onBeforeLayout(nativeViewHierarchyOptimizer: NativeViewHierarchyOptimizer) {
    if (updatePending) {
      // Lowered before the recompute, so any prop set later raises it again for the next layout.
      updatePending = false
      updateEdges()
    }
  }

  override fun setLocalData(data: Any) {
    // Any other kind of local data is ignored, and the current spacing stays as it is.
    if (data !is SafeAreaViewLocalData) {
      return
    }

    val oldData = localData
    // The first local data has nothing to reset. A change from PADDING to margin puts the paddings
    // back to their plain prop values before the margins take the insets.
    if (oldData != null && oldData.mode != data.mode) {
      // type of spacing changed, reset the spacing applied for the old type
      applyEdges(oldData.mode)
    }

    // Stored first, since updateEdges reads localData for the new mode and insets.
    localData = data
    // Cleared because the recompute happens now rather than before layout.
    updatePending = false
    updateEdges()
  }

  /**
   * The position passed to setMargins is the index into these names, and the names follow the
   * order of PADDING_MARGIN_SPACING_TYPES, so MARGIN_TOP maps to Spacing.TOP.
   */
  @ReactPropGroup(
      names =
          [
            ViewProps.MARGIN,
            ViewProps.MARGIN_VERTICAL,
            ViewProps.MARGIN_HORIZONTAL,
            ViewProps.MARGIN_START,
            ViewProps.MARGIN_END,
            ViewProps.MARGIN_TOP,
            ViewProps.MARGIN_BOTTOM,
            ViewProps.MARGIN_LEFT,
            ViewProps.MARGIN_RIGHT])
  override fun setMargins(position: Int, margin: Dynamic) {
    val spacing = ViewProps.PADDING_MARGIN_SPACING_TYPES[position]
    // Non-numeric values, such as null or percentage strings, count as unset when edges are
    // resolved.
    marginValues[spacing] =
        if (margin.type == ReadableType.Number) margin.asDouble().toFloat() else Float.NaN
    // super applies the raw value to the edge and overwrites the inset there; the flag restores
    // the inset before the next layout.
    super.setMargins(position, margin)
    updatePending = true
  }

  /**
   * The same order rule as the margin group: each padding name's index picks its Spacing value
   * from PADDING_MARGIN_SPACING_TYPES.
   */
  @ReactPropGroup(
      names =
          [
            ViewProps.PADDING,
            ViewProps.PADDING_VERTICAL,
            ViewProps.PADDING_HORIZONTAL,
            ViewProps.PADDING_START,
            ViewProps.PADDING_END,
            ViewProps.PADDING_TOP,
            ViewProps.PADDING_BOTTOM,
            ViewProps.PADDING_LEFT,
            ViewProps.PADDING_RIGHT])
  override fun setPaddings(position: Int, padding: Dynamic) {
    val spacing = ViewProps.PADDING_MARGIN_SPACING_TYPES[position]
    // As with margins, only numbers are kept, and null or a percentage string is stored as NaN.
    paddingValues[spacing] =
        if (padding.type == ReadableType.Number) padding.asDouble().toFloat() else Float.NaN
    // The base class writes the raw padding, which drops any inset on that edge until the
    // recompute that the flag schedules.
    super.setPaddings(position, padding)
    updatePending = true
  }
}
