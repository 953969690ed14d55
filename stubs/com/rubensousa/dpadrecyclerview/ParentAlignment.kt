// Stand-in for DpadRecyclerView's parent alignment (the library is not served).
package com.rubensousa.dpadrecyclerview

/**
 * Where a strip keeps its focused child: [offset] px plus [fraction] of its width (if
 * [isFractionEnabled]) from the [edge] side; with [preferKeylineOverEdge] false, never past the edge.
 */
class ParentAlignment(
    val edge: Edge,
    val offset: Int,
    val fraction: Float,
    val isFractionEnabled: Boolean,
    val preferKeylineOverEdge: Boolean
) {
    /**
     * Lacks the library's MIN_MAX edge.
     */
    enum class Edge { MIN, MAX, NONE }
}
