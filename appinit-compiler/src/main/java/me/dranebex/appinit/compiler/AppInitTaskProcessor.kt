/*
 * Generates, for one module per compilation, a registry class that lists its startup tasks. init
 * must run first: it reads the required module-name option and connects L to the compiler's
 * Messager. Each call to process collects the classes annotated with AppInitTask and keeps only
 * the subtypes of the type named by Utils.TASK_INTERFACE_NAME. For each kept class it adds one
 * statement to an overriding function that takes a MutableSet<AppInitTaskInfo>. It then writes a
 * class named AppInitTaskRegister$<module> that implements AppInitTaskRegister and holds that
 * function.
 */
package me.dranebex.appinit.compiler

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.KModifier
import com.squareup.kotlinpoet.ParameterSpec
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.TypeSpec
import com.squareup.kotlinpoet.asClassName
import com.squareup.kotlinpoet.asTypeName
import me.dranebex.appinit.annotation.AppInitTask
import me.dranebex.appinit.annotation.AppInitTaskInfo
import me.dranebex.appinit.annotation.AppInitTaskRegister
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.Filer
import javax.annotation.processing.ProcessingEnvironment
import javax.annotation.processing.RoundEnvironment
import javax.lang.model.SourceVersion
import javax.lang.model.element.Element
import javax.lang.model.element.TypeElement
import javax.lang.model.util.Elements
import javax.lang.model.util.Types

class AppInitTaskProcessor : AbstractProcessor() {
    private lateinit var mFiler: Filer
    private lateinit var mElementUtils: Elements
    private lateinit var mTypeUtils: Types
    /**
     * Formatted once in init and used as the suffix of the generated file and class name, so each
     * module gets its own register class.
     */
    private lateinit var moduleName: String

    override fun init(processingEnv: ProcessingEnvironment) {
        super.init(processingEnv)
        mFiler = processingEnv.filer
        mElementUtils = processingEnv.elementUtils
        mTypeUtils = processingEnv.typeUtils
        // L drops every message until it has a Messager, so this must run before the first log
        // call.
        L.setMessager(processingEnv.messager)
        moduleName = processingEnv.options[Utils.MODULE_PARAM_NAME] ?: ""
        // A missing option becomes "", which require rejects with an IllegalArgumentException, and
        // processing stops.
        require(moduleName.isNotEmpty()) {
            Utils.NO_MODULE_NAME_TIPS_KOTLIN
        }
        moduleName = Utils.formatModuleName(moduleName)
        L.info("[${javaClass.simpleName} init] Start to deal module $moduleName")
    }

    override fun getSupportedAnnotationTypes(): MutableSet<String> {
        val supportAnnotationTypes = linkedSetOf<String>()
        supportAnnotationTypes.add(AppInitTask::class.java.canonicalName)
        return supportAnnotationTypes
    }

    override fun getSupportedSourceVersion(): SourceVersion {
        return SourceVersion.latestSupported()
    }

    override fun process(annotations: MutableSet<out TypeElement>, roundEnv: RoundEnvironment): Boolean {
        L.info("[${javaClass.simpleName}] process annotations=${annotations}, roundEnv=${roundEnv}")
        val taskElements: Set<Element>? = roundEnv.getElementsAnnotatedWith(AppInitTask::class.java)
        // Returning false here leaves the annotation unclaimed for this round, and no file is
        // written.
        if (taskElements.isNullOrEmpty()) {
            L.info("[${javaClass.simpleName} process] taskElements is empty.")
            return false
        }

        L.info("[${javaClass.simpleName}] Found tasks, size is " + taskElements.size)
        val taskType = mElementUtils.getTypeElement(Utils.TASK_INTERFACE_NAME)
        val taskInfoListTypeName = ClassName("kotlin.collections", "MutableSet").parameterizedBy(AppInitTaskInfo::class.asTypeName())
        val paramSpec = ParameterSpec.builder(Utils.PARAM_NAME, taskInfoListTypeName).build()
        val functionBuilder = FunSpec.builder(Utils.METHOD_NAME).addModifiers(KModifier.OVERRIDE).addParameter(paramSpec)
        taskElements.forEach { ele ->
            val typeMirror = ele.asType()
            val task = ele.getAnnotation(AppInitTask::class.java)
            // Annotated elements that are not task subtypes are skipped without any warning.
            if (mTypeUtils.isSubtype(typeMirror, taskType.asType())) {
                L.info("[${javaClass.simpleName}] Found task: $typeMirror")
                val taskCn = (ele as TypeElement).asClassName()
                // %S writes the id as a quoted string, %L writes the values as they are, and %T())
                // emits a call to the task's no-argument constructor. For example, id "net" with
                // background true and priority 2 gives param.add(AppInitTaskInfo("net", true, 2,
                // <process>, <deps>, NetTask())).
                functionBuilder.addStatement("%N.add(%T(%S, %L, %L, %L, %L, %T()))",
                    Utils.PARAM_NAME,
                    AppInitTaskInfo::class.java,
                    task.id,
                    task.background,
                    task.priority,
                    Utils.formatArray(task.process),
                    Utils.formatArray(task.dependencies),
                    taskCn
                )
            }
        }
        // This file is written even when no element passed the subtype check. In that case the
        // function body is empty.
        FileSpec.builder(Utils.PACKAGE_NAME, "AppInitTaskRegister\$" + moduleName)
            .addType(
                TypeSpec.classBuilder("AppInitTaskRegister\$" + moduleName)
                    .addKdoc(Utils.JAVADOC)
                    .addSuperinterface(AppInitTaskRegister::class.java)
                    .addFunction(functionBuilder.build())
                    .build()
            ).build().writeTo(mFiler)
        // Returning true claims AppInitTask, so other processors are not offered it.
        return true
    }

}
