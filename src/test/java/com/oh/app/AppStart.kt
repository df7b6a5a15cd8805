/*
 * The custom runner picks Robolectric's graphics mode before the test runs, then start follows the
 * chain of in-app launch intents, building and idling each activity in turn until none is left.
 * Only the last activity is inspected.
 */
package com.oh.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The start command (README): the manifest's launcher activity through to the main screen, as Android starts it.
// It prints the texts on show and, where Robolectric's native graphics runs, saves target/main-screen.png.
@RunWith(AppStart.Runner::class)
class AppStart {

    /**
     * The also block runs while the super-constructor argument is evaluated, so the property is
     * set before the runner is built.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass.also {
        /**
         * For example, Mac OS X becomes mac and Windows 11 becomes windows, the native resource
         * folder names.
         */
        val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "mac" else it.substringBefore(' ') }
        val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else if (it == "arm64") "aarch64" else it }
        /**
         * NATIVE is chosen only when a native runtime library for this os and arch is on the
         * classpath; otherwise LEGACY avoids needing one.
         */
        val native = listOf("so", "dylib", "dll").any { ext ->
            Runner::class.java.classLoader.getResource("native/$os/$arch/librobolectric-nativeruntime.$ext") != null
        }
        System.setProperty(GRAPHICS_MODE, if (native) "NATIVE" else "LEGACY")
    })

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        lateinit var activity: Activity
        // Each hop lets two seconds of posted work run, then follows the next started activity
        // only if it belongs to this package, so a start outside it ends the chain.
        while (intent != null) {
            println("started: " + intent.component!!.className)
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(Activity::class.java), intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        val root = activity.window.decorView
        println("screen: " + texts(root))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("dialog: " + texts(it.window!!.decorView)) }
        if (System.getProperty(GRAPHICS_MODE) == "NATIVE") {
            // The decor view is measured and laid out at an exact 1080x1920 so it can be drawn
            // into a bitmap of the same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/main-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: " + file.absolutePath)
        }
    }

    /**
     * Depth-first walk that skips invisible views with their whole subtrees and keeps non-blank
     * TextView texts in child order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val GRAPHICS_MODE = "robolectric.graphicsMode"
    }
}
