/*
 * Downloads the remote icons of all placements into a file cache that generation reads afterwards.
 * Only ids containing a colon count as remote, and a file already cached is never fetched again,
 * so only deleting it forces a refresh.
 */
package dev.pribenia

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import java.io.IOException
import java.net.URL

/**
 * Only the first colon becomes a slash, so demo:house maps to demo/house.svg; the generate task
 * calls this too, so both tasks agree on the cache layout.
 */
internal fun cachePath(id: String) = id.replaceFirst(':', '/') + ".svg"

/** Downloads each placed `prefix:name` icon from [server] into [cacheDir], once. */
abstract class PribeniaFetchTask : DefaultTask() {
    @get:Input abstract val server: Property<String>
    @get:Input abstract val placements: ListProperty<Placement>
    @get:OutputDirectory abstract val cacheDir: DirectoryProperty

    @TaskAction
    fun fetch() {
        for (id in placements.get().flatMap { it.icons }.filter { ':' in it }) {
            val path = cachePath(id)
            val file = cacheDir.file(path).get().asFile
            if (file.exists()) continue
            val url = "${server.get()}/$path"
            val svg = try {
                URL(url).readBytes()
            } catch (e: IOException) {
                throw GradleException("pribenia: cannot download icon $id from $url", e)
            }
            file.parentFile.mkdirs()
            file.writeBytes(svg)
        }
    }
}
