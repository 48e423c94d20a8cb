/*
 * Base logger whose debug, info and error route through log, which calls the subclass's write only
 * when the level is at or above minLevel, fixed at construction.
 */
package app.log

abstract class Logger(
    level: LogLevel
) {
    private var minLevel = level
    abstract fun write(level: LogLevel, msg: String)
    private fun isLevelEnabled(level: LogLevel): Boolean {
        return minLevel <= level
    }

    private fun log(lvl: LogLevel, msg: String) {
        if (isLevelEnabled(lvl)) {
            write(lvl, msg)
        }
    }

    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }

    fun error(msg: String) {
        log(LogLevel.ERROR, msg)
    }

    fun info(msg: String) {
        log(LogLevel.INFO, msg)
    }

    fun isLoggable(lvl: LogLevel): Boolean {
        return minLevel <= lvl
    }

    /**
     * msg is evaluated only when lvl passes, so filtered messages are never built.
     */
    fun logLazy(lvl: LogLevel, msg: () -> String) {
        if (isLoggable(lvl)) {
            log(lvl, msg())
        }
    }
}
