/*
 * Shows a row of five rating icons in which the first N show an "on" drawable and the rest an
 * "off" drawable. The constructor puts the five inflated image views into a list in display order,
 * so setLevel can address them by index. An optional XML attribute scales the whole row down or
 * back to full size. The scale is posted to run after layout, because the pivot depends on the
 * measured height.
 */
package com.oh.app.module.constellation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.oh.app.R
import com.oh.app.databinding.LayoutConstellationRatingBinding

class ConstellationRatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    private val binding = LayoutConstellationRatingBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Index i holds the icon for level i + 1, filled in order ivLevel1 to ivLevel5 by the init
     * block.
     */
    private val ratingImages = ArrayList<ImageView>()

    init {
        ratingImages.run {
            add(binding.ivLevel1)
            add(binding.ivLevel2)
            add(binding.ivLevel3)
            add(binding.ivLevel4)
            add(binding.ivLevel5)
        }
        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.ConstellationRatingView).let {
                // scaledDown: when true the rating is drawn scaled down
                if (it.hasValue(R.styleable.ConstellationRatingView_scaledDown)) {
                    if (it.getBoolean(R.styleable.ConstellationRatingView_scaledDown, false)) {
                        // Posting defers the call until after layout; before layout, height is 0
                        // and pivotY would sit at the top edge instead of the middle.
                        binding.root.post { scaleDown(this@ConstellationRatingView) }
                    } else {
                        binding.root.post { scaleUp(this@ConstellationRatingView) }
                    }
                }
                it.recycle()
            }
        }
    }

    fun setLevel(level: Int) {
        for (i in ratingImages.indices) {
            // For level 3, indices 0 to 2 turn on and 3 to 4 turn off; a level of 0 or less turns
            // every icon off, and 5 or more turns every icon on.
            if (i < level) {
                ratingImages[i].setImageResource(R.drawable.ic_rating_on)
            } else {
                ratingImages[i].setImageResource(R.drawable.ic_rating_off)
            }
        }
    }

    companion object {
        fun scaleDown(view: ConstellationRatingView) {
            view.binding.root.run {
                // The pivot at the left edge and vertical centre keeps the shrunken row
                // left-aligned and vertically centred. Scaling affects drawing only, so the view
                // still takes its full layout size.
                pivotX = 0f
                pivotY = height / 2f
                scaleX = 0.6f
                scaleY = 0.6f
            }
        }

        fun scaleUp(view: ConstellationRatingView) {
            view.binding.root.run {
                pivotX = 0f
                pivotY = height / 2f
                scaleX = 1f
                scaleY = 1f
            }
        }
    }
}
