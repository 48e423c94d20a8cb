package astonishing.maxvolume.model

import androidx.annotation.Keep

@Keep
data class Volume(

    var streamType: Int = 0,

    var currentLevel: Int = 0,

    var volumeName: String = "",

    /**
     * The minimum **hardware** volume.
     */
    var minimumLevel: Int = 0,

    /**
     * The maximum **hardware** volume.
     */
    var maximumLevel: Int = 100,

    /**
     * [VolumeState]
     * None - No locking
     * Single - Value is locked
     * Range - Min/Max range is locked
     */
    var state: VolumeState = VolumeState.NONE,

    /**
     * The minimum volume of the range.
     */
    var rangeMin: Int = 0,

    /**
     * The maximum volume of the range.
     */
    var rangeMax: Int = 100,

    var priority: Int,

    /**
     * 1 when the volume has been marked as deleted.
     */
    var deletedStatus: Int = 0,

    var profileId: Int = 0,

    )
