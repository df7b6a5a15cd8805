/*
 * Data classes, so two records with equal fields compare equal and hash alike.
 */
package unnamed

// A district of the region catalogue, and an area inside a district.
data class DistrictRecord(val code: String, val province: String, val city: String, val name: String)

data class AreaRecord(val code: String, val province: String, val city: String, val district: String, val name: String)
