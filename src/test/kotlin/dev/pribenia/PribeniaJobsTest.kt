/*
 * Runs the plugin's tasks end to end against a local HTTP server that maps each request path onto
 * stubs/icons, returning 404 when no such file exists. Each test gets a fresh temporary project
 * folder, and the server is stopped after each one; failure runs one task and returns the thrown
 * message.
 */
package dev.pribenia

import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress

class PribeniaJobsTest {
    @TempDir lateinit var dir: File
    /**
     * Port 0 lets the system pick a free port, read back from the address for url.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val file = File("stubs/icons" + exchange.requestURI.path)
            // A length of 0 sends the body chunked, so any file size works.
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, 0)
            exchange.responseBody.use { if (file.isFile) it.write(file.readBytes()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @AfterEach
    fun stop() = server.stop(0)

    private fun failure(task: String, configure: PribeniaExtension.() -> Unit) =
        assertThrows<Exception> { androidProject(dir) { server.set(url); configure() }.runTasks(task) }.message!!

    @Test
    fun `each variant gets a generate task after pribeniaFetch with the extension's values`() {
        val project = androidProject(dir) { icons("demo:house", into = "Home"); category("Social") { it.icons("art") } }
        for (variant in listOf("Debug", "Release")) {
            val task = project.tasks.getByName("pribeniaGenerate$variant") as PribeniaGenerateTask
            assertEquals(listOf("pribeniaFetch"), task.taskDependencies.getDependencies(task).map { it.name })
            // Icons outside a category block get the empty category, and the category is restored
            // after the block.
            assertEquals(listOf(Placement(listOf("demo:house"), "", "Home"), Placement(listOf("art"), "Social", "")), task.placements.get())
        }
    }

    @Test
    fun `fetch downloads each remote icon into the cache once`() {
        val project = androidProject(dir) { server.set(url); icons("demo:house", "art") }
        project.runTasks("pribeniaFetch")
        // With the server down the second run would fail on any download, so passing shows that
        // existing cache files are skipped.
        server.stop(0)
        project.runTasks("pribeniaFetch")
        assertEquals(File("stubs/icons/demo/house.svg").readText(), File(dir, ".gradle/pribenia/demo/house.svg").readText())
    }

    @Test
    fun `generate writes accessors for remote and local icons, numbering equal names`() {
        File("stubs/icons").copyRecursively(dir)
        val code = example(dir, url, listOf("demo:house", "demo:arrow-left", "shapes", "demo/house.svg"))
        assertTrue("import androidx.compose.ui.graphics.vector.group" in code)
        // demo:house and the local demo/house.svg both name Demo.House, so the later one is
        // numbered House2.
        for (name in listOf("Demo.House", "Demo.House2", "Demo.ArrowLeft", "Shapes.Badge")) assertTrue("\"AppIcons.$name\"" in code)
    }

    @Test
    fun `a name collision, an unknown or missing icon and an unreadable SVG fail, naming it`() {
        File("stubs/icons").copyRecursively(dir)
        File(dir, "broken.svg").writeText("<svg")
        assertTrue("name collision on Shapes" in failure("pribeniaGenerateDebug") { icons("shapes"); category("Shapes") { it.icons("demo") } })
        assertTrue("demo:nothing" in failure("pribeniaFetch") { icons("demo:nothing") })
        // demo:gone was never fetched because runTasks does not run pribeniaFetch first, nowhere
        // does not exist, and broken.svg cannot be parsed.
        for (icon in listOf("demo:gone", "nowhere", "broken.svg")) assertTrue(icon in failure("pribeniaGenerateDebug") { icons(icon) })
    }
}
