/*
 * Holds one task's annotation values together with its ITask instance as a node in a dependency
 * graph: depends names the ids this task needs, and children holds the linked infos.
 */
package me.dranebex.appinit.annotation

import java.util.HashSet
import java.util.LinkedHashSet

class AppInitTaskInfo(
    val id: String,
    val background: Boolean,
    private val priority: Int,
    process: Array<String>,
    dependencies: Array<String>,
    val task: ITask
) : Comparable<AppInitTaskInfo> {
    // 依赖、进程、子
    val children: MutableSet<AppInitTaskInfo> = LinkedHashSet()
    val depends: MutableSet<String> = HashSet(listOf(*dependencies))
    val process: MutableSet<String> = HashSet(listOf(*process))

    /**
     * Hashing and equality use only the id, so in sets two infos with the same id are duplicates
     * even if other fields differ.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is AppInitTaskInfo && other.id == this.id
    }

    /**
     * Ascending order: -1000 comes before 0, and equal priorities compare as 0.
     */
    override fun compareTo(other: AppInitTaskInfo): Int {
        return priority.compareTo(other.priority)
    }

    override fun toString(): String {
        return "AppInitTaskInfo(" +
                "id='$id', " +
                "background=$background, " +
                "priority=$priority, " +
                "task=$task, " +
                "depends=$depends, " +
                "process=$process, " +
                "children=$children" +
                ")"
    }
}
