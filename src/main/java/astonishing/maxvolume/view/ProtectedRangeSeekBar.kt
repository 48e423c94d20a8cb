/*
 * Range seek bar whose left thumb the user cannot drag below minValue. It registers its own
 * listener with the base class and forwards events to the caller's listener, raising user-dragged
 * left values to minValue first.
 */
package astonishing.maxvolume.view

import android.content.Context
import android.util.AttributeSet
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

class ProtectedRangeSeekBar(context: Context, attr: AttributeSet?) :
    RangeSeekBar(context, attr) {

    var minValue = 0

    override fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        // The caller's listener is stored here and reached only through internalListener, so
        // values can be clamped before the caller sees them.
        super.setOnRangeChangedListener(internalListener)
        rangeChangedListener = listener
    }

    private var rangeChangedListener: OnRangeChangedListener? = null

    private val internalListener = object : OnRangeChangedListener {
        override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            rangeChangedListener?.onStartTrackingTouch(view, isLeft)
        }

        override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            rangeChangedListener?.onStopTrackingTouch(view, isLeft)
        }

        override fun onRangeChanged(
            view: RangeSeekBar?,
            leftValue: Float,
            rightValue: Float,
            isFromUser: Boolean
        ) {
            // Changes not made by the user are never forwarded. For example, with minValue 20 and
            // a drag to 12..80, the bar is reset to 20..80 and the caller receives 20 and 80.
            if (isFromUser) {
                if (leftValue < minValue) {
                    setProgress(minValue.toFloat(), rightValue)
                    rangeChangedListener?.onRangeChanged(view, minValue.toFloat(), rightValue, isFromUser)
                } else {
                    rangeChangedListener?.onRangeChanged(view, leftValue, rightValue, isFromUser)
                }
            }
        }
    }
}
