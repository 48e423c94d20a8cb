package app.log

/**
 * Ordered by severity; NONE is above all, so a logger at NONE writes nothing.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    ERROR,
    NONE
}
