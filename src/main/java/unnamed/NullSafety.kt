package unnamed

object NullSafety {

    // A legend marker's text: the value and its level.
    fun formatLevel(value: String, level: String): String = "$value $level"
}
