/*
 * Holder base that keeps its root view and takes one element per bind call.
 */
package app.volume.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<T>(open val containerView: View) :
	RecyclerView.ViewHolder(containerView) {
	abstract fun bind(item: T)
}
