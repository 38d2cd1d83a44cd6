package dev.pribenia

import javax.xml.parsers.DocumentBuilderFactory

/**
 * Sets a parser feature, ignoring any failure (e.g. an unsupported feature).
 */
private fun DocumentBuilderFactory.setFeatureQuietly(name: String, value: Boolean) {
    // Failures are swallowed, so a rejected feature leaves the factory's default setting in
    // effect.
    runCatching { setFeature(name, value) }
}
