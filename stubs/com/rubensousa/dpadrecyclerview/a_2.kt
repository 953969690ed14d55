// Stand-in for DpadRecyclerView's child alignment (the library is not served).
package com.rubensousa.dpadrecyclerview

/**
 * Where a strip keeps its focused child: [offset] pixels plus [fraction] of the strip's width from
 * the [edge] side (the fraction only when [isFractionEnabled]). With [preferKeylineOverEdge] false
 * the strip never scrolls past its edge to reach that place.
 */
class a_2(
    val edge: b_2,
    val offset: Int,
    val fraction: Float,
    val isFractionEnabled: Boolean,
    val preferKeylineOverEdge: Boolean
) {
    enum class b_2 { MIN, MAX, NONE }
}
