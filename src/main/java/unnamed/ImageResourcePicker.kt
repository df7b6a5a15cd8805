/*
 * Returns one of three drawable ids, each equally likely, picked afresh on every call.
 */
package unnamed

import com.oh.app.R
import java.util.Random

// Picks one of the share poster's slogan pictures at random.
object ImageResourcePicker {

    private val slogans = intArrayOf(R.drawable.share_slogan_1, R.drawable.share_slogan_2, R.drawable.share_slogan_3)

    fun pick(): Int = slogans[Random().nextInt(slogans.size)]
}
