package dev.pribenia

import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory

/** Converts the cached and local SVGs of [placements] into one accessor file in [generatedSrcDir]. */
abstract class PribeniaGenerateTask : DefaultTask() {
    @get:InputFiles abstract val cacheDir: DirectoryProperty
    @get:Input abstract val placements: ListProperty<Placement>
    @get:Input abstract val packageName: Property<String>
    @get:Input abstract val accessorName: Property<String>
    @get:Internal abstract val rootDir: DirectoryProperty
    @get:OutputDirectory abstract val generatedSrcDir: DirectoryProperty
}
