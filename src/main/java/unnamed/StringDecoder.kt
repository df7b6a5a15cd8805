/*
 * Both functions are identities: each returns exactly the text it receives.
 */
package unnamed

// The build's strings were hidden behind this decoder; it hands its argument back and decodes nothing.
object StringDecoder {

    fun decode(text: String): String = text

    fun o(text: String): String = text
}
