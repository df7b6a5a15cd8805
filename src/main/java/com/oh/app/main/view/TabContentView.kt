package com.oh.app.main.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R

// A tab of the main screen's tab bar: its icon and title. Selected, it shows its selected icon when it has one,
// else it plays its Lottie animation.
class TabContentView(context: Context) : LinearLayout(context) {

    var unselectedIconRes = 0
        set(value) {
            field = value
            update()
        }
    var selectedIconRes = 0
        set(value) {
            field = value
            update()
        }
    var isUserSelected = false
        set(value) {
            if (field != value) {
                field = value
                update()
            }
        }

    private var lottieRes = 0
    private val iconView = ImageView(context)
    private val lottieView = LottieAnimationView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val size = (resources.displayMetrics.density * 24).toInt()
        addView(FrameLayout(context).apply {
            addView(iconView, FrameLayout.LayoutParams(size, size))
            addView(lottieView, FrameLayout.LayoutParams(size, size))
        }, LayoutParams(size, size))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        update()
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setIconScale(scale: Float) {
        iconView.scaleX = scale
        iconView.scaleY = scale
        lottieView.scaleX = scale
        lottieView.scaleY = scale
    }

    fun setLottieRes(res: Int) {
        lottieRes = res
        lottieView.setAnimation(res)
        update()
    }

    private fun update() {
        val animated = isUserSelected && selectedIconRes == 0 && lottieRes != 0
        iconView.setImageResource(if (isUserSelected && selectedIconRes != 0) selectedIconRes else unselectedIconRes)
        iconView.isSelected = isUserSelected
        iconView.visibility = if (animated) View.INVISIBLE else View.VISIBLE
        lottieView.visibility = if (animated) View.VISIBLE else View.INVISIBLE
        if (animated) {
            lottieView.progress = 0f
            lottieView.playAnimation()
        } else {
            lottieView.cancelAnimation()
        }
        titleView.setTextColor(
            if (isUserSelected) ContextCompat.getColor(context, R.color.primary_red_light) else Color.GRAY
        )
    }
}
