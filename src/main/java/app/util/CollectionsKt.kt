/*
 * Collection helpers: a null-skipping add, list compaction, index maps, and hash containers
 * presized through initialCapacity.
 */
package app.util

fun <T : Any> MutableCollection<in T>.addIfNotNull(element: T?) {
    if (element != null) {
        add(element)
    }
}

// Hash table capacity for the expected number of elements
private fun initialCapacity(capacity: Int): Int {
    // Adding a third plus one lets the default 0.75 load factor hold the elements without a
    // resize: 6 gives 9, and anything below 3 gives 3.
    return if (capacity < 3) 3
    else capacity + capacity / 3 + 1
}
fun <T> ArrayList<T>.optimizeList(): List<T> {
    // Empty and single-element results are new immutable lists; larger ones trim spare capacity
    // and return this same list.
    return when (size) {
        0    -> emptyList()
        1    -> listOf(first())
        else -> {
            trimToSize()
            this
        }
    }
}
fun <K> Iterable<K>.associateWithIndex(): Map<K, Int> {
    var index = 0
    val result = LinkedHashMap<K, Int>()
    for (key in this) {
        // A repeated key keeps its first position but its last index: [a, b, a] gives {a=2, b=1}.
        result[key] = index
        index++
    }
    return result
}
fun <K, V> newHashMapWithExpectedSize(expectedSize: Int): HashMap<K, V> {
    return HashMap<K, V>(initialCapacity(expectedSize))
}
fun <E> newHashSetWithExpectedSize(expectedSize: Int): HashSet<E> {
    return HashSet<E>(initialCapacity(expectedSize))
}
fun <E> newLinkedHashSetWithExpectedSize(expectedSize: Int): LinkedHashSet<E> {
    return LinkedHashSet<E>(initialCapacity(expectedSize))
}
