/*
 * One shared constant so every such intent uses the same extra name.
 */
package unnamed

// The extra that marks a keep-alive service start the app itself asked for.
object ServiceExtras {

    const val extraKey = "started_by_app"
}
