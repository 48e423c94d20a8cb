/*
 * Callbacks a volume row uses to report renames, deletions, mode changes and level or range edits.
 */
package app.volume.ui

import astonishing.maxvolume.model.Volume

interface VolumeListener {
	fun onRangeChanged(
		streamType: Int, volume: Volume, rangeMin: Int,
		rangeMax: Int)
	
	fun onRename(volume: Volume)
	fun onLevelChanged(streamType: Int, value: Int)
	fun onDelete(volume: Volume)
	fun onStateChanged(volume: Volume)
}
