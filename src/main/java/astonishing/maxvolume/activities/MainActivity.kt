/*
 * Hosts the main fragment and menu, and feeds permission tracking to a PermissionViewModel as the
 * lifecycle runs. The model is refreshed on start and reset on stop. It is also told before every
 * startActivityForResult that a result is pending, and it receives each activity result and new
 * intent. Whenever its permissionResult emits false, the activity finishes. A new intent also
 * triggers an interstitial ad unless a lock screen is set.
 */
package astonishing.maxvolume.activities

import android.annotation.TargetApi
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.ads.PermissionViewModel
import app.fragments.MainFragment
import app.volume.VolumeServiceController
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import volumelock.vlocker.R

class MainActivity : BaseActivity() {
  private val viewModel: PermissionViewModel by viewModel()
  private var optionsMenu : Menu? = null
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.main_layout)
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    // Added only on a fresh start; after recreation the fragment manager restores the existing
    // MainFragment, and adding again would stack a second copy.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
          .add(R.id.fragContainer, MainFragment()).commit()
    }
    viewModel.permissionResult.observe(this) { result -> finishWhenDenied(this, result) }
  }

  override fun onCreateOptionsMenu(menu : Menu) : Boolean {
    menuInflater.inflate(R.menu.menu_main, menu)
    optionsMenu = menu
    return true
  }

  override fun onNewIntent(intent : Intent?) {
    super.onNewIntent(intent)
    viewModel.onResume(this, intent)
    if (!VolumeServiceController.isLockScreenSet()) {
      showInterstitialAd()
    }
  }

  override fun onOptionsItemSelected(item : MenuItem) : Boolean {
    return when (item.itemId) {
      R.id.action_settings -> {
        openSettings()
        true
      }

      R.id.licenses -> {
        openLicenses()
        true
      }

      R.id.privacyPolicy -> {
        showInfoDialog(supportFragmentManager)
        true
      }

      R.id.share -> {
        val sendIntent = Intent()
        sendIntent.setAction(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=volumelock.vlocker\n\nLock phone volume with Volume Lock!")
        sendIntent.setType("text/plain")
        try {
          // A failure to open the chooser is swallowed and the item still counts as handled;
          // request code 777 later reaches the view model through onActivityResult like any other.
          startActivityForResult(Intent.createChooser(sendIntent, "Share VolumeLock"), 777)
        } catch (ignored : Exception) {
        }
        true
      }
      else ->
        super.onOptionsItemSelected(item)
    }
  }

  override fun onStart() {
    super.onStart()
    viewModel.refreshPermission(this)
  }

  override fun onStop() {
    super.onStop()
    viewModel.resetState()
  }

  /**
   * Every result-expecting launch marks the model first, including the share chooser, the settings
   * screen and the do-not-disturb settings started by BaseActivity, because the two-argument
   * startActivityForResult also ends up here.
   */
  override fun startActivityForResult(intent : Intent, requestCode : Int, options : Bundle?) {
    viewModel.markAwaitingResult()
    super.startActivityForResult(intent, requestCode, options)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private fun startActivityWithTransition(intent : Intent, requestCode : Int) {
    startActivityForResult(intent,
                           requestCode,
                           ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
  }

  private fun openSettings() {
    // CLEAR_TOP together with SINGLE_TOP reuses a SettingsActivity already on top of the task
    // instead of creating a second one; request code 333 is passed to the view model like other
    // results.
    val settingsIntent = Intent(this, SettingsActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivityWithTransition(settingsIntent, 333)
  }

  private fun openLicenses() {
    startActivity(Intent(this, OssLicensesMenuActivity::class.java))
  }

  override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    viewModel.onActivityResult(requestCode, resultCode, data)
  }

  companion object {
    private fun finishWhenDenied(activity : MainActivity, result : Boolean) {
      if (!result) {
        activity.finish()
      }
    }
  }
}
