/*
 * Creates the processor for one compilation. It reads the module name from the KSP options,
 * normalises it with formatModuleName, points L at the KSP logger, and passes the code generator,
 * logger and formatted name to AppInitSymbolProcessor.
 */
package me.dranebex.appinit.compiler

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider
import me.dranebex.appinit.compiler.Utils.MODULE_PARAM_NAME
import me.dranebex.appinit.compiler.Utils.NO_MODULE_NAME_TIPS_KOTLIN
import me.dranebex.appinit.compiler.Utils.formatModuleName

class AppInitSymbolProcessorProvider : SymbolProcessorProvider {

    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor {
        val moduleNameParam = environment.options[MODULE_PARAM_NAME]
        // A missing or empty option stops compilation before any processor exists.
        if (moduleNameParam.isNullOrEmpty()) {
            throw IllegalArgumentException(NO_MODULE_NAME_TIPS_KOTLIN)
        }
        val moduleName = formatModuleName(moduleNameParam)
        L.setLogger(environment.logger)
        L.info("[${this.javaClass.simpleName} create] now start to process module ${moduleName}.")
        return AppInitSymbolProcessor(environment.codeGenerator, environment.logger, moduleName)
    }
}
