/*
 * Copies another Extras' entries when built, then stores and reads values by typed key with an
 * unchecked cast.
 */
package app.extras

class MutableExtras(initialExtras: Extras) : Extras() {

    init {
        getExtras().putAll(initialExtras.getExtras())
    }

    override fun <T> get(key: ExtraKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return getExtras()[key] as T?
    }

    fun <T> put(key: ExtraKey<T>, value: T) {
        getExtras()[key] = value
    }
}
