package dev.pribenia

import org.gradle.api.Action
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import java.io.Serializable

/** One `icons(...)` call: remote `prefix:name` ids, or root-relative `.svg` files and folders. */
data class Placement(val icons: List<String>, val category: String, val into: String) : Serializable

/** The `pribenia { }` block: where the accessor goes and which icons it holds. */
abstract class PribeniaExtension {
    abstract val packageName: Property<String>
    abstract val accessorName: Property<String>
    abstract val server: Property<String>
    abstract val placements: ListProperty<Placement>

    private var category = ""

    /** Adds [icons], under [into] if given, else under their prefix. */
    fun icons(vararg icons: String, into: String = "") {
        placements.add(Placement(icons.toList(), category, into))
    }

    /** Puts the icons that [action] adds into the category [name]. */
    fun category(name: String, action: Action<PribeniaExtension>) {
        val outer = category
        category = name
        action.execute(this)
        category = outer
    }
}
