/*
 * Runs the Java annotation processor through the system compiler and reads the generated register.
 * The Java source holds one valid task and one annotated class that lacks IAppInitTask. Unlike the
 * KSP processor, this one skips the invalid class instead of failing.
 */
package me.dranebex.appinit.compiler

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.tools.ToolProvider

class AppInitTaskProcessorTest {
    @TempDir
    lateinit var dir: File

    private fun javac(vararg options: String): File {
        val source = File(dir, "Tasks.java")
        source.writeText(
            """
            import me.dranebex.appinit.annotation.AppInitTask;
            import me.dranebex.appinit.api.IAppInitTask;
            @AppInitTask(id = "net", background = true, priority = -1000, process = {"MAIN"}, dependencies = {"log"})
            class NetTask implements IAppInitTask {}
            @AppInitTask(id = "plain")
            class Plain {}
            """
        )
        val compiler = ToolProvider.getSystemJavaCompiler()
        // -proc:only runs the processors without compiling classes, and -s sends generated files
        // into the temp directory. The test classpath supplies the annotation and processor
        // classes, and extra options such as -A flags go last.
        val args = listOf("-proc:only", "-processor", AppInitTaskProcessor::class.java.name, "-s", dir.path,
            "-cp", System.getProperty("java.class.path"), *options)
        compiler.getTask(null, null, null, args, null, compiler.getStandardFileManager(null, null, null)
            .getJavaFileObjects(source)).call()
        return File(dir, "${Utils.PACKAGE_NAME.replace('.', '/')}/AppInitTaskRegister\$my_mod.kt")
    }

    @Test
    fun writesAnAddForEachTaskThatImplementsTheInterface() {
        val generated = javac("-A${Utils.MODULE_PARAM_NAME}=my-mod").readText()
        assertTrue(generated.contains("class `AppInitTaskRegister\$my_mod` : AppInitTaskRegister"), generated)
        assertTrue(generated.contains("""add(AppInitTaskInfo("net", true, -1_000, arrayOf("MAIN"), arrayOf("log"), NetTask()))"""), generated)
        assertFalse(generated.contains("Plain"), generated)
    }

    @Test
    fun failsWithoutModuleName() {
        // The processor's IllegalArgumentException reaches the test wrapped in a RuntimeException
        // thrown by call(), so the test checks the cause.
        val error = assertThrows<RuntimeException> { javac() }
        assertTrue(error.cause is IllegalArgumentException, error.toString())
        assertEquals(Utils.NO_MODULE_NAME_TIPS_KOTLIN, error.cause!!.message)
    }
}
