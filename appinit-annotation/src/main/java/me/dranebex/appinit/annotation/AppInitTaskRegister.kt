/*
 * A contract for adding task infos into a set the caller supplies.
 */
package me.dranebex.appinit.annotation

interface AppInitTaskRegister {
    fun register(taskInfoList: MutableSet<AppInitTaskInfo>)
}
