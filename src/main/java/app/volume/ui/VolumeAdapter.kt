/*
 * Shows Volume entries as rows with a name, a mode radio group, a single-level or range seek bar,
 * and a rename/delete menu. Assigning items diffs the old and new lists by streamType, and the
 * same key serves as the stable id. Each holder writes user edits straight into the bound Volume,
 * then reports them through VolumeListener. The radio group and range bar drop their listener
 * before values are set, so filling a reused row does not report those values back.
 */
package app.volume.ui

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil

import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.model.hardwareMin
import astonishing.maxvolume.model.isDisabled
import astonishing.maxvolume.view.ProtectedRangeSeekBar
import astonishing.maxvolume.view.ProtectedSeekBar

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import kotlin.math.roundToInt

import volumelock.vlocker.R

class VolumeAdapter(private val callback: VolumeListener) :
	ItemListAdapter<Volume, VolumeAdapter.VolumeViewHolder>() {
	/**
	 * The diff is computed from the current contents before they are replaced; the new entries are
	 * then copied into the existing list object.
	 */
	override var items: MutableList<Volume> = mutableListOf()
		set(value) {
			DiffUtil.calculateDiff(
				VolumeDiffCallback(field, value)).dispatchUpdatesTo(this)
			field.clear()
			field.addAll(value)
		}
	
	init {
		setHasStableIds(true)
	}
	
	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int): VolumeViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.volume_item, parent, false)
		return VolumeViewHolder(callback, view)
	}
	
	/**
	 * Uses the same key as VolumeDiffCallback.areItemsTheSame, so two entries with one streamType
	 * would share an id.
	 */
	override fun getItemId(position: Int): Long = items[position].streamType.toLong()
	
	class VolumeViewHolder(val callback: VolumeListener, item: View) :
		ItemViewHolder<Volume>(item) {
		private fun bindMenuButton(volume: Volume) =
			containerView.findViewById<TextView>(R.id.menuButton)
				.setOnClickListener { view ->
					PopupMenu(view.context, view).apply {
						inflate(R.menu.volume_menu)
						// Returns true for any item; only rename and delete reach the callback.
						setOnMenuItemClickListener {
							when (it.itemId) {
								R.id.rename -> callback.onRename(volume)
								R.id.delete -> callback.onDelete(volume)
							}
							true
						}
						show()
					}
				}
		
		private fun bindRadioGroup(volume: Volume, isDisabled: Boolean) {
			containerView.findViewById<RadioGroup>(R.id.radioGroup)
				.apply {
					// Detached first so that check() below, which restores the saved state, does
					// not fire onStateChanged.
					setOnCheckedChangeListener(null)
					val checkedId = when (volume.state) {
						VolumeState.NONE -> R.id.rbNone.also {
							updateSeekBarVisibility(VolumeState.NONE)
						}
						VolumeState.SINGLE -> R.id.rbLocked.also {
							updateSeekBarVisibility(VolumeState.SINGLE)
						}
						VolumeState.RANGE -> R.id.rbRange.also {
							updateSeekBarVisibility(VolumeState.RANGE)
						}
					}
					check(checkedId)
					// A user pick updates the bar visibility, stores the new state in the bound
					// Volume and then notifies the callback.
					setOnCheckedChangeListener { _, selectedId ->
						val newState: VolumeState = when (selectedId) {
							R.id.rbLocked -> VolumeState.SINGLE
							R.id.rbNone -> VolumeState.NONE
							R.id.rbRange -> VolumeState.RANGE
							else -> throw IllegalStateException("Unknown id $checkedId")
						}
						updateSeekBarVisibility(newState)
						volume.state = newState
						callback.onStateChanged(volume)
					}
					visibility = if (!isDisabled) View.VISIBLE else View.GONE
				}
		}
		
		// Exactly one bar shows: the range bar for RANGE, and the single bar for NONE and SINGLE.
		private fun updateSeekBarVisibility(state: VolumeState) {
			containerView.findViewById<ProtectedSeekBar>(R.id.seekBar)
				.visibility = if (state != VolumeState.RANGE)
				View.VISIBLE else View.GONE
			containerView.findViewById<ProtectedRangeSeekBar>(R.id.rangeSeekBar)
				.visibility = if (state == VolumeState.RANGE)
				View.VISIBLE else View.GONE
		}
		
		private fun bindRangeSeekBar(item: Volume,
			isDisabled: Boolean): ProtectedRangeSeekBar {
			return containerView.findViewById<ProtectedRangeSeekBar>(R.id.rangeSeekBar)
				.apply {
					setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_RANGE)
					setOnRangeChangedListener(null)
					// The track spans minimumLevel to maximumLevel, and the thumbs start at the
					// saved rangeMin and rangeMax.
					setRange(
						item.minimumLevel.toFloat(), item.maximumLevel.toFloat()
					)
					setProgress(
						item.rangeMin.toFloat(), item.rangeMax.toFloat())
					minValue = item.hardwareMin
					setOnRangeChangedListener(object : OnRangeChangedListener {
						
						override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float,
							rightValue: Float, isFromUser: Boolean) {
							// Every change, including programmatic ones, is stored rounded; for
							// example, 3.6 and 7.2 become 4 and 7. Only user drags reach
							// onRangeChanged.
							item.apply {
								rangeMin = leftValue.roundToInt()
								rangeMax = rightValue.roundToInt()
							}
							if (isFromUser) {
								callback.onRangeChanged(item.streamType, item, leftValue.roundToInt(),
									rightValue.roundToInt())
							}
						}
						
						override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
						}
						
						// Reports the full state once a drag on either thumb ends.
						override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) =
							callback.onStateChanged(item)
					})
					isEnabled = !isDisabled
				}
		}
		
		private fun bindSeekBar(item: Volume, isDisabled: Boolean): ProtectedSeekBar {
			return containerView.findViewById<ProtectedSeekBar>(R.id.seekBar)
				.apply {
					minValue = item.hardwareMin
					// max is set before progress so the saved level is not clamped against the
					// previous row's maximum.
					max = item.maximumLevel
					progress = item.currentLevel
					setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
						override fun onProgressChanged(seekBar: SeekBar, value: Int,
							fromUser: Boolean) {
							// Runs on every change whatever fromUser says, sending both the state
							// and the new level.
							item.currentLevel = value
							callback.onStateChanged(item)
							callback.onLevelChanged(item.streamType, value)
						}
						
						override fun onStartTrackingTouch(bar: SeekBar?) {
						}
						
						override fun onStopTrackingTouch(bar: SeekBar?) {
						}
					})
					isEnabled = !isDisabled
				}
		}
		
		override fun bind(item: Volume) {
			// Computed once and passed to every helper, so all controls agree on whether the entry
			// is disabled.
			val isDisabled = item.isDisabled(containerView.context)
			containerView.isEnabled = !isDisabled
			containerView.findViewById<TextView>(R.id.volumeName).apply {
				text = item.volumeName
				if (isDisabled) {
					// Only the strike-through bit is set or cleared, leaving other paint flags
					// alone and undoing the strike on a reused row.
					paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
				} else {
					paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
				}
			}
			bindRadioGroup(item, isDisabled)
			bindSeekBar(item, isDisabled)
			bindRangeSeekBar(item, isDisabled)
			bindMenuButton(item)
		}
	}
	
	
}
