@file:JvmName("UtilsKt")

package me.dranebex.appinit.compiler

import com.google.devtools.ksp.symbol.KSDeclaration
import com.squareup.kotlinpoet.ClassName

fun KSDeclaration.toClassName(): ClassName = this.parentDeclaration?.toClassName()?.nestedClass(this.simpleName.asString())
    ?: ClassName(this.packageName.asString(), this.simpleName.asString())
