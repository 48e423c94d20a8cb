package app.definitions

import eb.c_2
import org.koin.core.error.DefinitionOverrideException

/**
 * Always throws, so a caller never continues past a duplicate mapping.
 */
fun throwAlreadyDefined(factory: c_2<*>, mapping: String) {
    val key = factory.c()
    throw DefinitionOverrideException("Already existing definition for $key at $mapping")
}
