package converters

import astonishing.maxvolume.model.VolumeState

/**
 * Stores a VolumeState as its name; a missing state reads as NONE.
 */
class VolumeStateConverter {
    fun fromVolumeState(state: VolumeState?): String? = state?.name

    fun toVolumeState(name: String?): VolumeState = name?.let { VolumeState.valueOf(it) } ?: VolumeState.NONE
}
