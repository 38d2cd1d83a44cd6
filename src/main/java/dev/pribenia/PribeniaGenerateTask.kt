/*
 * Reads every placed icon, from the fetch cache for colon ids or from the project root otherwise,
 * converts each SVG with SvgToImageVector into an IconEntry and hands the whole list to
 * PribeniaCodegen. Entries keep placement order, and within a folder the sorted file order. The
 * output folder is cleared before writing.
 */
package dev.pribenia

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import java.io.File

/** Converts the cached and local SVGs of [placements] into one accessor file in [generatedSrcDir]. */
abstract class PribeniaGenerateTask : DefaultTask() {
    @get:InputFiles abstract val cacheDir: DirectoryProperty
    @get:Input abstract val placements: ListProperty<Placement>
    @get:Input abstract val packageName: Property<String>
    @get:Input abstract val accessorName: Property<String>
    @get:Internal abstract val rootDir: DirectoryProperty
    @get:OutputDirectory abstract val generatedSrcDir: DirectoryProperty

    @TaskAction
    fun generate() {
        // A local file's parent folder takes the place of a prefix, so demo:house and a local
        // demo/house.svg both come out under demo.
        val icons = placements.get().flatMap { placement ->
            placement.icons.flatMap(::svgFiles).map { file ->
                val image = try {
                    SvgToImageVector.convert(file.readText())
                } catch (e: Exception) {
                    throw GradleException("pribenia: cannot read SVG $file", e)
                }
                // A cached icon lies in <cacheDir>/<prefix>/, so its folder names its prefix too.
                IconEntry(placement.category, file.parentFile.name, placement.into, file.name.removeSuffix(".svg"), "", image)
            }
        }
        // Deleting first leaves no files from an earlier run beside the new accessor.
        generatedSrcDir.get().asFile.deleteRecursively()
        PribeniaCodegen.generate(packageName.get(), accessorName.get(), icons, generatedSrcDir.get().asFile)
    }

    private fun svgFiles(entry: String): List<File> {
        val remote = ':' in entry
        val file = (if (remote) cacheDir.file(cachePath(entry)) else rootDir.file(entry)).get().asFile
        if (!file.exists()) throw GradleException("pribenia: ${if (remote) "icon $entry is not fetched" else "no file $entry"} ($file)")
        // Only direct children ending in .svg are taken, and sorting keeps the generated order
        // stable from run to run.
        return if (file.isDirectory) file.listFiles { f -> f.name.endsWith(".svg") }!!.sorted() else listOf(file)
    }
}
