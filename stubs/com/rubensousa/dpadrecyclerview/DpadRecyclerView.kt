// Stand-in for com.rubensousa.dpadrecyclerview.DpadRecyclerView (the library is not served),
// a horizontal strip.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DpadRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /** Duration and interpolator of the strip's smooth scrolls. */
    interface SmoothScrollBehavior {
        fun configSmoothScrollByDuration(distanceX: Int, distanceY: Int): Int
        fun configSmoothScrollByInterpolator(distanceX: Int, distanceY: Int): Interpolator?
    }

    private var space: ExtraLayoutSpaceStrategy? = null
    private var align = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f, true, false)
    private var smooth = false
    private var behavior: SmoothScrollBehavior? = null
    private var outFront = true
    private var outBack = true
    private val rtl get() = layoutDirection == LAYOUT_DIRECTION_RTL

    /**
     * This stub always uses a horizontal LinearLayoutManager, whereas the library's own layout
     * manager can also lay out vertically.
     */
    init { layoutManager = Strip() }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) { space = strategy }

    /** Keeps the focused child at [alignment], scrolling smoothly if [smooth]. */
    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean) { align = alignment; this.smooth = smooth }

    fun setSmoothScrollBehavior(behavior: SmoothScrollBehavior?) { this.behavior = behavior }

    /** Whether focus may leave past the first (front) and last (back) item. */
    fun setFocusOutAllowed(focusOutFront: Boolean, focusOutBack: Boolean) { outFront = focusOutFront; outBack = focusOutBack }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val b = behavior ?: return super.smoothScrollBy(dx, dy)
        smoothScrollBy(dx, dy, b.configSmoothScrollByInterpolator(dx, dy), b.configSmoothScrollByDuration(dx, dy))
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        val found = super.focusSearch(focused, direction)
        if (direction != FOCUS_LEFT && direction != FOCUS_RIGHT) return found
        val out = found?.let { findContainingItemView(it) } == null
        return if (out && !(if ((direction == FOCUS_LEFT) != rtl) outFront else outBack)) focused else found
    }

    /** [v]'s distance from the start (right in RTL). */
    private fun startOf(v: View) = if (rtl) width - paddingRight - v.right else v.left - paddingLeft

    private inner class Strip : LinearLayoutManager(context, HORIZONTAL, false) {
        override fun calculateExtraLayoutSpace(state: State, extra: IntArray) {
            val s = space ?: return super.calculateExtraLayoutSpace(state, extra)
            val i = if (rtl) 1 else 0 // extra[0] is the left side
            extra[i] = s.calculateStartExtraLayoutSpace(state)
            extra[1 - i] = s.calculateEndExtraLayoutSpace(state)
        }

        override fun requestChildRectangleOnScreen(
            parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean
        ): Boolean {
            val a = align
            // This stub never reads ParentAlignment.edge and only clamps at the first item when
            // preferKeylineOverEdge is false. In the library, the edge setting chooses which ends
            // limit the alignment.
            var d = startOf(child) - a.offset - (if (a.isFractionEnabled) a.fraction * width else 0f).toInt()
            val first = findViewByPosition(0)
            if (first != null && !a.preferKeylineOverEdge) d = maxOf(d, startOf(first))
            if (rtl) d = -d
            if (smooth && !immediate) parent.smoothScrollBy(d, 0) else parent.scrollBy(d, 0)
            return d != 0
        }
    }
}
