/*
 * Parses an SVG string into a DOM and walks the root's child elements recursively, turning shapes
 * into path-data strings and `g` elements into groups. Paint is carried down as a string map that
 * starts from DEFAULTS, with each element layering its own values on top and opacity multiplying
 * along the way. Transforms and clip paths each add a wrapping VGroup. A viewBox offset becomes
 * one outer translating group, and colours end up as ARGB values with full alpha.
 */
package dev.pribenia

import org.w3c.dom.Element
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/** Converts an SVG document into a [VectorImage]; `svg` and `g` pass their paint on. */
internal object SvgToImageVector {
    /** The inherited paint attributes, with their defaults. */
    private val DEFAULTS = declarations(
        "fill:black;fill-opacity:1;fill-rule:nonzero;stroke:none;stroke-opacity:1;stroke-width:1;" +
            "stroke-linecap:butt;stroke-linejoin:miter;stroke-miterlimit:4;opacity:1",
    )

    fun convert(svg: String): VectorImage {
        // The doctype is refused and external entities and DTDs are not loaded; a feature the
        // parser does not know is skipped without error.
        val factory = DocumentBuilderFactory.newInstance().apply {
            setFeatureQuietly("http://apache.org/xml/features/disallow-doctype-decl", true)
            setFeatureQuietly("http://xml.org/sax/features/external-general-entities", false)
            setFeatureQuietly("http://xml.org/sax/features/external-parameter-entities", false)
            setFeatureQuietly("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        }
        val root = factory.newDocumentBuilder().parse(InputSource(StringReader(svg))).documentElement
        // The root's paint is applied to its children, but the root itself never becomes a node.
        val paint = paint(root, DEFAULTS)
        var nodes = elements(root.childNodes).mapNotNull { node(it, paint) }
        // A viewBox that does not hold exactly four numbers falls back to width and height, each
        // defaulting to 24. Example: viewBox "2 2 20 20" gives a 20×20 viewport, and every node is
        // wrapped in a group translated by (-2, -2).
        val box = numbers(root.getAttribute("viewBox")).takeIf { it.size == 4 }
            ?: listOf(0f, 0f, root.float("width") ?: 24f, root.float("height") ?: 24f)
        if (box[0] != 0f || box[1] != 0f) nodes = listOf(VGroup(translateX = -box[0], translateY = -box[1], children = nodes))
        return VectorImage(box[2], box[3], nodes)
    }

    private fun node(el: Element, inherited: Map<String, String>): VNode? {
        val paint = paint(el, inherited)
        // For "url(#c)", this searches the whole document for a clipPath with id "c" and joins the
        // path data of its shape children with spaces. If no such element exists, clip stays null.
        val clip = Regex("url\\(#(.+)\\)").find(el.getAttribute("clip-path"))?.let { id ->
            elements(el.ownerDocument.getElementsByTagName("clipPath")).find { it.getAttribute("id") == id.groupValues[1] }
        }?.let { elements(it.childNodes).mapNotNull(::pathData).joinToString(" ") }
        // A non-`g` element without path data (such as `defs` or `clipPath`) returns null, so it
        // and its subtree are dropped.
        val node = when {
            el.tagName == "g" -> VGroup(clipPathData = clip, children = elements(el.childNodes).mapNotNull { node(it, paint) })
            clip != null -> VGroup(clipPathData = clip, children = listOf(path(pathData(el) ?: return null, paint)))
            else -> path(pathData(el) ?: return null, paint)
        }
        // Each transform function becomes its own single-purpose group. Scale with one number is
        // uniform, and rotate pivots on the origin unless a pivot is given. For "translate(5)
        // scale(2)", the translate group wraps the scale group, which wraps the node.
        val transforms = Regex("(\\w+)\\s*\\(([^)]*)\\)").findAll(el.getAttribute("transform")).map {
            val a = numbers(it.groupValues[2])
            when (it.groupValues[1]) {
                "translate" -> VGroup(translateX = a[0], translateY = a.getOrElse(1) { 0f })
                "scale" -> VGroup(scaleX = a[0], scaleY = a.getOrElse(1) { a[0] })
                "rotate" -> VGroup(rotation = a[0], pivotX = a.getOrElse(1) { 0f }, pivotY = a.getOrElse(2) { 0f })
                else -> throw IllegalArgumentException("unsupported transform ${it.value}")
            }
        }
        // The first function is the outermost, as SVG applies them.
        return transforms.toList().foldRight(node) { group, inner -> group.copy(children = listOf(inner)) }
    }

    /** The paint of [el]: [inherited], then its attributes, then its `style`; opacities multiply. */
    private fun paint(el: Element, inherited: Map<String, String>): Map<String, String> {
        // Style entries come after attributes in the sum, so they win on equal keys. Any key not
        // in DEFAULTS is ignored.
        val own = DEFAULTS.keys.filter(el::hasAttribute).associateWith(el::getAttribute) +
            declarations(el.getAttribute("style")).filterKeys(DEFAULTS::containsKey)
        // Inherited always has "opacity" because every chain starts from DEFAULTS. Example: 0.5
        // inherited times 0.4 own gives "0.2".
        val opacity = inherited.getValue("opacity").toFloat() * (own["opacity"]?.toFloat() ?: 1f)
        return inherited + own + ("opacity" to "$opacity")
    }

    /**
     * "fill: red; stroke:none" becomes {fill=red, stroke=none}. Pieces without a colon are
     * dropped, and the limit of two keeps later colons inside the value.
     */
    private fun declarations(style: String) = style.split(';').map { it.split(':', limit = 2).map(String::trim) }
        .filter { it.size == 2 }.associate { it[0] to it[1] }

    private fun path(pathData: String, paint: Map<String, String>): VPath {
        // A trailing "px" is removed; any other non-numeric value throws NumberFormatException.
        fun number(name: String) = paint.getValue(name).removeSuffix("px").toFloat()
        return VPath(
            pathData, color(paint.getValue("fill")), number("fill-opacity") * number("opacity"),
            if (paint["fill-rule"] == "evenodd") "evenOdd" else "nonZero",
            color(paint.getValue("stroke")), number("stroke-opacity") * number("opacity"), number("stroke-width"),
            paint.getValue("stroke-linecap"), paint.getValue("stroke-linejoin"), number("stroke-miterlimit"),
        )
    }

    /**
     * A null result passes through `?.or` unchanged; every other colour gets alpha 0xFF. Example:
     * "#abc" expands to "aabbcc", which becomes 0xFFAABBCC.
     */
    private fun color(value: String): Long? = when {
        value == "none" -> null
        value == "currentColor" || value == "black" -> 0L
        value == "white" -> 0xFFFFFFL
        value.matches(Regex("#...")) -> value.drop(1).map { "$it$it" }.joinToString("").toLong(16)
        value.startsWith("#") -> value.drop(1).toLong(16)
        // Each channel shifts in eight bits: rgb(255,0,0) gives 0xFF0000.
        value.startsWith("rgb(") -> numbers(value.drop(4).removeSuffix(")")).fold(0L) { rgb, c -> (rgb shl 8) or c.toLong() }
        else -> throw IllegalArgumentException("unsupported colour $value")
    }?.or(0xFF000000L)

    private fun pathData(el: Element): String? {
        fun n(name: String) = el.float(name) ?: 0f
        return when (el.tagName) {
            "path" -> el.getAttribute("d")
            "rect" -> {
                // A missing rx or ry takes the other's value, and each is capped at half the side.
                // Example: rx=4 on a width of 6 gives 3.
                val (x, y, w, h) = listOf(n("x"), n("y"), n("width"), n("height"))
                val rx = minOf(el.float("rx") ?: el.float("ry") ?: 0f, w / 2)
                val ry = minOf(el.float("ry") ?: el.float("rx") ?: 0f, h / 2)
                val arc = "A$rx,$ry 0 0 1"
                if (rx == 0f || ry == 0f) "M$x,${y}H${x + w}V${y + h}H${x}Z"
                else "M${x + rx},${y}H${x + w - rx}$arc ${x + w},${y + ry}V${y + h - ry}$arc ${x + w - rx},${y + h}" +
                    "H${x + rx}$arc $x,${y + h - ry}V${y + ry}$arc ${x + rx},${y}Z"
            }
            "circle", "ellipse" -> {
                // "r" serves as both radii when rx or ry is absent; two half-arcs go from the left
                // point to the right and back.
                val (cx, cy, rx, ry) = listOf(n("cx"), n("cy"), el.float("rx") ?: n("r"), el.float("ry") ?: n("r"))
                "M${cx - rx},${cy}A$rx,$ry 0 1 0 ${cx + rx},${cy}A$rx,$ry 0 1 0 ${cx - rx},${cy}Z"
            }
            "line" -> "M${n("x1")},${n("y1")}L${n("x2")},${n("y2")}"
            "polyline", "polygon" -> numbers(el.getAttribute("points")).chunked(2)
                .joinToString("L", "M", if (el.tagName == "polygon") "Z" else "") { "${it[0]},${it[1]}" }
            else -> null
        }
    }

    /**
     * Text, comment and other non-element nodes are filtered out.
     */
    private fun elements(list: NodeList) = (0 until list.length).map(list::item).filterIsInstance<Element>()

    /**
     * "1, 2 3" gives [1, 2, 3]; a non-numeric token throws.
     */
    private fun numbers(text: String) = text.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }.map { it.toFloat() }

    /**
     * A missing attribute reads as an empty string, which yields null.
     */
    private fun Element.float(name: String) = getAttribute(name).removeSuffix("px").toFloatOrNull()
}

/**
 * Sets a parser feature, ignoring any failure (e.g. an unsupported feature).
 */
private fun DocumentBuilderFactory.setFeatureQuietly(name: String, value: Boolean) {
    // Any exception from setFeature is discarded.
    runCatching { setFeature(name, value) }
}
