/*
 * Shows a draggable list of volume entries and turns the user's actions on them into MainViewModel
 * calls, observing its LiveData for the list and for one-off events. VolumeAdapter reports row
 * edits through the VolumeListener methods, which lead to view model calls, dialogs, direct stream
 * volume changes or interstitial ads. onActivityCreated attaches the RecyclerView before the
 * observers; onResume resumes the view model, re-syncs two checkboxes with SharedPrefs and redraws
 * the rows. Options that need Do Not Disturb access ask the activity for it first.
 */
package app.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import logging.Logger
import app.volume.VolumeManager
import app.volume.VolumeServiceController
import app.volume.ui.VolumeAdapter
import app.volume.ui.VolumeListener
import astonishing.maxvolume.activities.AutoStartActivity
import astonishing.maxvolume.activities.BaseActivity
import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.prefs.SharedPrefs
import com.suddenh4x.ratingdialog.AppRating
import com.suddenh4x.ratingdialog.preferences.RatingThreshold
import java.util.Collections
import org.koin.androidx.viewmodel.ext.android.viewModel
import volumelock.vlocker.R

class MainFragment : AdFragment(), VolumeListener, RenameDialogFragment.OnRenameCallback {
    val viewModel by viewModel<MainViewModel>()

    private val volumeAdapter = VolumeAdapter(this)

