/*
 * Runtime-retained class annotation that marks an init task with an id, a background-thread flag,
 * a priority, the target process names and the ids it depends on.
 */
package me.dranebex.appinit.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AppInitTask(
    val id: String = "", // 建议用类名
    val background: Boolean = false, // 是否必须是子线程执行
    val priority: Int = PRIORITY_NORMAL, // 优先级 默认0
    val process: Array<String> = [PROCESS_ALL],
    val dependencies: Array<String> = []
) {
    // priority and process values
    companion object {
        /**
         * A smaller number runs earlier, because AppInitTaskInfo sorts priorities in ascending
         * order, so MAX is the lowest Int value.
         */
        const val PRIORITY_MAX = Int.MIN_VALUE
        const val PRIORITY_HIGH = -1000
        const val PRIORITY_NORMAL = 0
        const val PRIORITY_LOW = 1000
        const val PRIORITY_MIN = Int.MAX_VALUE

        const val PROCESS_MAIN = "MAIN"
        const val PROCESS_NOT_MAIN = "NOT_MAIN"
        const val PROCESS_ALL = "ALL"
    }
}
