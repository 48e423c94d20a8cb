/*
 * Drives ProtectedSeekBar and ProtectedRangeSeekBar with synthetic touch events and records every
 * listener callback in heard as text. Each test compares that sequence. A bar is laid out 1000 px
 * wide, and drag converts each value to an x position on its track.
 */
package volumelock.vlocker

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import astonishing.maxvolume.view.ProtectedRangeSeekBar
import astonishing.maxvolume.view.ProtectedSeekBar
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import kotlin.math.roundToInt

/** The two protected bars, dragged by touch as a user would. */
@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {
    private val heard = mutableListOf<String>()

    /**
     * Stops Koin after each test, because Koin refuses to start while a context is already
     * running.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun aDragReachesTheCallersListener() {
        val seek = seekBar()
        seek.drag(2, 4, 6)
        // Only the final value reaches the listener, and only after stop; the moves through 2 and
        // 4 produce no progress calls.
        assertEquals(listOf("start", "stop", "6 true"), heard)
        assertEquals(6, seek.progress)

        heard.clear()
        rangeBar().drag(2f, 5f)
        // The range bar instead reports each position while tracking, starting from the touch down
        // on the left thumb at 2.
        assertEquals(listOf("start left", "2-8 true", "5-8 true", "stop left"), heard)
    }

    @Test
    fun aSeekBarHoldsItsMinimumAndReportsOnlyANewFinalValue() {
        val seek = seekBar()
        seek.drag(0)
        assertEquals(listOf("start", "stop", "0 true"), heard)

        heard.clear()
        seek.minValue = 5
        seek.drag(2)
        assertEquals(5, seek.progress)
        seek.drag(3)
        seek.progress = 8
        // With minValue 5, a drag to 2 ends at 5 and is reported. A drag to 3 also ends at 5 and
        // reports no value, and setting progress from code reports nothing.
        assertEquals(listOf("start", "stop", "5 true", "start", "stop"), heard)
    }

    @Test
    fun aRangeBarForwardsOnlyUserChangesWithTheLeftThumbHeldAtTheMinimum() {
        val range = rangeBar()
        range.minValue = 3
        range.setProgress(1f, 6f)
        range.setProgress(2f, 8f)
        // Changes made in code reach no listener, even one that places the left thumb below
        // minValue.
        assertEquals(emptyList<String>(), heard)

        range.drag(2f, 1f)
        // The right thumb stops at the left one, which went back to the minimum.
        range.drag(8f, 2f)
        // The touch down already reports the left thumb at 3, because the minimum pushes it up
        // from 2, and the move to 1 holds it there.
        assertEquals(listOf("start left", "3-8 true", "3-8 true", "stop left",
            "start right", "3-8 true", "3-3 true", "stop right"), heard)
    }

    private fun seekBar() = ProtectedSeekBar(app, null).apply {
        max = 10
        layout(0, 0, 1000, 100)
        setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar?) { heard += "start" }
            override fun onStopTrackingTouch(bar: SeekBar?) { heard += "stop" }
            override fun onProgressChanged(bar: SeekBar?, value: Int, fromUser: Boolean) { heard += "$value $fromUser" }
        })
    }

    private fun rangeBar() = ProtectedRangeSeekBar(app, null).apply {
        setRange(0f, 10f)
        setProgress(2f, 8f)
        layout(0, 0, 1000, 100)
        setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                heard += "start " + if (isLeft) "left" else "right"
            }
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                heard += "stop " + if (isLeft) "left" else "right"
            }
            override fun onRangeChanged(view: RangeSeekBar?, left: Float, right: Float, isFromUser: Boolean) {
                heard += "${left.roundToInt()}-${right.roundToInt()} $isFromUser"
            }
        })
    }

    /** Touches down at the first value, moves through the others and lifts at the last. */
    private fun SeekBar.drag(vararg values: Int) =
        touch(values.map { paddingLeft + (width - paddingLeft - paddingRight) * it / max.toFloat() })

    /** The same on the range bar, whose track runs 12 dp in from each side over 0..10. */
    private fun RangeSeekBar.drag(vararg values: Float) {
        val inset = 12 * resources.displayMetrics.density
        // At density 1, for example, the inset is 12 px and value 5 lands at 12 + 976 * 5 / 10 =
        // 500.
        touch(values.map { inset + (width - 2 * inset) * it / 10 })
    }

    private fun View.touch(xs: List<Float>) {
        val time = SystemClock.uptimeMillis()
        // Each event uses one timestamp for its down time and event time, and the bar's vertical
        // centre, so every touch lands on the track; each event is recycled once dispatched.
        fun send(action: Int, x: Float) = MotionEvent.obtain(time, time, action, x, height / 2f, 0).let {
            dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN, xs.first())
        xs.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, xs.last())
    }
}
