/*
 * Turns bytes into lowercase hex, two digits each. Example: bytes -1 and 10 give "ff0a".
 */
package unnamed

object HashUtils {

    fun bytesToString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
