/*
 * Binds one numbered help step into a row of the app_widget_help_item layout for a
 * FlexibleAdapter: its index label, body text and image.
 */
package com.oh.app.module.appwidgetcenter.main

import android.view.View
import com.oh.app.R
import com.oh.app.databinding.AppWidgetHelpItemBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem

class WidgetHelpItem(
        val itemIndex: String,
        val itemText: String,
        val imageResId: Int) : AbstractAdapterItem<WidgetHelpItem.ViewHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.app_widget_help_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(AppWidgetHelpItemBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        with(holder.binding) {
            indexNumberLabel.text = itemIndex
            bodyLabel.text = itemText
            helpImageView.setImageResource(imageResId)
        }
    }

    /**
     * Identity equality makes two items with the same text and image count as distinct entries in
     * the adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    /**
     * Every instance shares one hash code, which stays consistent with identity equals.
     */
    override fun hashCode(): Int {
        return WidgetHelpItem::class.java.hashCode()
    }

    /**
     * Keeps the view binding so that bindViewHolder can reach the labels and the image directly.
     */
    class ViewHolder(val binding: AppWidgetHelpItemBinding, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(binding.root, adapter)
}
