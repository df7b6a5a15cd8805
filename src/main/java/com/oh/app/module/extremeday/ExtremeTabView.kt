/*
 * Provides a custom tab view for the alarm tab strip, with a title label and a coloured underline.
 * setColor maps an alarm level string to one of four underline colours. setTabSelected toggles the
 * underline and the title size to mark the current tab, and the owning screen calls it whenever
 * the page changes.
 */
package com.oh.app.module.extremeday

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.databinding.ExtremeTabViewBinding
import unnamed.StringDecoder

class ExtremeTabView @JvmOverloads constructor(context: Context) : ConstraintLayout(context) {

    /**
     * Inflates without attaching, then adds the root explicitly so this layout becomes its parent.
     */
    private var binding: ExtremeTabViewBinding =
        ExtremeTabViewBinding.inflate(LayoutInflater.from(context), this, false).also { addView(it.root) }

    fun setColor(level: String) {
        // A level that matches no branch leaves the underline colour as it was.
        when (level) {
            StringDecoder.decode("") -> {
                binding.tabLine.setBackgroundColor(ContextCompat.getColor(context, R.color.extreme_level_tab_line_red))
            }
            StringDecoder.decode("") -> {
                binding.tabLine.setBackgroundColor(ContextCompat.getColor(context, R.color.extreme_level_tab_line_orange))
            }
            StringDecoder.decode("") -> {
                binding.tabLine.setBackgroundColor(ContextCompat.getColor(context, R.color.extreme_level_tab_line_yellow))
            }
            StringDecoder.decode("") -> {
                binding.tabLine.setBackgroundColor(ContextCompat.getColor(context, R.color.extreme_level_tab_line_blue))
            }
        }
    }

    /**
     * Selected tabs show the underline with an 18sp title; the others hide it and use 16sp.
     */
    fun setTabSelected(isSelected: Boolean) {
        if (isSelected) {
            binding.tabLine.setVisibility(View.VISIBLE)
            binding.tabTitleLabel.setTextSize(18.0f)
        } else {
            binding.tabLine.setVisibility(View.GONE)
            binding.tabTitleLabel.setTextSize(16.0f)
        }
    }

    fun setTitle(title: String) {
        binding.tabTitleLabel.text = title
    }
}
