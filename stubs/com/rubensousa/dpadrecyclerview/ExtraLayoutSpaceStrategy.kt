// Stand-in for DpadRecyclerView's extra layout space strategy (the library is not served).
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

/** Tells how many extra pixels a strip lays out before its start and past its end. */
interface ExtraLayoutSpaceStrategy {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int
    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int
}
