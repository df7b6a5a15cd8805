/*
 * Each call reads the asset anew; the RuntimeException createFromAsset throws for a missing or
 * unreadable font becomes null.
 */
package unnamed

import android.graphics.Typeface
import com.oh.framework.app.base.BaseApplication

// A font shipped in the app's assets; null when there is none at that path.
object TypefaceLoader {

    fun load(path: String): Typeface? = try {
        Typeface.createFromAsset(BaseApplication.getContext().assets, path)
    } catch (e: RuntimeException) {
        null
    }
}
