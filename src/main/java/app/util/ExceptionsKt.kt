/*
 * Checks each superclass's canonical name against ProcessCanceledException, so subclasses match
 * too; rethrowUnchecked throws its argument.
 */
package app.util

fun Throwable.isProcessCanceledException(): Boolean =
    generateSequence(
        seed = javaClass as? Class<*>,
        nextFunction = Class<*>::getSuperclass
    ).any {
        it.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException"
    }

fun rethrowUnchecked(e: Throwable): RuntimeException {
    throw e
}
