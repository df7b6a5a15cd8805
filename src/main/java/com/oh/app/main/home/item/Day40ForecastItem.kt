/*
 * Home-feed list row for the 40-day forecast: createViewHolder looks up the row's four views into
 * a binding kept by ViewHolder, and bindViewHolder sets the icon and body text and attaches a
 * click that opens Day40Activity with the region and logs an event. The owner sets region and
 * bodyText before binding; bodyText is read at bind time, while region is read only when the row
 * is tapped.
 */
package com.oh.app.main.home.item

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.MainItemDay40ForecastBinding
import com.oh.app.module.day40.Day40Activity
import com.oh.app.repositories.region.Region
import com.oh.app.view.MediumBoldTextView
import con.op.wea.hh.AppUtils
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.EventLogger
import unnamed.StringDecoder

class Day40ForecastItem(val context: Context) : AbstractAdapterItem<Day40ForecastItem.ViewHolder>() {

    var region: Region? = null
    var bodyText: String = ""

    override fun getLayoutRes(): Int {
        return R.layout.main_item_day40_forecast
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
        // Each child is looked up by id; a missing one throws NullPointerException whose message
        // ends with the resource name, so a layout mismatch fails when the holder is created, not
        // at bind.
        val arrowImageView = view.findViewById<AppCompatImageView>(R.id.arrow_image_view)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.arrow_image_view))
        val bodyLabel = view.findViewById<AppCompatTextView>(R.id.body_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.body_label))
        val iconImageView = view.findViewById<AppCompatImageView>(R.id.icon_image_view)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.icon_image_view))
        val titleLabel = view.findViewById<MediumBoldTextView>(R.id.title_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.title_label))
        // The root view is cast to ConstraintLayout, so a layout whose root is another type fails
        // here with ClassCastException.
        val binding = MainItemDay40ForecastBinding(view as ConstraintLayout, arrowImageView, bodyLabel,
            iconImageView, titleLabel)
        return ViewHolder(binding, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: ViewHolder,
                                position: Int,
                                payloads: MutableList<Any?>?) {
        holder.binding.iconImageView.setImageResource(R.drawable.main_item_day40_icon)
        holder.binding.bodyLabel.text = bodyText
        holder.binding.root.setOnClickListener {
            // The region is read at tap time, so a region set after binding still applies; if it
            // is null the tap neither navigates nor logs.
            region?.let { region ->
                val intent = Intent(context, Day40Activity::class.java).apply {
                    putExtra(StringDecoder.decode(""), region)
                }
                AppUtils.prepareIntent(intent, context)
                context.startActivity(intent)
                EventLogger.logEvent(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""))
            }
        }
    }

    /**
     * All instances share one hash, but equals matches only the same instance, so two items with
     * identical region and text are still distinct.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    class ViewHolder(val binding: MainItemDay40ForecastBinding, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(binding.root, adapter)
}