    /**
     * Gets the dragged row's volume first and the passed row's volume second, both read before the
     * list is swapped, so the view model sees the pre-swap order.
     */
    private val volumeChangeHandler: (Pair<Volume, Volume>) -> Unit = { pair ->
        viewModel.swapPriorities(pair)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.smart_layout, container, false)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resume()
        // The view exists by now, so the lookups in setupCheckboxes find both checkboxes and
        // re-read SharedPrefs on each resume.
        setupCheckboxes()
        volumeAdapter.notifyDataSetChanged()
        adContainer?.visibility = if (SharedPrefs.isVolumeSettingsVisibleInMainScreen()) View.VISIBLE else View.GONE
    }

    override fun onRename(streamType: Int, name: String) {
        viewModel.renameVolume(streamType, name)
    }

    /**
     * Pulls the stream's current level into the passed Volume's rangeMin..rangeMax. With a range
     * of 3..10, a level of 12 sets 10, a level of 1 sets 3, and a level of 5 leaves valueToSet
     * null, so nothing is written.
     */
    override fun onRangeChanged(streamType: Int, volume: Volume, rangeMin: Int, rangeMax: Int) {
        val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentLevel = audioManager.getStreamVolume(streamType)
        val valueToSet = when {
            currentLevel < volume.rangeMin -> volume.rangeMin
            currentLevel > volume.rangeMax -> volume.rangeMax
            else -> null
        }

        valueToSet?.let {
            VolumeManager.setStreamVolume(streamType, it, true)
        }
    }

    /**
     * Opened in childFragmentManager so the dialog's parentFragment is this fragment, which
     * RenameDialogFragment's onCreate casts to OnRenameCallback.
     */
    override fun onRename(volume: Volume) {
        RenameDialogFragment.showDialog(childFragmentManager, volume.streamType, volume.volumeName)
        (activity as? BaseActivity)?.showInterstitialAd()
    }

    override fun onLevelChanged(streamType: Int, level: Int) {
        viewModel.updateStreamVolume(streamType, level)
    }

    /**
     * Both buttons delete and show an interstitial, differing only in deleteVolume's flag: true
     * for "Forever", false for the R.string.delete button; other dismissals delete nothing.
     */
    override fun onDelete(volume: Volume) {

        AlertDialog.Builder(requireContext()).apply {
            setMessage("Deleting ${volume.volumeName} ?")
            setPositiveButton("Forever") { _, _ ->
                viewModel.deleteVolume(volume, true)
                (activity as? BaseActivity)?.showInterstitialAd()
            }
            setNegativeButton(R.string.delete) { _, _ ->
                viewModel.deleteVolume(volume, false)
                (activity as? BaseActivity)?.showInterstitialAd()
            }
        }.show()

    }

    override fun onStateChanged(volume: Volume) {
        viewModel.updateVolumeController(volume)
        (activity as? BaseActivity)?.showInterstitialAd()
    }

    /**
     * Shows Google's in-app review only after at least three launches and when
     * SharedPrefs.getWasVolumeLocked() is true, with a rating threshold of four; completion is
     * just logged, and the Boolean comes from showIfMeetsConditions.
     */
    private fun showRatingPrompt(): Boolean = AppRating.Builder(requireActivity() as AppCompatActivity)
        .useGoogleInAppReview()
        .setMinimumLaunchTimes(3)
        .setRatingThreshold(RatingThreshold.FOUR)
        .setCustomCondition { SharedPrefs.getWasVolumeLocked() }
        .setGoogleInAppReviewCompleteListener { isSuccess ->
            val message = "Google in-app review completed (successful: $isSuccess)"
            try {
                Logger.log("MainFragment", message, null)
            } catch (e: Exception) {
                // logging must never break the caller
            } catch (e: Error) {
                // logging must never break the caller
            }
        }
        .showIfMeetsConditions()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupRecyclerView()

        // Observers are tied to viewLifecycleOwner, so those added for an earlier view are removed
        // along with it and each view gets one set.
        with(viewModel) {
            // The adapter gets a mutable copy because onMove swaps that list's entries in place.
            volumes.observe(viewLifecycleOwner,
                Observer { list: List<Volume> ->
                    volumeAdapter.items = list.toMutableList()
                })
            errorEvent.observe(viewLifecycleOwner, Observer {
                val context = requireContext()

                // Missing Do Not Disturb access brings up the permission dialog; with access
                // already granted, the error is only logged.
                if (!VolumeServiceController.hasDoNotDisturbAccess(context)) {
                    (activity as? BaseActivity)?.showPermissionDialog()
                } else {
                    try {
                        Logger.log("MainKotlinFragment", "Received error but notification access granted!!!", null)
                    } catch (e: Exception) {
                        // logging must never break the caller
                    } catch (e: Error) {
                        // logging must never break the caller
                    }
                }
            })
            newVolumeEvent.observe(viewLifecycleOwner, Observer {
                recyclerView.layoutManager?.scrollToPosition(0)
            })
            minimumVolumeEvent.observe(viewLifecycleOwner, Observer {
                volumeAdapter.notifyDataSetChanged()
            })
            launchIntent.observe(viewLifecycleOwner, Observer { intent: Intent? ->
                intent?.let {
                    startAutoStartActivity(it)
                }
            })
            interruptionFilterEvent.observe(viewLifecycleOwner, Observer {
                volumeAdapter.notifyDataSetChanged()
            })
        }

        showRatingPrompt()
    }

    /**
     * Each listener is detached before isChecked is set from SharedPrefs, so syncing a box neither
     * writes the pref back nor starts a permission request.
     */
    private fun setupCheckboxes() {
        view?.findViewById<CompoundButton>(R.id.respectSoundModes)?.let {
            it.setOnCheckedChangeListener(null)
            it.isChecked = SharedPrefs.isRingerModeRespected()
            it.setOnCheckedChangeListener { checkbox, _ ->
                if (!checkbox.isChecked) {
                    // Unchecking needs Do Not Disturb access; the reset below re-runs this
                    // listener on the checked branch, which stores true while the request is
                    // pending.
                    if (!VolumeServiceController.hasDoNotDisturbAccess(checkbox.context)) {
                        checkbox.isChecked = true // reset until the permission request returns
                        // Waits until resumed, then suspends on the activity's permission request.
                        // A grant unchecks the box, re-entering the listener, and both paths store
                        // false; a denial keeps the box checked and the pref true.
                        lifecycleScope.launchWhenResumed {
                            val hasDnd = (activity as BaseActivity).requestNotificationDialog()
                            checkbox.isChecked = !hasDnd
                            SharedPrefs.setRingerModeRespected(!hasDnd)
                        }
                    } else {
                        SharedPrefs.setRingerModeRespected(false)
                    }
                } else {
                    SharedPrefs.setRingerModeRespected(true)
                }
                // Every toggle, re-entrant ones included, redraws all rows.
                volumeAdapter.notifyDataSetChanged()
            }
        }
        view?.findViewById<CompoundButton>(R.id.forceDndOff)?.let {
            it.setOnCheckedChangeListener(null)
            it.isChecked = SharedPrefs.getForceDndOff()

            it.setOnCheckedChangeListener { checkbox, checked ->
                if (checked) {
                    // With access, Do Not Disturb is turned off at once. Without it, the reset to
                    // unchecked re-runs this listener, which stores false, before access is
                    // requested.
                    if (VolumeServiceController.hasDoNotDisturbAccess(checkbox.context)) {
                        VolumeManager.turnOffDnd(checkbox.context)
                        SharedPrefs.setForceDndOff(true)
                    } else {
                        checkbox.isChecked = false // reset until the permission request returns
                        lifecycleScope.launchWhenResumed {
                            val hasDnd = (activity as BaseActivity).requestNotificationDialog()
                            // A grant re-checks the box and re-enters the listener, which already
                            // calls turnOffDnd and stores true, so the lines below repeat both.
                            checkbox.isChecked = hasDnd
                            if (hasDnd) {
                                VolumeManager.turnOffDnd(checkbox.context)
                            }
                            SharedPrefs.setForceDndOff(hasDnd)
                        }
                    }
                } else {
                    SharedPrefs.setForceDndOff(false)
                }
                volumeAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupRecyclerView(): RecyclerView {
        return recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as? SimpleItemAnimator)?.apply {
                // Rows updated in place redraw without the item animator's change cross-fade.
                supportsChangeAnimations = false
            }
            adapter = volumeAdapter
            // A long press drags a row; each step past a neighbour swaps the two volumes.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                // Reports the pair, swaps the entries in the adapter's list, then notifies the
                // move; returning true accepts it. Dragging row 2 onto row 1 sends (items[2],
                // items[1]) and leaves that volume at index 1.
                override fun onMove(view: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                    val items = volumeAdapter.items
                    volumeChangeHandler(items[from.adapterPosition] to items[to.adapterPosition])
                    Collections.swap(items, from.adapterPosition, to.adapterPosition)
                    volumeAdapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                    return true
                }

                // The swipe direction flags are 0, so ItemTouchHelper reports no swipes.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            }).attachToRecyclerView(this)
        }
    }

    private fun startAutoStartActivity(intent: Intent) {
        val autoStartIntent = Intent(requireContext(), AutoStartActivity::class.java).apply {
            // The view model's intent travels to AutoStartActivity under this extra key.
            putExtra("KEY_PERMISSION_INTENT", intent)
        }
        startActivity(autoStartIntent)
    }

}
