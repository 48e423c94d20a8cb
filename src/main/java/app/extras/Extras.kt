/*
 * Defines a typed key-value container kept in a per-instance map; EmptyExtras answers null for
 * every key.
 */
package app.extras

sealed class Extras {

    private val extras : MutableMap<ExtraKey<*>, Any?> = mutableMapOf()

    abstract fun <T> get(key: ExtraKey<T>) : T?

    internal fun getExtras() = extras

    interface ExtraKey<T>

    object EmptyExtras : Extras() {
        override fun <T> get(key: ExtraKey<T>): T? {
            return null
        }
    }
}
