package dev.pribenia

import com.sun.net.httpserver.HttpServer
import org.gradle.api.GradleException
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
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val file = File("stubs/icons" + exchange.requestURI.path)
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, 0)
            exchange.responseBody.use { if (file.isFile) it.write(file.readBytes()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @AfterEach
    fun stop() = server.stop(0)

    @Test
    fun `each variant gets a generate task after pribeniaFetch with the extension's values`() {
        val project = androidProject(dir) { icons("demo:house", into = "Home"); category("Social") { it.icons("art") } }
        for (variant in listOf("Debug", "Release")) {
            val task = project.tasks.getByName("pribeniaGenerate$variant") as PribeniaGenerateTask
            assertEquals(listOf("pribeniaFetch"), task.taskDependencies.getDependencies(task).map { it.name })
            assertEquals(listOf(Placement(listOf("demo:house"), "", "Home"), Placement(listOf("art"), "Social", "")), task.placements.get())
        }
    }

    @Test
    fun `fetch downloads each remote icon into the cache once`() {
        val project = androidProject(dir) { server.set(url); icons("demo:house", "art") }
        project.runTasks("pribeniaFetch")
        server.stop(0)
        project.runTasks("pribeniaFetch")
        assertEquals(File("stubs/icons/demo/house.svg").readText(), File(dir, ".gradle/pribenia/demo/house.svg").readText())
    }

    @Test
    fun `fetch of an unknown icon fails naming it`() {
        val error = assertThrows<GradleException> { androidProject(dir) { server.set(url); icons("demo:nothing") }.runTasks("pribeniaFetch") }
        assertTrue("demo:nothing" in error.message!!)
    }
}
