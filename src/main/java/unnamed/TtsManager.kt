/*
 * onInit must receive the engine's init status after tts is assigned; success sets the Chinese
 * locale, marks ready and runs the waiting speech once, while failure shuts the engine down and
 * drops it with the waiting speech.
 */
package unnamed

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

// Speaks texts through Android's TextToSpeech; a text given before the engine is ready waits in pendingSpeech.
object TtsManager {

    var tts: TextToSpeech? = null

    var ready = false

    var pendingSpeech: Runnable? = null

    fun onInit(context: Context, status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            tts?.shutdown()
            tts = null
            pendingSpeech = null
            return
        }
        tts?.language = Locale.CHINA
        ready = true
        pendingSpeech?.run()
        pendingSpeech = null
    }

    fun speakText(text: String) {
        // QUEUE_FLUSH cuts off speech in progress, and the text doubles as the utterance id.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }

    fun stop() {
        tts?.stop()
    }
}
