package astonishing.maxvolume.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import astonishing.maxvolume.prefs.SharedPrefs
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment
import d2.a_2
import volumelock.vlocker.R

class PinActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.pin_layout)
    // The config is rebuilt on every creation. After recreation it is applied to the restored
    // fragment in the else branch.
    val lockScreenConfig = buildLockScreenConfig()
    if (savedInstanceState == null) {
      val fragment = PFLockScreenFragment()
      fragment.y2(lockScreenConfig)
      // mode 0 creates a new pin, mode 1 checks the stored one
      when (lockScreenConfig.c()) {
        0 -> fragment.x2 { password ->
          val data = Intent()
          data.putExtra("PIN_PASSWORD_PASS", password)
          // The requested ConfigMode is echoed back so the caller can tell which flow returned. It
          // defaults to 0 when the extra is absent.
          data.putExtra("ConfigMode", intent.getIntExtra("ConfigMode", 0))
          setResult(Activity.RESULT_OK, data)
          finish()
        }

        1 -> {
          fragment.z2(SharedPrefs.instance.pinCode)
          fragment.A2(object : PFLockScreenFragment.i_2 {
            override fun b() {
              val data = Intent()
              data.putExtra("ConfigMode", intent.getIntExtra("ConfigMode", 0))
              setResult(Activity.RESULT_OK, data)
              finish()
            }

            override fun c() {
              Toast.makeText(applicationContext, R.string.invalid_pin_code, Toast.LENGTH_SHORT).show()
              setResult(Activity.RESULT_CANCELED, createCancelIntent())
              finish()
            }

            override fun d() {
              // This path reports RESULT_OK but carries the cancel extra, ConfigMode 5, instead of
              // the requested mode.
              setResult(Activity.RESULT_OK, createCancelIntent())
              finish()
            }

            override fun a() {
              setResult(Activity.RESULT_CANCELED, createCancelIntent())
              finish()
            }
          })
        }
        else -> {}
      }
      supportFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commit()
    } else {
      // The cast holds because this activity only ever puts a PFLockScreenFragment in this
      // container.
      val fragment = supportFragmentManager.findFragmentById(R.id.fragContainer) as PFLockScreenFragment
      fragment.y2(lockScreenConfig)
    }
  }

  private fun buildLockScreenConfig() : a_2 {
    val builder = a_2.b_2(this)
    builder.p(getString(R.string.enter_pin_code))
    builder.q(false)
    builder.k(false)
    builder.l(true)
    builder.m(4)
    builder.n(getString(R.string.cancel_pf)) { view -> onCancelClicked(this, view) }
    builder.o(intent.getIntExtra("ConfigMode", 0))
    return builder.j()
  }

  /**
   * Back reports a cancellation with ConfigMode 5 rather than leaving the result unset.
   */
  override fun onBackPressed() {
    setResult(Activity.RESULT_CANCELED,
              createCancelIntent())
    finish()
  }

  /**
   * Every cancel path returns ConfigMode 5 in place of the requested mode.
   */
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
      // This finishes without calling setResult, so the caller receives RESULT_CANCELED with no
      // data.
      activity.finish()
    }

  }
}
