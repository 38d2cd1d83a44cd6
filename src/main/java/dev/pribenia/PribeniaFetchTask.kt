package dev.pribenia

import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputDirectory

/** Downloads each placed `prefix:name` icon from [server] into [cacheDir], once. */
abstract class PribeniaFetchTask : DefaultTask() {
    @get:Input abstract val server: Property<String>
    @get:Input abstract val placements: ListProperty<Placement>
    @get:OutputDirectory abstract val cacheDir: DirectoryProperty
}
