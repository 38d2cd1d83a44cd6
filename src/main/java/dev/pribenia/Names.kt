package dev.pribenia

object Names {
    /**
     * Convert an arbitrary raw icon name (e.g. "arrow-left", "alert/triangle",
     * "25calendar") into a valid Kotlin PascalCase identifier.
     *
     *   arrow-left        -> ArrowLeft
     *   alert/triangle    -> AlertTriangle
     *   25calendar        -> _25calendar
     *   house             -> House
     */
    fun pascal(raw: String): String {
        // Any run of non-alphanumeric characters is a separator, so "a--b" and "a/b" both yield
        // "AB"; empty pieces from leading or trailing separators are dropped.
        val parts = raw.split(Regex("[^A-Za-z0-9]+")).filter { it.isNotEmpty() }
        val joined = buildString {
            for (p in parts) {
                append(p[0].uppercaseChar())
                if (p.length > 1) append(p.substring(1))
            }
        }.ifEmpty { "Icon" }
        // Identifier can't start with a digit
        return if (joined[0].isDigit()) "_$joined" else joined
    }
}
