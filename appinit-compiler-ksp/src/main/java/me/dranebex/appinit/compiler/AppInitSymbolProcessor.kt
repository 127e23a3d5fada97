/*
 * Emits one task-register class per module from every class annotated with AppInitTask in the
 * current round. Each symbol must be a class declaration with the type named by
 * Utils.TASK_INTERFACE_NAME somewhere among its supertypes; otherwise the build fails. Each valid
 * symbol adds one statement to an overriding method. That statement puts an AppInitTaskInfo, built
 * from the annotation's fields and a new instance of the task class, into the caller's mutable
 * set. The finished class is written through the KSP code generator into Utils.PACKAGE_NAME.
 */
package me.dranebex.appinit.compiler

import com.google.devtools.ksp.getAllSuperTypes
import com.google.devtools.ksp.getAnnotationsByType
import com.google.devtools.ksp.processing.CodeGenerator
import com.google.devtools.ksp.processing.Dependencies
import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.KModifier
import com.squareup.kotlinpoet.ParameterSpec
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.TypeSpec
import com.squareup.kotlinpoet.asTypeName
import me.dranebex.appinit.annotation.AppInitTask
import me.dranebex.appinit.annotation.AppInitTaskInfo
import me.dranebex.appinit.annotation.AppInitTaskRegister

class AppInitSymbolProcessor(
    private val codeGenerator: CodeGenerator,
    private val logger: KSPLogger,
    private val moduleName: String
) : SymbolProcessor {

    override fun process(resolver: Resolver): List<KSAnnotated> {
        val symbols: List<KSAnnotated> = resolver.getSymbolsWithAnnotation(AppInitTask::class.java.name).toList()

        // Without this return, a round with no annotated symbols would still emit an empty
        // register class.
        if (symbols.isEmpty()) return emptyList()

        L.warn("$moduleName Found AppInitTasks, size is ${symbols.size}")

        val taskInfoListParam = ParameterSpec.builder(
            Utils.PARAM_NAME,
            ClassName("kotlin.collections", "MutableSet").parameterizedBy(AppInitTaskInfo::class.asTypeName())
        ).build()

        val methodBuilder = FunSpec
            .builder(Utils.METHOD_NAME)
            .addModifiers(KModifier.OVERRIDE)
            .addParameter(taskInfoListParam)

        for (symbol in symbols) {
            // An annotated function or property fails the whole compilation here instead of being
            // skipped.
            if (symbol !is KSClassDeclaration) {
                throw IllegalStateException("Type [$symbol] with annotation [${AppInitTask::class.java.name}] should be a class, interface and object.")
            }
            // getAllSuperTypes walks the full hierarchy, so the interface also counts when it is
            // inherited through a superclass or another interface; the match is by canonical name
            // only.
            val implAppTaskInterface = symbol.getAllSuperTypes()
                .firstOrNull { superType ->
                    superType.declaration.toClassName().canonicalName == Utils.TASK_INTERFACE_NAME
                }

            if (implAppTaskInterface != null) {
                val appTaskClz = symbol.toClassName()
                L.warn("[AppInitTask] Found appTask: ${appTaskClz.canonicalName}")

                // If the annotation cannot be read, the symbol passes the checks but adds no
                // statement.
                val anno = symbol.getAnnotationsByType(AppInitTask::class).firstOrNull()
                anno?.let {
                    // %S writes the id as a quoted string, %L inserts the flag, the number and the
                    // formatArray output verbatim, and %T imports the class; the trailing () means
                    // the generated code calls a no-argument constructor of each task.
                    methodBuilder.addStatement(
                        "%N.add(%T(%S, %L, %L, %L, %L, %T()))",
                        Utils.PARAM_NAME,
                        AppInitTaskInfo::class.java,
                        it.id,
                        it.background,
                        it.priority,
                        Utils.formatArray(it.process),
                        Utils.formatArray(it.dependencies),
                        appTaskClz
                    )
                }
            } else {
                throw IllegalStateException("Type [$symbol] with annotation [${AppInitTask::class.java.name}] should implement ${Utils.TASK_INTERFACE_NAME}.")
            }

        }

        // In this string "$$moduleName" yields a literal dollar sign followed by the module name,
        // so module "app" gives class AppInitTaskRegister$app.
        val registerTaskClz = TypeSpec.classBuilder("AppInitTaskRegister$$moduleName")
            .addKdoc(Utils.JAVADOC)
            .addSuperinterface(AppInitTaskRegister::class.java)
            .addFunction(methodBuilder.build())
            .build()

        val fileSpec = FileSpec.get(Utils.PACKAGE_NAME, registerTaskClz)

        // Dependencies.ALL_FILES ties the output to every source file instead of to the annotated
        // ones.
        val registerFile =
            codeGenerator.createNewFile(Dependencies.ALL_FILES, fileSpec.packageName, fileSpec.name)
        registerFile.write(fileSpec.toString().toByteArray())

        // Nothing is deferred, since every symbol is either handled or fails the build.
        return emptyList()
    }

}
