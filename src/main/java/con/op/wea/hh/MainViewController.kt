/*
 * Holds the main screen's state: the page keys and fragments in lists, the activity binding and an
 * optional page-change listener. activity and binding are lateinit, so they must be set before
 * updateLayout or selectHomePage runs; otherwise those calls throw
 * UninitializedPropertyAccessException.
 */
package con.op.wea.hh

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.oh.app.databinding.ActivityMainBinding
import com.oh.app.main.view.TabContentView

// The main screen's pages: their keys and fragments, the pager and its tab bar.
class MainViewController {

    lateinit var activity: AppCompatActivity
    lateinit var binding: ActivityMainBinding
    /**
     * selectHomePage treats an index in this list as a pager position, so the order of the keys
     * must follow the order of the pages.
     */
    val pageKeys: MutableList<String> = ArrayList()
    val fragments: MutableList<Fragment> = ArrayList()
    var pageChangedListener: OnPageChangedListener? = null

    /**
     * An index outside pageKeys throws IndexOutOfBoundsException.
     */
    fun pageKeyAt(index: Int): String = pageKeys[index]

    // Marks the tab of the page on show as the selected one.
    fun updateLayout() {
        val current = binding.viewPager.currentItem
        // A tab with no custom view, or one that is not a TabContentView, is skipped. Every other
        // tab is switched on or off, so exactly one tab ends up marked when the current position
        // has such a tab.
        for (i in 0 until binding.tabLayout.tabCount) {
            (binding.tabLayout.getTabAt(i)?.customView as? TabContentView)?.isUserSelected = i == current
        }
    }

    fun selectHomePage() {
        val index = pageKeys.indexOf(PAGE_HOME)
        // When there is no home key, indexOf gives -1 and the current page stays as it is.
        if (index >= 0) {
            binding.viewPager.currentItem = index
        }
    }

    interface OnPageChangedListener {
        fun onPageChanged(pageKey: String)
    }

    companion object {
        const val PAGE_HOME = "home"
        const val PAGE_FORECAST = "forecast"
        const val PAGE_TOOLS = "tools"
        const val PAGE_PROFILE = "profile"
        const val PAGE_CALENDAR = "calendar"
        const val PAGE_SLEEP = "sleep"
        const val PAGE_VIDEO = "video"
    }
}
