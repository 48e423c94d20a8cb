package app.definitions

import eb.c_2
import eb.d_2
import ib.a_2
import java.util.HashMap
import java.util.HashSet

class DefinitionRegistry(val createdAtStart: Boolean = false) {
    val definitions: HashSet<d_2<*>> = HashSet()
    val factories: HashMap<String, c_2<*>> = HashMap()
    val scopes: HashSet<a_2> = HashSet()
    fun saveFactory(mapping: String, factory: c_2<*>, override: Boolean = false) {
        // An existing mapping is replaced only when override is true; otherwise registration fails
        // rather than keeping either factory.
        if (override || !factories.containsKey(mapping)) {
            factories[mapping] = factory
        } else {
            throwAlreadyDefined(factory, mapping)
        }
    }
}
