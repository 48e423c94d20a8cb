/*
 * Turns a do-not-disturb access prompt into a suspend call and drives interstitial ads for every
 * activity that extends it. requestNotificationDialog stores its continuation in a field and shows
 * a dialog that is built once and reused. That continuation is resumed with false if the user
 * cancels. If the user taps OK, it is resumed with the current access state when the settings
 * screen opened from the dialog returns through onActivityResult with REQUEST_CODE_DND. Each
 * resume clears the field so an answer is delivered once. Ads are prepared on every resume, and
 * the ad delay timer is reset only on a fresh creation.
 */
package astonishing.maxvolume.activities

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ads.InterstitialManager
import app.fragments.ConsentDialogFragment
import logging.Logger
import app.volume.VolumeServiceController
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import volumelock.vlocker.R

abstract class BaseActivity : PermissionActivity() {
  private var continuation : Continuation<Boolean>? = null
  /**
   * Built lazily by showPermissionDialog and kept, so repeated requests show the same dialog
   * instance.
   */
  private var alertDialog : AlertDialog? = null
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    // A null bundle means a fresh start rather than a recreation such as a rotation, so
    // configuration changes do not reset the timer.
    if (savedInstanceState == null) {
      InterstitialManager.resetDelayTimer()
    }
  }

  private fun createPermissionDialog() : AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(R.string.permission_request_title)
        .setMessage(R.string.permission_request_message)
        .setPositiveButton(android.R.string.ok) { _,
                                                  _ ->
          openNotificationPolicySettings()
        }
        .setCancelable(false)
        .setNegativeButton(android.R.string.cancel) { _,
                                                      _ ->
          continuation?.resume(false)
          continuation = null
        }
        .setOnCancelListener {
          continuation?.resume(false)
          continuation = null
        }
        .setView(R.layout.dnd_dialog)
        .create()

  override fun onResume() {
    super.onResume()
    lifecycleScope.launchWhenCreated {
      InterstitialManager.prepare(this@BaseActivity)
    }
  }

  override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // resultCode is ignored; the answer is whatever VolumeServiceController reports once the user
    // comes back from the settings screen.
    if (requestCode == REQUEST_CODE_DND) {
      val granted = VolumeServiceController.hasDoNotDisturbAccess(this)
      continuation?.resume(granted)
      continuation = null
    }
  }

  open fun showInterstitialAd() {
    try {
      Logger.log("BaseActivity", "showInterstitialAd", null)
    } catch (ignored : Exception) {
      // logging failures are ignored
    } catch (ignored : Error) {
      // logging failures are ignored
    }
    // The ad is shown only after the activity reaches STARTED, so a call made while stopped waits
    // instead of showing over a hidden screen.
    lifecycleScope.launchWhenStarted {
      val simpleName = javaClass.simpleName
      try {
        Logger.log(simpleName, "showInterstitialAd launchWhenStarted", null)
      } catch (ignored : Exception) {
        // logging failures are ignored
      } catch (ignored : Error) {
        // logging failures are ignored
      }
      InterstitialManager.showAd(this@BaseActivity)
    }
  }

  open fun showInfoDialog(fragmentManager : FragmentManager) {
    ConsentDialogFragment().show(fragmentManager, null)
  }

  fun showPermissionDialog() {
    val dialog =
      alertDialog ?: createPermissionDialog().also { alertDialog = it }
    dialog.show()
  }

  @TargetApi(Build.VERSION_CODES.M)
  private fun openNotificationPolicySettings() {
    val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
    startActivityForResult(intent, REQUEST_CODE_DND)
  }

  // Suspends until the user has answered the do-not-disturb access dialog.
  suspend fun requestNotificationDialog() : Boolean {
    return suspendCancellableCoroutine<Boolean> { c ->
      continuation = c
      c.invokeOnCancellation {
        c.resume(VolumeServiceController.hasDoNotDisturbAccess(applicationContext))
        continuation = null
      }
      showPermissionDialog()
    }.also {
      continuation = null
    }
  }

  companion object {
    private const val REQUEST_CODE_DND = 111
  }
}
