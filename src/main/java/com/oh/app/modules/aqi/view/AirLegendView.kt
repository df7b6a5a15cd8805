/*
 * Inflates an air-quality legend layout into this ConstraintLayout and wires its children by hand
 * into the generated binding. Two update paths then write through that binding. setValueLabels
 * fills the seven scale texts. updateLevel moves a top marker, a title pill plus a triangle,
 * horizontally by a bias and colors both parts by the level name. The binding is assigned at the
 * end of the only constructor, so either method can be called as soon as the view exists.
 */
package com.oh.app.modules.aqi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.databinding.LayoutAqiAirLegendViewBinding

class AirLegendView : ConstraintLayout {
  /**
   * Set once at the end of the constructor, after every required child has been found.
   */
  lateinit var binding: LayoutAqiAirLegendViewBinding

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    val inflater = LayoutInflater.from(context)
    // attachToRoot is false so the inflated root is returned itself; passing this as parent still
    // lets its XML layout params be built before addView nests it.
    val root = inflater.inflate(R.layout.layout_aqi_air_legend_view, this, false)
    addView(root)

    // Looks up a required child, failing with its resource name when it is absent
    fun <T : View> requireView(id: Int): T =
      root.findViewById<T>(id)
        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    // Each lookup throws during construction if the layout lacks the id, so a missing child fails
    // when the view is created rather than later during an update.
    val guideLine1 = requireView<Guideline>(R.id.guide_line_1)
    val guideLine2 = requireView<Guideline>(R.id.guide_line_2)
    val guideLine3 = requireView<Guideline>(R.id.guide_line_3)
    val guideLine4 = requireView<Guideline>(R.id.guide_line_4)
    val guideLine5 = requireView<Guideline>(R.id.guide_line_5)
    val indicatorLayout = requireView<LinearLayout>(R.id.indicator_layout)
    val topLayout = requireView<ConstraintLayout>(R.id.top_layout)
    val topTitleLabel = requireView<com.oh.app.main.view.CircleCornerLabel>(R.id.top_title_label)
    val topTriangle = requireView<View>(R.id.top_triangle)
    val topView = requireView<View>(R.id.top_view)
    val valueLabel1 = requireView<AppCompatTextView>(R.id.value_label_1)
    val valueLabel2 = requireView<AppCompatTextView>(R.id.value_label_2)
    val valueLabel3 = requireView<AppCompatTextView>(R.id.value_label_3)
    val valueLabel4 = requireView<AppCompatTextView>(R.id.value_label_4)
    val valueLabel5 = requireView<AppCompatTextView>(R.id.value_label_5)
    val valueLabel6 = requireView<AppCompatTextView>(R.id.value_label_6)
    val valueLabel7 = requireView<AppCompatTextView>(R.id.value_label_7)

    // The cast requires the layout's top element to be a ConstraintLayout. The arguments must
    // follow the binding constructor's parameter order exactly, because several of them share a
    // type.
    binding = LayoutAqiAirLegendViewBinding(
      root as ConstraintLayout,
      guideLine1, guideLine2, guideLine3, guideLine4, guideLine5,
      indicatorLayout, topLayout, topTitleLabel, topTriangle, topView,
      valueLabel1, valueLabel2, valueLabel3, valueLabel4,
      valueLabel5, valueLabel6, valueLabel7
    )
  }

  /**
   * Texts are assigned by position: the first argument goes to value label 1 and so on through
   * label 7.
   */
  fun setValueLabels(valueLabel1: String, valueLabel2: String, valueLabel3: String,
                     valueLabel4: String, valueLabel5: String, valueLabel6: String, valueLabel7: String) {
    binding.valueLabel1.text = valueLabel1
    binding.valueLabel2.text = valueLabel2
    binding.valueLabel3.text = valueLabel3
    binding.valueLabel4.text = valueLabel4
    binding.valueLabel5.text = valueLabel5
    binding.valueLabel6.text = valueLabel6
    binding.valueLabel7.text = valueLabel7
  }

  /**
   * The title only sets text; level alone picks the colors; bias is the ConstraintLayout
   * horizontal bias, 0 to 1, applied to both marker parts.
   */
  fun updateLevel(level: String, title: String, bias: Float) {
    binding.topTitleLabel.text = title

    // Reassigning layoutParams requests a new layout, so the new horizontalBias takes effect. A
    // view whose params are not ConstraintLayout params keeps its old position.
    val layoutParams = binding.topView.layoutParams
    if (layoutParams is LayoutParams) {
      layoutParams.horizontalBias = bias
      binding.topView.layoutParams = layoutParams
    }

    // The triangle gets the same bias as topView, so both parts of the marker move together.
    val layoutParams2 = binding.topTriangle.layoutParams
    if (layoutParams2 is LayoutParams) {
      layoutParams2.horizontalBias = bias
      binding.topTriangle.layoutParams = layoutParams2
    }

    // Exact string match against the level names: 良 uses level 2, 轻度 level 3, 中度 level 4, 重度 level
    // 5 and 严重 level 6. Any other string, including an empty one, falls through to level 1.
    when (level) {
      "轻度" -> {
        // The pill stroke and the triangle drawable always use the same level index, so the two
        // stay matched.
        binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_3))
        binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_3)
      }
      "中度" -> {
        binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_4))
        binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_4)
      }
      "重度" -> {
        binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_5))
        binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_5)
      }
      "严重" -> {
        binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_6))
        binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_6)
      }
      "良" -> {
        binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_2))
        binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_2)
      }
      else -> {
        binding.topTitleLabel.setCornerFillColor(ContextCompat.getColor(context, R.color.aqi_level_1))
        binding.topTriangle.setBackgroundResource(R.drawable.shape_aqi_air_all_legend_triangle_1)
      }
    }
  }
}
