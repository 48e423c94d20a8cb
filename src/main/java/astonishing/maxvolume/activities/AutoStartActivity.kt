/*
 * Shows a screen whose OK button launches an Intent handed in by the caller under
 * "KEY_PERMISSION_INTENT" and then closes. The companion's launchIntentSafely clears the auto-boot
 * flag in SharedPrefs before trying anything, so the flag ends up false whether or not the launch
 * works. If that launch throws, the error is logged and the general settings screen is opened
 * instead.
 */
package astonishing.maxvolume.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import logging.Logger
import astonishing.maxvolume.prefs.SharedPrefs
import volumelock.vlocker.R

class AutoStartActivity : BaseActivity() {
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.auto_start_layout)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    val intent = getIntent()
    val extraIntent = intent.getParcelableExtra<Intent>("KEY_PERMISSION_INTENT")
    val okButton = findViewById<Button>(R.id.okButton)
    okButton.setOnClickListener { view -> launchIntentSafely(this, extraIntent, view) }
  }

  override fun onOptionsItemSelected(item : MenuItem) : Boolean {
    // The up arrow enabled in onCreate only finishes this screen and does not navigate to a parent
    // activity.
    return if (item.itemId == android.R.id.home) {
      finish()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  companion object {
    private fun launchIntentSafely(activity : AutoStartActivity, intent : Intent?,
                                   view : View) {
      SharedPrefs.setCanShowAutoBootActivity(false)
      val success : Boolean = try {
        activity.startActivity(intent)
        true
      } catch (e : Exception) {
        val info = "Error " + Log.getStackTraceString(e)
        try {
          Logger.log("runSafe", info, null)
        } catch (ignored : Exception) {
          // logging failures are ignored
        } catch (ignored : Error) {
          // logging failures are ignored
        }
        false
      }
      if (!success) {
        // fall back to the general settings screen
        try {
          val intent = Intent(Settings.ACTION_SETTINGS)
          activity.startActivity(intent, null)
        } catch (e : Exception) {
          val info = "Error " + Log.getStackTraceString(e)
          try {
            Logger.log("runSafe", info, null)
          } catch (ignored : Exception) {
            // logging failures are ignored
          } catch (ignored : Error) {
            // logging failures are ignored
          }
        }
      }
      // Reached on every path, including when both launches failed, so the screen never stays open
      // after OK is tapped.
      activity.finish()
    }
  }
}
