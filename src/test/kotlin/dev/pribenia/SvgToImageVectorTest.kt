/*
 * Checks SvgToImageVector.convert on small inline SVGs: shapes turning into path strings, paint
 * cascading from groups and the root with opacities multiplied, and transforms, clip paths and
 * viewports becoming nested groups.
 */
package dev.pribenia

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SvgToImageVectorTest {
    private fun convert(body: String, attributes: String = "") = SvgToImageVector.convert("<svg $attributes>$body</svg>")

    @Test
    fun `shapes become path data and other elements draw nothing`() {
        val data = convert(
            """<title>t</title><rect x="1" width="3" height="4"/><rect width="2"
            height="2" rx="1"/><ellipse cx="3" rx="2" ry="1"/><line x2="3"/><polygon points="1 2,3 4"/>""",
        ).nodes.map { (it as VPath).pathData }
        // Arc prefix with radii 1,1, no rotation, small arc and sweep 1, used for each rounded
        // corner.
        val arc = "A1.0,1.0 0 0 1"
        assertEquals(
            listOf(
                "M1.0,0.0H4.0V4.0H1.0Z", "M1.0,0.0H1.0$arc 2.0,1.0V1.0$arc 1.0,2.0H1.0$arc 0.0,1.0V1.0$arc 1.0,0.0Z",
                "M1.0,0.0A2.0,1.0 0 1 0 5.0,0.0A2.0,1.0 0 1 0 1.0,0.0Z",
                "M0.0,0.0L3.0,0.0", "M1.0,2.0L3.0,4.0Z",
            ),
            data,
        )
        assertThrows<Exception> { SvgToImageVector.convert("<!DOCTYPE svg><svg/>") }
    }

    @Test
    fun `paint is inherited, overridden by attributes then style, with colours and opacity`() {
        val nodes = convert(
            """<g stroke="#f80" opacity=".5" style="stroke-linecap:round;fill-rule:evenodd"><path fill="rgb(1,2,3)" stroke-width="3"
            style="stroke-width:4" fill-opacity=".5" opacity=".5"/></g><path fill="white" stroke="#102030"/>""",
            "fill='none'",
        ).nodes
        // Fill alpha .125 is fill-opacity .5 times path opacity .5 times group opacity .5; stroke
        // alpha .25 is the two opacities; the style width 4 beats the attribute 3.
        assertEquals(VPath("", 0xFF010203, .125f, "evenOdd", 0xFFFF8800, .25f, 4f, "round", "miter", 4f), (nodes[0] as VGroup).children[0])
        assertEquals(VPath("", 0xFFFFFFFF, 1f, "nonZero", 0xFF102030, 1f, 1f, "butt", "miter", 4f), nodes[1])
    }

    @Test
    fun `transforms nest outermost first, clip-path clips, and the viewport comes from viewBox or size`() {
        val image = convert(
            """<clipPath id="c"><line x2="2"/></clipPath><path fill="currentColor" clip-path="url(#c)" transform="translate(2 3) rotate(4, 5, 6) scale(2)"/>""",
            "viewBox='-2 4 16 8'",
        )
        val groups = listOf(
            VGroup(translateX = 2f, translateY = -4f), VGroup(translateX = 2f, translateY = 3f),
            VGroup(rotation = 4f, pivotX = 5f, pivotY = 6f), VGroup(scaleX = 2f, scaleY = 2f), VGroup(clipPathData = "M0.0,0.0L2.0,0.0"),
        )
        val path: VNode = VPath("", 0xFF000000, 1f, "nonZero", null, 1f, 1f, "butt", "miter", 4f)
        assertEquals(VectorImage(16f, 8f, listOf(groups.foldRight(path) { group, inner -> group.copy(children = listOf(inner)) })), image)
        assertEquals(VectorImage(32f, 24f, emptyList()), convert("", "width='32px'"))
    }
}
