/*
 * Sample tasks that both generators turn into register entries.
 */
package me.dranebex.appinit.example

import me.dranebex.appinit.annotation.AppInitTask
import me.dranebex.appinit.api.IAppInitTask

@AppInitTask(id = "log", priority = AppInitTask.PRIORITY_MAX, process = [AppInitTask.PROCESS_MAIN])
class LogTask : IAppInitTask

/**
 * Priority 10 sorts after analytics, which keeps the default of 0.
 */
@AppInitTask(id = "network", background = true, priority = 10, dependencies = ["log"])
class NetworkTask : IAppInitTask

@AppInitTask(id = "analytics")
class AnalyticsTask : IAppInitTask
