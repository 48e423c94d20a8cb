/*
 * Runs a small state machine that decides when the user must pass the PIN screen before the volume
 * service may start. When a lock screen is set, ensurePermission launches PinActivity from NONE or
 * REQUIRED and moves to AWAITING_RESULT. onActivityResult then stores GRANTED or DENIED and
 * publishes true or false through permissionResult. onResume either reopens MainActivity after a
 * denial or checks the state again.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import logging.Logger
import app.volume.VolumeServiceController
import astonishing.maxvolume.activities.MainActivity
import astonishing.maxvolume.activities.PinActivity
import astonishing.maxvolume.prefs.SharedPrefs
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration

class PermissionViewModel(application: Application) : AndroidViewModel(application) {
    private val _permissionResult = MutableLiveData<Boolean>()
    private var state = PermissionState.NONE
    val permissionResult: MutableLiveData<Boolean> get() = _permissionResult

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code marks the state GRANTED without publishing a result.
        if (requestCode == RC_START_VOLUME_SERVICE) {
            // Result codes other than OK and CANCELED leave the state and the LiveData unchanged.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val message = "onActivityResult changed from $state to ${PermissionState.GRANTED}"
                    try { Logger.log("MainActivityModel", message, null) } catch (e: Exception) { } catch (e: Error) { }

                    state = PermissionState.GRANTED
                    _permissionResult.value = true
                }
                Activity.RESULT_CANCELED -> {
                    val message = "onActivityResult changed from $state to ${PermissionState.DENIED}"
                    try { Logger.log("MainActivityModel", message, null) } catch (e: Exception) { } catch (e: Error) { }

                    state = PermissionState.DENIED
                    _permissionResult.value = false
                }
            }
        } else {
            state = PermissionState.GRANTED
        }
    }

    fun onResume(activity: Activity, intent: Intent?) {
        // DENIED persists until resetState, so every resume after a denial starts MainActivity
        // again in a new task.
        if (state == PermissionState.DENIED) {
            val intent = Intent(activity, MainActivity::class.java).run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            activity.applicationContext.startActivity(intent)
        } else {
            ensurePermission(activity)
        }
    }

    fun refreshPermission(activity: Activity) {
        ensurePermission(activity)
    }

    private fun ensurePermission(activity: Activity) {
        if (VolumeServiceController.isLockScreenSet()) {
            when (state) {
                PermissionState.NONE -> requestPermission(activity)
                PermissionState.REQUIRED -> requestPermission(activity)
                // GRANTED becomes REQUIRED, so the next check, such as the following resume, asks
                // for the PIN again; AWAITING_RESULT and DENIED do nothing, so a second
                // PinActivity is not started while one is pending.
                PermissionState.GRANTED -> state = PermissionState.REQUIRED
                else -> Unit
            }
        } else {
            // Without a lock screen no PIN is requested, and the state returns to NONE.
            state = PermissionState.NONE
        }
    }

    fun resetState() {
        state = PermissionState.NONE
    }

    fun markAwaitingResult() {
        state = PermissionState.AWAITING_RESULT
    }

    private fun requestPermission(activity: Activity) {
        // Set before launching so that a resume while PinActivity is open does not start it twice.
        state = PermissionState.AWAITING_RESULT
        PinActivity.start(activity, PFFLockScreenConfiguration.MODE_AUTH, RC_START_VOLUME_SERVICE, SharedPrefs.getPinPassword())
    }

    enum class PermissionState { NONE, GRANTED, REQUIRED, AWAITING_RESULT, DENIED }

    companion object {
        /**
         * Incoming results are matched against this code in onActivityResult.
         */
        const val RC_START_VOLUME_SERVICE = 222
    }
}
