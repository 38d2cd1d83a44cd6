package dev.pribenia

/**
 * A node of a vector image: either a group or a path.
 */
sealed interface VNode

/** A whole vector image: its viewport and top-level nodes. */
data class VectorImage(val viewportWidth: Float, val viewportHeight: Float, val nodes: List<VNode>)

/** One filled and/or stroked path; colours are ARGB, null for none. */
data class VPath(
    val pathData: String,
    val fillColor: Long?, val fillAlpha: Float, val fillType: String,
    val strokeColor: Long?, val strokeAlpha: Float, val strokeWidth: Float,
    val strokeCap: String, val strokeJoin: String, val strokeMiter: Float,
) : VNode

/** A group of nodes under one transform, optionally clipped. */
data class VGroup(
    val rotation: Float = 0f, val pivotX: Float = 0f, val pivotY: Float = 0f,
    val scaleX: Float = 1f, val scaleY: Float = 1f,
    val translateX: Float = 0f, val translateY: Float = 0f,
    val clipPathData: String? = null,
    val children: List<VNode> = emptyList(),
) : VNode
