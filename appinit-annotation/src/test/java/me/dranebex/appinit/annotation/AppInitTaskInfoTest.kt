/*
 * Checks that AppInitTaskInfo sorts by priority, treats infos with equal ids as equal whatever
 * their priority, and turns its array arguments into sets.
 */
package me.dranebex.appinit.annotation

import me.dranebex.appinit.annotation.AppInitTask.Companion.PRIORITY_MAX
import me.dranebex.appinit.annotation.AppInitTask.Companion.PRIORITY_MIN
import me.dranebex.appinit.annotation.AppInitTask.Companion.PRIORITY_NORMAL
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AppInitTaskInfoTest {
    /**
     * Every info repeats MAIN in its process array, so the conversion to a set is also tested for
     * dropping duplicates.
     */
    private fun info(id: String, priority: Int, dependencies: Array<String> = arrayOf()) =
        AppInitTaskInfo(id, false, priority, arrayOf("MAIN", "MAIN"), dependencies, object : ITask {})

    @Test
    fun equalByIdOrderedByPriorityAndSetsFromArrays() {
        val set = sortedSetOf(info("normal", PRIORITY_NORMAL), info("min", PRIORITY_MIN), info("max", PRIORITY_MAX))
        assertEquals(listOf("max", "normal", "min"), set.map { it.id })
        // The hash set keeps a single entry because both infos share an id, even though their
        // priorities differ.
        assertEquals(1, hashSetOf(info("same", PRIORITY_MAX), info("same", PRIORITY_MIN)).size)

        val task = info("a", PRIORITY_NORMAL, arrayOf("b", "c"))
        assertEquals(setOf("b", "c"), task.depends)
        assertEquals(setOf("MAIN"), task.process)
    }
}
