package app.volume

/**
 * Sealed, so every subclass is declared beside it; each is private to its own file.
 */
sealed class Event {}
