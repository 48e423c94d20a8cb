package app.volume

/**
 * Sealed, so every subclass is declared beside it, in this package.
 */
sealed class Event {}
