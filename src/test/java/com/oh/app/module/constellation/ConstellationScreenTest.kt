/*
 * Robolectric tests for ConstellationActivity and ConstellationHelper. The screen is opened with
 * or without a Constellation extra, and its header, overall score, star ratings and lucky values
 * are checked against what ConstellationHelper returns for today. Sign boundaries are checked on
 * fixed 2024 dates.
 */
package com.oh.app.module.constellation

import android.content.Intent
import android.widget.ImageView
import com.oh.app.R
import com.oh.app.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ConstellationHelper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ConstellationScreenTest {

    private fun open(sign: Constellation?): ConstellationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ConstellationActivity::class.java)
        // With no extra, the screen is expected to pick today's sign.
        if (sign != null) intent.putExtra(ConstellationActivity.EXTRA_CONSTELLATION, sign)
        return Robolectric.buildActivity(ConstellationActivity::class.java, intent).setup().get()
    }

    /**
     * Counts the lit stars in a ConstellationRatingView by checking which of its five images were
     * created from ic_rating_on, so the result runs from 0 to 5.
     */
    private fun stars(activity: ConstellationActivity, ratingId: Int): Int {
        val rating = activity.findViewById<ConstellationRatingView>(ratingId)
        return listOf(R.id.iv_level_1, R.id.iv_level_2, R.id.iv_level_3, R.id.iv_level_4, R.id.iv_level_5).count {
            shadowOf(rating.findViewById<ImageView>(it).drawable).createdFromResId == R.drawable.ic_rating_on
        }
    }

    @Test
    fun chosenSignShowsItsNameRatingsAndLuckyValues() {
        val activity = open(Constellation.LEO)
        val today = Calendar.getInstance()
        val score = ConstellationHelper.getOverallScore(today, Constellation.LEO)
        assertEquals("狮子座", activity.text(R.id.header_title_label))
        assertEquals(score.toString(), activity.text(R.id.tv_overall))
        // The overall score is shown both as a number and as that many lit stars.
        assertEquals(score, stars(activity, R.id.over_all_rating_view))
        listOf(R.id.healthy_rating_view, R.id.love_rating_view, R.id.work_rating_view, R.id.wealthy_rating_view)
            .forEach { assertEquals(true, stars(activity, it) in 2..5) }
        assertEquals(ConstellationHelper.getLuckyConstellation(today, Constellation.LEO), activity.text(R.id.tv_lucky_constellation))
        // Colour and number vary, so only their range is checked: a colour from lucky_colors and a
        // number from 0 to 20.
        assertEquals(true, activity.text(R.id.tv_lucky_color) in activity.resources.getStringArray(R.array.lucky_colors))
        assertEquals(true, activity.text(R.id.tv_lucky_number).toInt() in 0..20)
    }

    @Test
    fun withNoSignChosenTodaysSignIsShown() {
        val today = ConstellationHelper.getConstellation(Calendar.getInstance())
        assertEquals(today.constellationName, open(null).text(R.id.header_title_label))
    }

    @Test
    fun signsChangeOnTheFirstDayOfTheirRangeAndCapricornSpansTheNewYear() {
        // Calendar months count from zero, hence month - 1.
        fun signOn(month: Int, day: Int) = ConstellationHelper.getConstellation(Calendar.getInstance().apply { set(2024, month - 1, day) })
        // Each sign starts on the first day of its range, so 20 March is still Pisces and 21 March
        // is Aries. Capricorn covers both 31 December and 1 January.
        assertEquals(Constellation.PISCES, signOn(3, 20))
        assertEquals(Constellation.ARIES, signOn(3, 21))
        assertEquals(Constellation.SAGITTARIUS, signOn(12, 21))
        assertEquals(Constellation.CAPRICORN, signOn(12, 31))
        assertEquals(Constellation.CAPRICORN, signOn(1, 1))
        assertEquals(Constellation.AQUARIUS, signOn(1, 20))
    }
}
