/*
 * Compares two volume lists for DiffUtil: rows are the same entry when streamType matches, and
 * need no rebind only when the Volume objects are equal under ==.
 */
package app.volume.ui

import androidx.recyclerview.widget.DiffUtil

import astonishing.maxvolume.model.Volume

class VolumeDiffCallback(private var oldItems: List<Volume>,
	private var newItems: List<Volume>) : DiffUtil.Callback() {
	override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		return oldItems[oldItemPosition].streamType == newItems[newItemPosition].streamType
	}

	override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		return oldItems[oldItemPosition] == newItems[newItemPosition]
	}

	override fun getNewListSize(): Int = newItems.size
	override fun getOldListSize(): Int = oldItems.size
}
