/*
 * Ordered value bag: withValue appends and returns the same object for chaining, and findValue
 * returns the first value that is an instance of the class.
 */
package di.parameters

import kotlin.reflect.KClass

open class DefinitionParameters(private val _values: MutableList<Any> = mutableListOf()) {
	fun withValue(value: Any): DefinitionParameters = _values.add(value).let { this }

	open fun <T> findValue(clazz: KClass<*>): T? =
		_values.find(clazz::isInstance) as T?
	
	override fun toString() = "DefinitionParameters$_values"
}
