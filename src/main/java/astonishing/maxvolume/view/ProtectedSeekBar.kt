/*
 * Seek bar that keeps progress at or above minValue and reports it to the caller's listener only
 * when a drag ends. The internal listener clamps and records each change, and onStopTrackingTouch
 * passes on the last value if it differs from the one reported before.
 */
package astonishing.maxvolume.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class ProtectedSeekBar(context: Context, attr: AttributeSet?): SeekBar(context, attr) {

    var minValue = 0

    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        externalListener = listener
    }

    private var externalListener: OnSeekBarChangeListener? = null
    private var currentProgress = 0
    /**
     * Starts at -1, below any progress value, so the first completed drag is always reported.
     */
    private var reportedProgress = -1

    //region internal listener
    private val internalListener = object : OnSeekBarChangeListener {
        private var isTracking: Boolean = false

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isTracking = true
            externalListener?.onStartTrackingTouch(seekBar)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            externalListener?.onStopTrackingTouch(seekBar)
            if (isTracking && currentProgress != reportedProgress) {
                externalListener?.onProgressChanged(this@ProtectedSeekBar, currentProgress, true)
                reportedProgress = currentProgress
            }
            isTracking = false
        }

        override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
            var progress = value

            if (progress < minValue) {
                progress = minValue
                // For example, with minValue 3, a drag to 1 sets the bar back to 3, and 3 is
                // recorded.
                setProgress(progress)
            }

            currentProgress = progress
        }
    }
    //endregion

    init {
        // This calls the base setter directly, because the overridden one only stores the caller's
        // listener.
        super.setOnSeekBarChangeListener(internalListener)
    }
}
