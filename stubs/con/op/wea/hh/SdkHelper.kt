// Stand-in for the third-party SDKs' hook on the main screen (ad, push and analytics SDKs, none served): nothing is attached.
package con.op.wea.hh

import android.app.Activity

object SdkHelper {

    fun attach(activity: Activity) {
    }
}
