/*
 * Hosts a four-digit PIN screen from the PFLockScreen library in create or authenticate mode,
 * chosen by the "ConfigMode" extra that start puts on the launch intent. In create mode the
 * entered code is returned to the caller under "PIN_PASSWORD_PASS". In authenticate mode the
 * fragment is given the stored encoded PIN from SharedPrefs. Each listener sets an activity result
 * carrying a "ConfigMode" extra before finishing, so the caller's onActivityResult can tell which
 * flow answered.
 */
package astonishing.maxvolume.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import astonishing.maxvolume.prefs.SharedPrefs
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration
import volumelock.vlocker.R

class PinActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.pin_layout)
    // The config and listeners are set on every creation. After recreation they go to the
    // restored fragment, which has lost them.
    val lockScreenConfig = buildLockScreenConfig()
    // The nullable cast yields null on first creation, when the container holds no fragment yet,
    // instead of throwing.
    val restored = supportFragmentManager.findFragmentById(R.id.fragContainer) as PFLockScreenFragment?
    run {
      val fragment = restored ?: PFLockScreenFragment()
      fragment.setConfiguration(lockScreenConfig)
      when (lockScreenConfig.mode) {
        PFFLockScreenConfiguration.MODE_CREATE -> fragment.setCodeCreateListener { password ->
          val data = Intent()
          data.putExtra("PIN_PASSWORD_PASS", password)
          data.putExtra("ConfigMode", intent.getIntExtra("ConfigMode", 0))
          setResult(Activity.RESULT_OK, data)
          finish()
        }

        PFFLockScreenConfiguration.MODE_AUTH -> {
          // Authenticate mode needs the saved encoded PIN so the fragment has something to check
          // entered codes against.
          fragment.setEncodedPinCode(SharedPrefs.getPinPassword())
          fragment.setLoginListener(object : PFLockScreenFragment.OnPFLockScreenLoginListener {
            override fun onCodeInputSuccessful() {
              val data = Intent()
              data.putExtra("ConfigMode", intent.getIntExtra("ConfigMode", 0))
              setResult(Activity.RESULT_OK, data)
              finish()
            }

            override fun onPinLoginFailed() {
              Toast.makeText(applicationContext, R.string.invalid_pin_code, Toast.LENGTH_SHORT).show()
              // A wrong PIN ends the screen at once rather than leaving the user on it to retry.
              setResult(Activity.RESULT_CANCELED, createCancelIntent())
              finish()
            }

            override fun onFingerprintSuccessful() {
              setResult(Activity.RESULT_OK, createCancelIntent())
              finish()
            }

            override fun onFingerprintLoginFailed() {
              setResult(Activity.RESULT_CANCELED, createCancelIntent())
              finish()
            }
          })
        }
        else -> {}
      }
      // Only a new fragment is committed; a restored one is already in the container and has just
      // been reconfigured above.
      if (restored == null) {
        supportFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commit()
      }
    }
  }

  private fun buildLockScreenConfig() : PFFLockScreenConfiguration {
    val builder = PFFLockScreenConfiguration.Builder(this)
    builder.setTitle(getString(R.string.enter_pin_code))
    builder.setUseFingerprint(false)
    builder.setAutoShowFingerprint(false)
    builder.setClearCodeOnError(true)
    builder.setCodeLength(4)
    builder.setLeftButton(getString(R.string.cancel_pf)) { view -> onCancelClicked(this, view) }
    // The mode falls back to 0 when the extra is missing; the when in onCreate then takes
    // whichever branch matches that value, or does nothing.
    builder.setMode(intent.getIntExtra("ConfigMode", 0))
    return builder.build()
  }

  /**
   * Back reports cancellation with the same cancel intent used for failed logins.
   */
  override fun onBackPressed() {
    setResult(Activity.RESULT_CANCELED,
              createCancelIntent())
    finish()
  }

  private fun createCancelIntent() : Intent = Intent().also { it.putExtra("ConfigMode", 5) }

  companion object {
    fun start(activity : Activity,
              code : Int,
              requestCode : Int,
              pinPasswordPass : String?) {
      val intent = Intent(activity, PinActivity::class.java)
      intent.putExtra("ConfigMode", code)
      intent.putExtra("PIN_PASSWORD_PASS", pinPasswordPass)
      activity.startActivityForResult(intent, requestCode)
    }

    private fun onCancelClicked(activity : PinActivity,
                                view : View) {
      activity.finish()
    }

  }
}
