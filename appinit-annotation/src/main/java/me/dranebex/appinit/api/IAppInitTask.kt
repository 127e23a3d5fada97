/*
 * Marker interface a task class must implement to enter a generated register.
 */
package me.dranebex.appinit.api

import me.dranebex.appinit.annotation.ITask

interface IAppInitTask : ITask
