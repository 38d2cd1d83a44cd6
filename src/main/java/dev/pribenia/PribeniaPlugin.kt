/*
 * Creates the pribenia extension with the public Iconify server as default, registers
 * pribeniaFetch fed lazily from the extension's providers, and passes the extension, that task and
 * a cache under the root project's .gradle/pribenia to wireAndroid.
 */
package dev.pribenia

import org.gradle.api.Plugin
import org.gradle.api.Project

/** The `dev.pribenia` plugin: its extension, `pribeniaFetch` and the Android wiring. */
class PribeniaPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val ext = project.extensions.create("pribenia", PribeniaExtension::class.java)
        ext.server.convention("https://api.iconify.design")
        val cacheLocation = project.rootProject.layout.projectDirectory.dir(".gradle/pribenia")
        val fetch = project.tasks.register("pribeniaFetch", PribeniaFetchTask::class.java) { task ->
            task.group = "pribenia"
            task.server.set(ext.server)
            task.placements.set(ext.placements)
            task.cacheDir.set(cacheLocation)
        }
        wireAndroid(project, ext, fetch, cacheLocation)
    }
}
