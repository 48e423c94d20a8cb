/*
 * Generic RecyclerView adapter that sizes the list from items and hands each position's element to
 * its holder's bind.
 */
package app.volume.ui

import androidx.recyclerview.widget.RecyclerView

abstract class ItemListAdapter<T, VH : ItemViewHolder<T>> :
	RecyclerView.Adapter<VH>() {
	abstract val items: List<T>
	override fun onBindViewHolder(holder: VH, position: Int) =
		holder.bind(items[position])
	
	override fun getItemCount(): Int = items.size
}
