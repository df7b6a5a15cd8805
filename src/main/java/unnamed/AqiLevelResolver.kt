package unnamed

// The air-quality level of a pollutant concentration: the six bands of the AQI legend, the band's upper limit included.
object AqiLevelResolver {

    private val levels = listOf("优", "良", "轻度", "中度", "重度", "严重")

    private fun bandOf(value: String, vararg limits: Float): String {
        val concentration = value.toFloatOrNull() ?: 0f
        return levels[limits.count { concentration > it }]
    }

    fun pm25Level(value: String): String = bandOf(value, 35f, 75f, 115f, 150f, 250f)

    fun pm10Level(value: String): String = bandOf(value, 50f, 150f, 250f, 350f, 420f)

    fun so2Level(value: String): String = bandOf(value, 50f, 150f, 475f, 800f, 1600f)

    fun no2Level(value: String): String = bandOf(value, 100f, 200f, 700f, 1200f, 2340f)

    fun coLevel(value: String): String = bandOf(value, 5f, 10f, 35f, 60f, 90f)

    fun o3Level(value: String): String = bandOf(value, 160f, 200f, 300f, 400f, 800f)

    // The level of an air-quality index value.
    fun levelOf(value: String): String = bandOf(value, 50f, 100f, 150f, 200f, 300f)

    fun describe(value: String): String = levelOf(value)
}
