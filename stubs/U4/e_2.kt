// Stand-in for DpadRecyclerView's extra layout space strategy (the library is not served).
package U4

import androidx.recyclerview.widget.RecyclerView

/** Tells how many extra pixels a strip lays out before its start and past its end. */
interface e_2 {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int
    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int
}
