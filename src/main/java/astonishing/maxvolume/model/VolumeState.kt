/*
 * Lock modes for a Volume: unlocked, one locked value, or a locked range.
 */
package astonishing.maxvolume.model

import androidx.annotation.Keep

@Keep
enum class VolumeState {
    NONE,
    SINGLE,
    RANGE
}
