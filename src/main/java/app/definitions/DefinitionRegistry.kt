/*
 * Holds Koin instance factories keyed by a mapping string, plus sets of single-instance
 * definitions and scope qualifiers. saveFactory stores a factory only if the key is new or
 * override is true; otherwise it throws.
 */
package app.definitions

import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.qualifier.Qualifier
import java.util.HashMap
import java.util.HashSet

class DefinitionRegistry(val createdAtStart: Boolean = false) {
    val definitions: HashSet<SingleInstanceFactory<*>> = HashSet()
    val factories: HashMap<String, InstanceFactory<*>> = HashMap()
    val scopes: HashSet<Qualifier> = HashSet()
    fun saveFactory(mapping: String, factory: InstanceFactory<*>, override: Boolean = false) {
        if (override || !factories.containsKey(mapping)) {
            factories[mapping] = factory
        } else {
            throwAlreadyDefined(factory, mapping)
        }
    }
}
