/*
 * Tests the scan screen Promote1Activity and the result screen Promote2Activity. The Choreographer
 * is paused, so animation frames only run when runFrames advances the main looper, which makes the
 * 0 to 100 percent progress text deterministic. At 100 percent the scan starts the result screen
 * and finishes. Both screens ignore Back.
 */
package com.oh.app.module.promote

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.oh.app.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class PromoteScreensTest {

    // The paused Choreographer draws one frame per clock step
    private fun runFrames(millis: Long) = repeat((millis / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    @Test
    fun scanRunsFromZeroToHundredThenOpensTheResultWithANumberFrom30To60() {
        // Set before the activity is built, so its progress animation only moves with the looper
        // clock.
        ShadowChoreographer.setPaused(true)
        val scan = Robolectric.buildActivity(Promote1Activity::class.java).setup().get()
        val button = scan.findViewById<TextView>(R.id.action_button)
        assertEquals("Scanning 0%", button.text.toString())
        runFrames(1500)
        val halfway = Regex("Scanning (\\d+)%").matchEntire(button.text)!!.groupValues[1].toInt()
        // Only requires progress strictly between the ends; the exact percent at this point is not
        // asserted.
        assertTrue(halfway in 1..99)
        scan.onBackPressed()
        // Back during the scan does not finish it.
        assertFalse(scan.isFinishing)

        // 93 + 100 steps make 3088 ms in all, enough for the scan to reach 100 and start the
        // result screen.
        runFrames(1600)
        assertEquals("Scanning 100%", button.text.toString())
        val intent = shadowOf(scan).nextStartedActivity
        assertEquals(Promote2Activity::class.java.name, intent.component!!.className)
        assertTrue(scan.isFinishing)

        val result = Robolectric.buildActivity(Promote2Activity::class.java, intent).setup().get()
        val title = result.findViewById<TextView>(R.id.title_label).text
        // Only the 30..60 range is asserted, not a particular number.
        assertTrue(Regex("Result (\\d+)").matchEntire(title)!!.groupValues[1].toInt() in 30..60)
    }

    @Test
    fun resultScreenIgnoresBackAndEitherButtonClosesIt() {
        // A fresh activity for each button, since the first click finishes the one it is on.
        for (button in listOf(R.id.action_button, R.id.close_view)) {
            val intent = Intent(RuntimeEnvironment.getApplication(), Promote2Activity::class.java)
            val result = Robolectric.buildActivity(Promote2Activity::class.java, intent).setup().get()
            result.onBackPressed()
            assertFalse(result.isFinishing)
            result.findViewById<View>(button).performClick()
            assertTrue(result.isFinishing)
        }
    }
}
