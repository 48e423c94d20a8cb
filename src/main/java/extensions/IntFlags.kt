package extensions

/**
 * Bit-flag test: `FLAG in flags` is true when every bit of FLAG is set in flags.
 */
operator fun Int.contains(flag: Int): Boolean = (this and flag) == flag
