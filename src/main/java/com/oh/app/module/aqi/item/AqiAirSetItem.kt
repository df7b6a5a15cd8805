/*
 * Renders one list row with six values from an AirSetData (co, no2, o3, pm10, pm25, so2). Each
 * value gets a text label, a legend colour and a clickable area that opens AirQualityActivity. The
 * FlexibleAdapter takes the row layout from getLayoutId, createViewHolder binds that view, and
 * bindViewHolder then fills everything from the mutable data field, so data must be set before
 * binding for anything to appear. The click handlers are companion helpers that receive this item
 * and read data again at tap time, so they send whatever data holds then, not what was shown at
 * bind.
 */
package com.oh.app.module.aqi.item

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.AqiItemAirSetLayoutBinding
import com.oh.app.module.aqi.AirQualityActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.AirSetData
import unnamed.AqiLevelResolver
import unnamed.ActivityTracker
import unnamed.StringDecoder

class AqiAirSetItem(val context: Context) : AbstractAdapterItem<AqiAirSetItem.ViewHolder>() {

    /**
     * Nullable and mutable. bindViewHolder does nothing while it is null, and the click helpers
     * read it through safe calls, so a null here passes null as the value extra instead of
     * throwing.
     */
    var data: AirSetData? = null

    override fun getLayoutId(): Int {
        return R.layout.aqi_item_air_set_layout
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>?>
    ): ViewHolder {
        return ViewHolder(AqiItemAirSetLayoutBinding.bind(view), adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>?>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        // When data is null nothing is reset, so a recycled holder keeps the labels, colours and
        // listeners from its previous bind.
        data?.let { data ->
            holder.binding.apply {
                coValueLabel.setText(data.co)
                no2ValueLabel.setText(data.no2)
                o3ValueLabel.setText(data.o3)
                pm10ValueLabel.setText(data.pm10)
                pm25ValueLabel.setText(data.pm25)
                so2ValueLabel.setText(data.so2)
                // The legend colour is found in two steps: the pollutant-specific resolver maps
                // the raw value to a level, then colorFor maps that level to a colour. The five
                // legends below repeat this with their own resolvers.
                coLegend.setCornerFillColor(
                    AqiLevelResolver.colorFor(
                        AqiLevelResolver.coLevel(
                            data.co
                        )
                    )
                )
                no2Legend.setCornerFillColor(
                    AqiLevelResolver.colorFor(
                        AqiLevelResolver.no2Level(
                            data.no2
                        )
                    )
                )
                o3Legend.setCornerFillColor(
                    AqiLevelResolver.colorFor(
                        AqiLevelResolver.o3Level(
                            data.o3
                        )
                    )
                )
                pm10Legend.setCornerFillColor(
                    AqiLevelResolver.colorFor(
                        AqiLevelResolver.pm10Level(
                            data.pm10
                        )
                    )
                )
                pm25Legend.setCornerFillColor(
                    AqiLevelResolver.colorFor(
                        AqiLevelResolver.pm25Level(
                            data.pm25
                        )
                    )
                )
                so2Legend.setCornerFillColor(
                    AqiLevelResolver.colorFor(
                        AqiLevelResolver.so2Level(
                            data.so2
                        )
                    )
                )
                // Listeners are set again on every bind and replace any left on a recycled holder.
                // The lambda passes this item rather than the captured value, so the helper reads
                // data as it is when tapped.
                coLayout.setOnClickListener {
                    openCoDetail(
                        this@AqiAirSetItem,
                        it
                    )
                }
                no2Layout.setOnClickListener {
                    openNo2Detail(
                        this@AqiAirSetItem,
                        it
                    )
                }
                o3Layout.setOnClickListener {
                    openO3Detail(
                        this@AqiAirSetItem,
                        it
                    )
                }
                pm10Layout.setOnClickListener {
                    openPm10Detail(
                        this@AqiAirSetItem,
                        it
                    )
                }
                pm25Layout.setOnClickListener {
                    openPm25Detail(
                        this@AqiAirSetItem,
                        it
                    )
                }
                so2Layout.setOnClickListener {
                    openSo2Detail(
                        this@AqiAirSetItem,
                        it
                    )
                }
            }
        }
    }

    /**
     * Equality is by identity and hashCode is one class-wide constant. Equal items therefore
     * always share a hash, while every instance collides on it. The adapter treats two rows as
     * equal only when they are the same object.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return AqiAirSetItem::class.java.hashCode()
    }

    class ViewHolder(
        val binding: AqiItemAirSetLayoutBinding,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter)

    companion object {

        /**
         * Builds an explicit intent for AirQualityActivity with two extras. The first has a key
         * and a value that both come from StringDecoder.decode. The second is keyed the same way
         * and carries data?.co. The intent is passed with the context to ActivityTracker.attach
         * and then started. Each of the other five helpers follows the same steps and sends its
         * own field.
         */
        private fun openCoDetail(item: AqiAirSetItem, view: View) {
            val intent = Intent(item.context, AirQualityActivity::class.java)
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                item.data?.co
            )
            // attach runs before startActivity, so anything it does to the intent takes effect at
            // launch.
            ActivityTracker.attach(intent, item.context)
            item.context.startActivity(intent)
        }

        /**
         * Same steps as openCoDetail, sending data?.no2.
         */
        private fun openNo2Detail(item: AqiAirSetItem, view: View) {
            val intent = Intent(item.context, AirQualityActivity::class.java)
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                item.data?.no2
            )
            ActivityTracker.attach(intent, item.context)
            item.context.startActivity(intent)
        }

        /**
         * Same steps as openCoDetail, sending data?.o3.
         */
        private fun openO3Detail(item: AqiAirSetItem, view: View) {
            val intent = Intent(item.context, AirQualityActivity::class.java)
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                item.data?.o3
            )
            ActivityTracker.attach(intent, item.context)
            item.context.startActivity(intent)
        }

        /**
         * Same steps as openCoDetail, sending data?.pm10.
         */
        private fun openPm10Detail(item: AqiAirSetItem, view: View) {
            val intent = Intent(item.context, AirQualityActivity::class.java)
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                item.data?.pm10
            )
            ActivityTracker.attach(intent, item.context)
            item.context.startActivity(intent)
        }

        /**
         * Same steps as openCoDetail, sending data?.pm25.
         */
        private fun openPm25Detail(item: AqiAirSetItem, view: View) {
            val intent = Intent(item.context, AirQualityActivity::class.java)
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                item.data?.pm25
            )
            ActivityTracker.attach(intent, item.context)
            item.context.startActivity(intent)
        }

        /**
         * Same steps as openCoDetail, sending data?.so2.
         */
        private fun openSo2Detail(item: AqiAirSetItem, view: View) {
            val intent = Intent(item.context, AirQualityActivity::class.java)
            intent.putExtra(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            intent.putExtra(
                StringDecoder.decode(""),
                item.data?.so2
            )
            ActivityTracker.attach(intent, item.context)
            item.context.startActivity(intent)
        }
    }
}
