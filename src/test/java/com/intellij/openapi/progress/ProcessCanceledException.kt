package com.intellij.openapi.progress

/** Stands for the IDE's cancellation exception, which app.util recognises by its name. */
open class ProcessCanceledException : RuntimeException()
