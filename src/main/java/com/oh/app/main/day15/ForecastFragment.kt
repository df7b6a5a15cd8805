package com.oh.app.main.day15

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import unnamed.RegionManager

// The forecast tab: a page for each saved region.
class ForecastFragment : Fragment() {

    var viewController: ViewController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val controller = ViewController(inflater.context)
        viewController = controller
        return controller.pager
    }

    override fun onResume() {
        super.onResume()
        viewController?.update()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewController = null
    }

    class PageItem(val regionCode: String, val title: String)

    class ViewController(context: Context) {

        var pageItems: List<PageItem> = emptyList()
        val pager = Pager(context)

        init {
            update()
            pager.adapter = object : PagerAdapter() {
                override fun getCount(): Int = pageItems.size

                override fun isViewFromObject(view: View, item: Any): Boolean = view === item

                override fun getItemPosition(item: Any): Int = POSITION_NONE

                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    TextView(container.context).apply {
                        text = pageItems[position].title
                        gravity = Gravity.CENTER_HORIZONTAL
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                        setPadding(0, (resources.displayMetrics.density * 48).toInt(), 0, 0)
                        container.addView(this)
                    }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    container.removeView(item as View)
                }
            }
        }

        // Takes the saved regions again when they changed.
        fun update() {
            val items = RegionManager.regions.map {
                PageItem(it.id, if (it.displayName.isNotEmpty()) it.displayName else it.name)
            }
            if (items.map { it.regionCode to it.title } != pageItems.map { it.regionCode to it.title }) {
                pageItems = items
                pager.adapter?.notifyDataSetChanged()
            }
        }
    }

    class Pager(context: Context) : ViewPager(context) {

        fun scrollToPage(index: Int) {
            setCurrentItem(index, false)
        }
    }
}
