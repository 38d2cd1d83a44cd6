package dev.pribenia

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class PribeniaJobsTest {
    @TempDir lateinit var dir: File

    @Test
    fun `each variant gets a generate task after pribeniaFetch with the extension's values`() {
        val project = androidProject(dir) { icons("demo:house", into = "Home"); category("Social") { it.icons("art") } }
        for (variant in listOf("Debug", "Release")) {
            val task = project.tasks.getByName("pribeniaGenerate$variant") as PribeniaGenerateTask
            assertEquals(listOf("pribeniaFetch"), task.taskDependencies.getDependencies(task).map { it.name })
            assertEquals(listOf(Placement(listOf("demo:house"), "", "Home"), Placement(listOf("art"), "Social", "")), task.placements.get())
        }
    }
}
