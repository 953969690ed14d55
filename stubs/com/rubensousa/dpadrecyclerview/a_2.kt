// Stand-in for DpadRecyclerView's child alignment (the library is not served).
package com.rubensousa.dpadrecyclerview

/**
 * Where a strip keeps its focused child: [offset] px plus [fraction] of its width (if
 * [isFractionEnabled]) from the [edge] side; with [preferKeylineOverEdge] false, never past the edge.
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
