/*
 * A tab header view that inflates app_widget_tab_view into itself, builds its binding by hand, and
 * switches between a selected and an unselected look.
 */
package com.oh.app.module.appwidgetcenter.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.databinding.AppWidgetTabViewBinding
import unnamed.StringDecoder

class CustomTabView : ConstraintLayout {

  lateinit var binding: AppWidgetTabViewBinding

  /**
   * The layout is inflated without attaching and then added, so it becomes this view's only child.
   * Ids are checked in order, and the first one not found is named in the thrown exception. The
   * lateinit binding is set only on success.
   */
  constructor(context: Context) : super(context) {
    val rootView = LayoutInflater.from(context).inflate(R.layout.app_widget_tab_view, this, false)
    addView(rootView)
    var missingId = R.id.tab_line
    val tabLine = rootView.findViewById<CardView>(R.id.tab_line)
    if (tabLine != null) {
      missingId = R.id.tab_title_label
      val tabTitleLabel = rootView.findViewById<AppCompatTextView>(R.id.tab_title_label)
      if (tabTitleLabel != null) {
        binding = AppWidgetTabViewBinding(rootView as ConstraintLayout, tabLine, tabTitleLabel)
        return
      }
    }
    val resourceName = rootView.resources.getResourceName(missingId)
    throw NullPointerException(StringDecoder.decode("") + resourceName)
  }

  /**
   * When unselected the line is GONE, so it takes no space, and the title shrinks from 16 to 14 at
   * 0.72 alpha.
   */
  fun setTabSelected(isSelected: Boolean) {
    if (isSelected) {
      binding.tabLine.visibility = View.VISIBLE
      binding.tabTitleLabel.textSize = 16f
      binding.tabTitleLabel.alpha = 1f
    } else {
      binding.tabLine.visibility = View.GONE
      binding.tabTitleLabel.textSize = 14f
      binding.tabTitleLabel.alpha = 0.72f
    }
  }

  fun setTitle(title: String) {
    binding.tabTitleLabel.text = title
  }
}
