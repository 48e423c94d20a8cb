package app.log

/**
 * Every message that reaches write is dropped, whatever its level.
 */
class ConsoleLogger : Logger(LogLevel.NONE) {
    override fun write(level: LogLevel, msg: String) {
        // Messages are discarded
    }
}
