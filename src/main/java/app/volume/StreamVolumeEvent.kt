package app.volume

/**
 * Asks VolumeManager's event queue to set a stream to a level.
 */
class StreamVolumeEvent(val streamType: Int, val level: Int, val showUi: Boolean) : Event()
