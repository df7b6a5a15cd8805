/*
 * Inflates the card and fills it once, when it is built, from ExtremeDayCache.
 * ExtremeDayCache.refresh must therefore run first for the card to show current alarms.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.oh.app.databinding.ExtremeDayCardViewBinding

// The extreme-day card: the newest alarm of the current region, with a button that closes the card for good.
class ExtremeDayCardView(context: Context) : FrameLayout(context) {

    private val binding = ExtremeDayCardViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // With no alarms, the layout's own texts stay.
        ExtremeDayCache.alarms.maxByOrNull { it.updateTime }?.let {
            binding.tvTitle.text = it.title
            binding.tvContent.text = it.content
        }
        binding.tvClose.setOnClickListener {
            // The dismissal is saved before the card hides, so code that builds cards later can
            // check DismissState.
            DismissState.hasDismiss = true
            visibility = View.GONE
        }
    }
}
