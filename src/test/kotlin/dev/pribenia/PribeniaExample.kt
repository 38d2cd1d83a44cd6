/*
 * Test helper that builds an in-memory Android library with the plugin applied, pushes it through
 * evaluation by hand, runs task actions directly and returns the generated AppIcons.kt text; main
 * prints that text for a server and icons given on the command line.
 */
package dev.pribenia

import com.android.build.api.dsl.LibraryExtension
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import kotlin.system.exitProcess

/** An Android library in [dir] with `dev.pribenia` applied, configured and evaluated. */
fun androidProject(dir: File, configure: PribeniaExtension.() -> Unit): Project {
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    project.pluginManager.apply("com.android.library")
    project.extensions.configure(LibraryExtension::class.java) {
        it.namespace = "com.example.ui"
        it.compileSdk = 34
    }
    project.pluginManager.apply("dev.pribenia")
    project.extensions.configure(PribeniaExtension::class.java) {
        it.packageName.set("com.example.ui")
        it.accessorName.set("AppIcons")
        it.configure()
    }
    // Gradle's part after the build script; AGP's onVariants runs here.
    val state = (project as ProjectInternal).state
    state.toBeforeEvaluate()
    state.toEvaluate()
    state.toAfterEvaluate()
    project.projectEvaluationBroadcaster.afterEvaluate(project, state)
    return project
}

/**
 * Runs only the actions of the named tasks in the given order, with no dependency resolution, so
 * callers must list pribeniaFetch before a generate task.
 */
fun Project.runTasks(vararg names: String) = names.map(tasks::getByName).forEach { t -> t.actions.forEach { it.execute(t) } }

fun example(dir: File, server: String, icons: List<String>): String {
    val project = androidProject(dir) {
        this.server.set(server)
        icons(*icons.toTypedArray())
    }
    project.runTasks("pribeniaFetch", "pribeniaGenerateDebug")
    // single() fails unless exactly one AppIcons.kt exists under the build folder.
    return project.layout.buildDirectory.get().asFile.walk().filter { it.name == "AppIcons.kt" }.single().readText()
}

/** The start. Arguments: the icon server, then the icons. */
fun main(args: Array<String>) {
    // The working directory becomes the project, so the cache lands in its .gradle/pribenia.
    print(example(File("").absoluteFile, args[0], args.drop(1)))
    exitProcess(0)
}
