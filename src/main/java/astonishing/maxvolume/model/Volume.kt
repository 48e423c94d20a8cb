package astonishing.maxvolume.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "vc_table")
data class Volume(

    @PrimaryKey
    @ColumnInfo(name = "id")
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

    @ColumnInfo(name = "Priority")
    var priority: Int,

    /**
     * 1 when the volume has been marked as deleted.
     */
    var deletedStatus: Int = 0,

    @ColumnInfo(name = "profile")
    var profileId: Int = 0,

    )
