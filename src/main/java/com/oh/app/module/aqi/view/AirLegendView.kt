/*
 * A compound legend view for air quality. It inflates its layout into itself and exposes the
 * binding. setLegendValues fills the seven scale labels. setLevel sets the marker text, places the
 * marker label and triangle along the bar with one horizontal bias, and colours both by level.
 */
package com.oh.app.module.aqi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.databinding.LayoutAqiAirLegendViewBinding
import unnamed.StringDecoder.decode

class AirLegendView(context: Context, attributeSet: AttributeSet?) :
        ConstraintLayout(context, attributeSet) {

    lateinit var binding: LayoutAqiAirLegendViewBinding

    init {
        // The layout is inflated without attaching and then added, so its root becomes a child of
        // this ConstraintLayout.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_aqi_air_legend_view, this, false)
        this.addView(rootView)

        binding = LayoutAqiAirLegendViewBinding.bind(rootView)
    }

    /**
     * The mapping is by position: line1 goes to valueLabel1 and so on through line7 to
     * valueLabel7.
     */
    fun setLegendValues(line1:String, line2:String, line3:String, line4:String, line5:String, line6:String, line7:String) {
        binding.valueLabel1.text = line1
        binding.valueLabel2.text = line2
        binding.valueLabel3.text = line3
        binding.valueLabel4.text = line4
        binding.valueLabel5.text = line5
        binding.valueLabel6.text = line6
        binding.valueLabel7.text = line7
    }

    /**
     * position is used as a ConstraintLayout horizontal bias, where 0 is the far left, 0.5 is
     * centred and 1 is the far right. Both the label and the triangle get the same bias, so the
     * triangle stays under the label.
     */
    fun setLevel(level:String, value:String, position: Float) {
        binding.topTitleLabel.text = value

        binding.topView.layoutParams.let { lp ->
            if (lp is ConstraintLayout.LayoutParams) {
                lp.horizontalBias = position
                binding.topView.layoutParams = lp
            }
        }

        binding.topTriangle.layoutParams.let { lp ->
            if (lp is ConstraintLayout.LayoutParams) {
                lp.horizontalBias = position
                binding.topTriangle.layoutParams = lp
            }
        }


        // Each level sets a matching label fill colour and triangle drawable. An unmatched level
        // falls back to the level-1 colour and drawable.
        when (level) {
            decode("") -> {
                binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_2))
                binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_2)
            }
            decode("") -> {
                binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_3))
                binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_3)
            }
            decode("") -> {
                binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_4))
                binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_4)
            }
            decode("") -> {
                binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_5))
                binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_5)
            }
            decode("") -> {
                binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_6))
                binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_6)
            }
            else -> {
                binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_1))
                binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_1)
            }
        }
    }
}
