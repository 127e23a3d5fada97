/*
 * Forwards compiler log messages to the annotation-processing Messager as NOTE, WARNING or ERROR
 * diagnostics. Each message is prefixed with Utils.TAG and ends with a newline. Every call does
 * nothing until setMessager receives a non-null Messager. The two-argument error overload also
 * appends the throwable's stack trace.
 */
package me.dranebex.appinit.compiler

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import javax.annotation.processing.Messager
import javax.tools.Diagnostic

object L {
    /**
     * Shared global state, set by the processor's init and read by every logging call.
     */
    var sMessenger: Messager? = null

    fun setMessager(messager: Messager?) {
        sMessenger = messager
    }

    fun info(msg: String) {
        if (sMessenger != null) {
            sMessenger!!.printMessage(Diagnostic.Kind.NOTE, Utils.TAG + msg + '\n')
        }
    }

    fun warn(msg: String) {
        if (sMessenger != null) {
            sMessenger!!.printMessage(Diagnostic.Kind.WARNING, Utils.TAG + msg + '\n')
        }
    }

    fun error(msg: String) {
        if (sMessenger != null) {
            sMessenger!!.printMessage(Diagnostic.Kind.ERROR, Utils.TAG + msg + '\n')
        }
    }

    fun error(msg: String, tr: Throwable) {
        if (sMessenger != null) {
            sMessenger!!.printMessage(Diagnostic.Kind.ERROR, Utils.TAG + msg + '\n' + getStackTraceString(tr) + '\n')
        }
    }

    /**
     * Walks the whole cause chain first. If any cause is an UnknownHostException, it returns "",
     * so only the message line is logged.
     */
    private fun getStackTraceString(tr: Throwable?): String {
        if (tr == null) {
            return ""
        }

        // Skip the stack trace when any cause is an UnknownHostException.
        var t = tr
        while (t != null) {
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        // Flushing pushes buffered output into the StringWriter before toString reads it.
        pw.flush()
        return sw.toString()
    }
}
