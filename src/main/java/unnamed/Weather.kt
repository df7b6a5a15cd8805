/*
 * Both classes keep no-argument constructors and mutable fields so fastjson can fill them.
 */
package unnamed

// The rain-radar frames: one image per time step.
class Weather {
    var items: List<RadarImage>? = null
}

class RadarImage {
    var imageUrl: String = ""
}
