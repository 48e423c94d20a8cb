/*
 * Throws Koin's DefinitionOverrideException naming the factory's bean definition and mapping key;
 * it never returns normally.
 */
package app.definitions

import org.koin.core.instance.InstanceFactory
import org.koin.core.error.DefinitionOverrideException

fun throwAlreadyDefined(factory: InstanceFactory<*>, mapping: String) {
    val key = factory.beanDefinition
    throw DefinitionOverrideException("Already existing definition for $key at $mapping")
}
