package com.oh.app.module.feednews

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem

// A channel of a news card's strip; the highlighted one is the channel shown.
class NewsTitleItem(val context: Context, val channelId: Int, val name: String) :
    AbstractAdapterItem<RecyclerView.ViewHolder>() {

    var highlighted = false

    override fun getLayoutId(): Int = R.layout.layout_news_title_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        (holder.itemView as TextView).apply {
            text = name
            setTextColor(ContextCompat.getColor(context,
                if (highlighted) R.color.news_title_highlighted else R.color.news_title_normal))
        }
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)

    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = System.identityHashCode(this)
}
