package dev.pribenia

import com.android.build.api.variant.AndroidComponentsExtension
import org.gradle.api.Project
import org.gradle.api.file.Directory
import org.gradle.api.tasks.TaskProvider

/**
 * Android wiring: hook one [PribeniaGenerateTask] per variant into the variant's generated
 * sources via [AndroidComponentsExtension.onVariants]. No-op when the project has no
 * [AndroidComponentsExtension].
 */
internal fun wireAndroid(
  project: Project,
  ext: PribeniaExtension,
  fetch: TaskProvider<PribeniaFetchTask>,
  cacheLocation: Directory,
) {
  val androidComponents = project.extensions.findByType(AndroidComponentsExtension::class.java) ?: return
  androidComponents.onVariants {
    // Capitalizing the variant name gives one task name per variant, so "debug" becomes
    // "pribeniaGenerateDebug".
    val v = it.name.replaceFirstChar { c -> c.uppercase() }
    val generate = project.tasks.register("pribeniaGenerate$v", PribeniaGenerateTask::class.java) { task ->
      task.group = "pribenia"
      task.description = "Generates Pribenia ImageVector accessors for the ${it.name} variant."
      // The fetch task has to fill the cache directory before generation reads from it.
      task.dependsOn(fetch)
      task.cacheDir.set(cacheLocation)
      task.placements.set(ext.placements)
      task.packageName.set(ext.packageName)
      task.accessorName.set(ext.accessorName)
      // Paths are given relative to the root project, not this module, so every module resolves
      // them the same way.
      task.rootDir.set(project.rootProject.layout.projectDirectory)
    }
    // Kotlin sources are used unless the Kotlin Android plugin is applied; otherwise Java sources.
    if (!project.pluginManager.hasPlugin("org.jetbrains.kotlin.android") && it.sources.kotlin != null) {
      // The condition has just checked that the Kotlin sources are non-null, so the assertion
      // cannot fail here.
      it.sources.kotlin!!.addGeneratedSourceDirectory(generate, PribeniaGenerateTask::generatedSrcDir)
    } else {
      it.sources.java?.addGeneratedSourceDirectory(generate, PribeniaGenerateTask::generatedSrcDir)
    }
  }
}
