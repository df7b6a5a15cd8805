// Stand-in for the scene-ad SDK's entry point (com.obraren.sceneadsdk), which no registry serves: nothing is reported.
package com.obraren.sceneadsdk.adcore.core

object SceneAdSdk {

    @JvmStatic
    fun triggerBehavior(behavior: Int, extra: String) {
    }
}
