// Stand-in for an obfuscated third-party SDK class (a.b.c.d.l5) whose library can't be told or had: it does nothing.
package a.b.c.d

import android.app.Activity

class l5 {

    fun M(activity: Activity) {
    }

    companion object {
        @JvmField
        val M = l5()
    }
}
