/*
 * A news channel as a plain, immutable pair of numeric id and display name.
 */
package unnamed

class NewsChannel(val id: Int, val name: String)
