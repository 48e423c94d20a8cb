package volumelock.vlocker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import astonishing.maxvolume.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android would, in its host Robolectric: the manifest's application
 * (FlavorApp), then the launcher activity through its lifecycle. Prints the main screen's volume
 * rows and writes a PNG of the screen. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The first start fills the table in the background; Room then hands the rows over.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount > 0) break
            Thread.sleep(50)
        }
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val group = row.findViewById<RadioGroup>(R.id.radioGroup)
            val bar = row.findViewById<SeekBar>(R.id.seekBar)
            println(String.format("%-14s %-10s %d/%d", row.findViewById<TextView>(R.id.volumeName).text,
                row.findViewById<RadioButton>(group.checkedRadioButtonId).text, bar.progress, bar.max))
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/main-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
    }
}
