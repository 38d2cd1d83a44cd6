package dev.pribenia

/** An icon with its category, prefix, names and vector image. */
internal data class IconEntry(
    val category: String,
    val prefix: String,
    val prefixDisplay: String,
    val name: String,
    val display: String,
    val image: VectorImage,
)
