// Stand-in for com.rubensousa.dpadrecyclerview.DpadRecyclerView (the library is not served):
// a horizontal RecyclerView strip with the members the app calls.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import U4.e_2

class DpadRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /** Duration and interpolator of the strip's smooth scrolls. */
    interface h_2 {
        fun configSmoothScrollByDuration(distanceX: Int, distanceY: Int): Int
        fun configSmoothScrollByInterpolator(distanceX: Int, distanceY: Int): Interpolator?
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setExtraLayoutSpaceStrategy(strategy: e_2?) {}

    fun b0(alignment: a_2, smooth: Boolean) {}

    fun setSmoothScrollBehavior(behavior: h_2?) {}

    fun Z(focusOutFront: Boolean, focusOutBack: Boolean) {}
}
