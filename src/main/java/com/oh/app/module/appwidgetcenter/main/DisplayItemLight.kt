/*
 * A FlexibleAdapter list item for the light widget layout: a preview image plus an add label. Each
 * bind loads the widget preview and hooks the label's click. It also styles the label from the
 * widget's current count, with the gray look when the count is above zero. A click calls add on
 * the widget only when its count is zero, so an existing widget is not added again.
 */
package com.oh.app.module.appwidgetcenter.main

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.AppWidgetDisplayItemLightBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.ImageLoader
import unnamed.StringDecoder
import unnamed.WidgetData

class DisplayItemLight(
  val context: Context,
  val widget: WidgetData
) : AbstractAdapterItem() {

  /**
   * Items are equal only to themselves. The hash is the same for the whole class, so equal items
   * always share it.
   */
  override fun equals(other: Any?): Boolean {
    return other === this
  }

  override fun hashCode(): Int {
    return DisplayItemLight::class.java.hashCode()
  }

  override fun getLayoutRes(): Int {
    return R.layout.app_widget_display_item_light
  }

  /**
   * The root view must be a ConstraintLayout. A missing label or image id raises an exception
   * naming the first id that could not be found.
   */
  override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
    var missingId = R.id.add_widget_label
    val addWidgetLabel = view.findViewById<AppCompatTextView>(R.id.add_widget_label)
    if (addWidgetLabel != null) {
      missingId = R.id.widget_view_image_view
      val widgetViewImageView = view.findViewById<AppCompatImageView>(R.id.widget_view_image_view)
      if (widgetViewImageView != null) {
        val binding = AppWidgetDisplayItemLightBinding(
            view as ConstraintLayout,
            addWidgetLabel,
            widgetViewImageView,
        )
        return ViewHolder(binding, adapter)
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException(StringDecoder.decode("") + resourceName)
  }

  /**
   * Every bind resets the image, listener and label style, so a recycled holder does not show the
   * previous item's state.
   */
  override fun bindViewHolder(
    adapter: FlexibleAdapter<*>,
    holder: RecyclerView.ViewHolder,
    position: Int,
    payloads: List<Any>
  ) {
    val holder = holder as ViewHolder
    ImageLoader.with(context)
      .load(widget.previewImage())
      .into(holder.binding.widgetViewImageView)

    holder.binding.addWidgetLabel.setOnClickListener {
      onAddClicked(it)
    }

    // A count above zero selects the gray add background; zero keeps the normal one.
    if (widget.count(context) > 0) {
      holder.binding.addWidgetLabel.text = StringDecoder.decode("")
      holder.binding.addWidgetLabel.setTextColor(Color.parseColor(StringDecoder.decode("")))
      holder.binding.addWidgetLabel.setBackgroundResource(R.drawable.shape_app_widget_add_bg_gray)
    } else {
      holder.binding.addWidgetLabel.text = StringDecoder.decode("")
      holder.binding.addWidgetLabel.setTextColor(Color.parseColor(StringDecoder.decode("")))
      holder.binding.addWidgetLabel.setBackgroundResource(R.drawable.shape_app_widget_add_bg)
    }
  }

  /**
   * The tapped view goes unused. The count is read again at click time, not taken from the last
   * bind.
   */
  fun onAddClicked(view: View) {
    if (widget.count(context) == 0) {
      widget.add(context)
    }
  }

  /**
   * Carries the binding built in createViewHolder for use in bindViewHolder.
   */
  class ViewHolder(val binding: AppWidgetDisplayItemLightBinding, adapter: FlexibleAdapter<*>) :
      FlexibleViewHolder(binding.root, adapter)
}
