/*
 * Runs the KSP processor in-process over a Kotlin source written to a temp directory, then checks
 * the register file it generates. The helper builds a JVM config whose classpath holds the
 * annotation library and the Kotlin standard library. It then runs the provider and returns the
 * expected output path. The tests either search that file's text for each add call or assert on
 * the exception that execute throws.
 */
package me.dranebex.appinit.compiler

import com.google.devtools.ksp.impl.KotlinSymbolProcessing
import com.google.devtools.ksp.processing.KSPJvmConfig
import com.google.devtools.ksp.processing.KspGradleLogger
import me.dranebex.appinit.annotation.AppInitTask
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

class AppInitSymbolProcessorTest {
    @TempDir
    lateinit var dir: File

    private fun ksp(source: String, options: Map<String, String>): File {
        File(dir, "src/Tasks.kt").apply { parentFile.mkdirs() }.writeText(source)
        val config = KSPJvmConfig.Builder().apply {
            moduleName = "my-mod"
            sourceRoots = listOf(File(dir, "src"))
            // Each class maps to the jar or directory it was loaded from, which gives the
            // processor the annotation types and the standard library.
            libraries = listOf(AppInitTask::class.java, Unit::class.java)
                .map { File(it.protectionDomain.codeSource.location.toURI()) }
            processorOptions = options
            projectBaseDir = dir
            outputBaseDir = File(dir, "out")
            cachesDir = File(dir, "caches")
            classOutputDir = File(dir, "out/classes")
            kotlinOutputDir = File(dir, "out/kotlin")
            javaOutputDir = File(dir, "out/java")
            resourceOutputDir = File(dir, "out/resources")
            jvmTarget = "17"
            languageVersion = "2.3"
            apiVersion = "2.3"
        }.build()
        val logger = KspGradleLogger(KspGradleLogger.LOGGING_LEVEL_WARN)
        KotlinSymbolProcessing(config, listOf(AppInitSymbolProcessorProvider()), logger).execute()
        // The module option "my-mod" shows up in this file name as my_mod, so the hyphen is
        // replaced when the class name is built.
        return File(dir, "out/kotlin/${Utils.PACKAGE_NAME.replace('.', '/')}/AppInitTaskRegister\$my_mod.kt")
    }

    private val imports = "import me.dranebex.appinit.annotation.AppInitTask\nimport me.dranebex.appinit.api.IAppInitTask\n"

    @Test
    fun writesOneAddPerTaskWithTheAnnotationValues() {
        val generated = ksp(
            imports + """
            @AppInitTask(id = "net", background = true, priority = AppInitTask.PRIORITY_HIGH, process = ["MAIN"], dependencies = ["log"])
            class NetTask : IAppInitTask
            @AppInitTask(id = "log")
            class LogTask : IAppInitTask
            class Outer { @AppInitTask(id = "inner") class Inner : IAppInitTask }
            """, mapOf(Utils.MODULE_PARAM_NAME to "my-mod")
        ).readText()
        assertTrue(generated.contains("class `AppInitTaskRegister\$my_mod` : AppInitTaskRegister"), generated)
        // PRIORITY_HIGH is written out as the literal -1_000, not as the constant name.
        assertTrue(generated.contains("""add(AppInitTaskInfo("net", true, -1_000, arrayOf("MAIN"), arrayOf("log"), NetTask()))"""), generated)
        // LogTask sets only its id, so this line shows the defaults: not background, priority 0,
        // process ALL, and no dependencies.
        assertTrue(generated.contains("""add(AppInitTaskInfo("log", false, 0, arrayOf("ALL"), arrayOf(), LogTask()))"""), generated)
        // A nested class is created through its outer class name.
        assertTrue(generated.contains("Outer.Inner()"), generated)
    }

    @Test
    fun failsWithoutModuleNameOrWhenATaskLacksTheInterface() {
        val noModule = assertThrows<IllegalArgumentException> { ksp(imports + "@AppInitTask(id = \"a\") class A : IAppInitTask", mapOf()) }
        assertEquals(Utils.NO_MODULE_NAME_TIPS_KOTLIN, noModule.message)

        // A class that is annotated but does not implement IAppInitTask makes the run fail, and
        // the message names the type.
        val notATask = assertThrows<IllegalStateException> {
            ksp(imports + "@AppInitTask(id = \"b\") class Plain", mapOf(Utils.MODULE_PARAM_NAME to "my-mod"))
        }
        assertTrue(notATask.message!!.contains("Type [Plain]"), notATask.message)
    }
}
