/*
 * Loads each generated register by module name via reflection and prints its task infos sorted.
 */
package me.dranebex.appinit.example

import me.dranebex.appinit.annotation.AppInitTaskInfo
import me.dranebex.appinit.annotation.AppInitTaskRegister

fun register(module: String): List<AppInitTaskInfo> {
    val register = Class.forName("me.dranebex.appinit.apt.taskregister.AppInitTaskRegister\$$module")
        .getDeclaredConstructor().newInstance() as AppInitTaskRegister
    val taskInfoList = mutableSetOf<AppInitTaskInfo>()
    register.register(taskInfoList)
    // The set drops infos with equal ids, and sorted() then orders the rest by priority.
    return taskInfoList.sorted()
}

fun main() {
    for (module in listOf("example_ksp", "example_kapt")) {
        println(module)
        register(module).forEach { println("  $it") }
    }
}
