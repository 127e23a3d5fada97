/*
 * Holds the KSP logger in a nullable field and forwards messages to it, prefixed with TAG and
 * ending in a newline. Until setLogger runs, every call does nothing.
 */
package me.dranebex.appinit.compiler

import com.google.devtools.ksp.processing.KSPLogger
import me.dranebex.appinit.compiler.Utils.TAG
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

object L {
    private var sLogger: KSPLogger? = null

    fun setLogger(logger: KSPLogger?) {
        sLogger = logger
    }

    fun info(msg: String) {
        sLogger?.info(TAG + msg + '\n')
    }

    fun warn(msg: String) {
        sLogger?.warn(TAG + msg + '\n')
    }

    fun error(msg: String) {
        sLogger?.error(TAG + msg + '\n')
    }

    fun error(msg: String, tr: Throwable) {
        sLogger?.error(TAG + msg + '\n' + getStackTraceString(tr) + '\n')
        // The message and trace go out as text first, and then the throwable itself is reported
        // through KSP.
        sLogger?.exception(tr)
    }

    /**
     * Returns empty text for null, or when any cause in the chain is an UnknownHostException;
     * otherwise it returns the printed trace.
     */
    private fun getStackTraceString(tr: Throwable?): String {
        if (tr == null) return ""

        // No stack trace when an UnknownHostException is in the cause chain.
        var t: Throwable? = tr
        while (t != null) {
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
