package dev.pribenia

/**
 * A node of a vector image: either a group or a path.
 */
sealed interface VNode
