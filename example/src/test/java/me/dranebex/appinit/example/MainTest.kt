/*
 * Checks that the KSP and kapt registers for the sample tasks yield the same sorted infos.
 */
package me.dranebex.appinit.example

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MainTest {
    @Test
    fun bothGeneratedRegistersAddEachTaskInPriorityOrder() {
        for (module in listOf("example_ksp", "example_kapt")) {
            val infos = register(module)
            // log has PRIORITY_MAX, analytics defaults to 0 and network is 10, so sorting by
            // ascending priority gives this order.
            assertEquals(listOf("log", "analytics", "network"), infos.map { it.id })
            val network = infos.last()
            assertTrue(network.background && network.task is NetworkTask)
            assertEquals(setOf("log"), network.depends)
            assertEquals(setOf("MAIN"), infos.first().process)
        }
    }
}
