// Stand-in for the news content SDK's load listener (com.obraren.content), which no registry serves.
package com.obraren.content.info

interface InfoListener {
    fun onLoaded(loader: InfoLoader, channels: List<String>?)

    fun onLoadedError(message: String?)
}
