/*
 * Each lookup builds a new WidgetData from the id; nothing is cached.
 */
package unnamed

// The app's widget kinds by id.
object WidgetDataProvider {

    operator fun get(id: String): WidgetData = WidgetData(id)
}
