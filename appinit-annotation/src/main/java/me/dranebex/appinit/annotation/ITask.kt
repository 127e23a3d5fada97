/*
 * A marker interface with no members, held by AppInitTaskInfo as its task.
 */
package me.dranebex.appinit.annotation

interface ITask
