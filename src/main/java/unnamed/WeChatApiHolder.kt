/*
 * api is created and registered on first access only; lazy's default synchronized mode makes
 * concurrent first calls share one instance.
 */
package unnamed

import com.oh.framework.app.base.BaseApplication
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

// The WeChat open SDK's entry, registered once for the app.
object WeChatApiHolder {

    // The app's WeChat AppID is the maker's and can't be had.
    private const val appId = ""

    val api: IWXAPI? by lazy {
        WXAPIFactory.createWXAPI(BaseApplication.getContext(), appId, true).apply { registerApp(appId) }
    }
}
