/*
 * Function objects are singletons, so each accessor returns the same shared instance rather than
 * allocating a new lambda.
 */
package app.util

private object IdentityLambda : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = it
}

private val IDENTITY = IdentityLambda

private object TrueLambda : (Any?) -> Boolean {
    override fun invoke(nothing: Any?): Boolean = true
}

/**
 * One instance serves every T, because a function taking Any? is already a valid (T) -> Boolean,
 * with no cast needed.
 */
fun <T> truePredicate(): (T) -> Boolean = TRUE_PREDICATE

private val TRUE_PREDICATE = TrueLambda

private object NullLambda : (Any?) -> Nothing? {
    override fun invoke(nothing: Any?): Nothing? = null
}

private val NULL_FUNCTION = NullLambda

private object UnitLambda1 : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        // no-op
    }
}

private val UNIT_FUNCTION1 = UnitLambda1

private object UnitLambda2 : (Any?, Any?) -> Unit {
    override fun invoke(a: Any?, b: Any?) {
        // no-op
    }
}

private val UNIT_FUNCTION2 = UnitLambda2

private object UnitLambda3 : (Any?, Any?, Any?) -> Unit {
    override fun invoke(a: Any?, b: Any?, c: Any?) {
        // no-op
    }
}

private val UNIT_FUNCTION3 = UnitLambda3

/**
 * Returns the one shared no-op that accepts any three arguments.
 */
fun unitFunction3(): (Any?, Any?, Any?) -> Unit = UNIT_FUNCTION3
