/*
 * Starts the Baidu ad SDK from remote adapter config and then builds ad adapters for each ad
 * format. initializeSDK reads the baidu_adapter map under data/adapter_config. It marks BaiduState
 * ready only when that map gives a non-empty appid. It initializes the SDK and sets the Baidu
 * initialized flag in OhAdsManager only when init_first is true or absent. createInstance checks
 * that same flag, so it returns null until initializeSDK has taken that init path.
 */
package com.oh.ad.baiduadapter;

import android.app.Application;
import android.os.Trace;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.oh.ad.core.config.OhAdConfig;

import java.util.Map;

import nc.rehtae.wytuaeb.locky.AdConfig;
import nc.rehtae.wytuaeb.locky.AdType;
import nc.rehtae.wytuaeb.locky.BaiduBannerAdapter;
import nc.rehtae.wytuaeb.locky.BaiduInterstitialAdapter;
import nc.rehtae.wytuaeb.locky.BaiduNativeAdapter;
import nc.rehtae.wytuaeb.locky.BaiduRewardAdapter;
import nc.rehtae.wytuaeb.locky.BaiduSplashAdapter;
import nc.rehtae.wytuaeb.locky.BaiduState;
import nc.rehtae.wytuaeb.locky.BaiduFeedAdapter;
import nc.rehtae.wytuaeb.locky.ConfigUtils;
import nc.rehtae.wytuaeb.locky.OhAdsManager;
import nc.rehtae.wytuaeb.locky.PerformanceTracker;

public class OhBaiduAdapter {

	public static String getVersion() {
		return "beta:7.0.0.9";
	}

	public static String getSHA1() {
		return "d20f0e32d079ec178afaeffdab8cbf85cba57b84";
	}

	public static final String TAG = "OH_BAIDU_ADAPTER";

	public static void preInitSDK(Application context) {
		// nothing to do before initializeSDK
	}

	/**
	 * Initialize the sdk
	 */
	public static void initializeSDK(Application context) {
		// Later calls return here once an init has run, because only the init path sets this flag
		// to true.
		if (OhAdsManager.INSTANCE.isAdapterInitialized("Baidu")) {
			return;
		}
		// The adapter is marked not initialized before any config is read, so createInstance
		// returns null while this call runs and after any exit that skips init.
		OhAdsManager.INSTANCE.setAdapterInitialized("Baidu", false);

		// Stops re-entry while BaiduState marks an init as in progress.
		if (BaiduState.isInitializing) {
			return;
		}
		PerformanceTracker.start("Opt_Ad_BaiduSDK_Init");
		try {
			Map<String, Object> adapterConfig =
					(Map<String, Object>) OhAdConfig.INSTANCE.optMap(null
							,"data", "adapter_config", "baidu_adapter");
			// If the init_first key is missing, this defaults to true, so the SDK is initialized
			// here unless config turns it off.
			boolean useCustomInitSDK =
					ConfigUtils.getBoolean(adapterConfig, true, "init_first");
			// appid stays empty when the key is absent or returns null, and an empty appid skips
			// everything below.
			String appid = "";
			String configAppid = ConfigUtils.getString(adapterConfig, "", "appid");
			if (configAppid != null) {
				appid = configAppid;
			}

			getVersion();
			AdSettings.getSDKVersion();

			if (appid.length() > 0) {
				if (useCustomInitSDK) {
					BaiduState.isInitializing = true;

					// This is set before the SDK init call, so if init throws, the flag stays true
					// and later calls return at the first check.
					OhAdsManager.INSTANCE.setAdapterInitialized("Baidu", true);

					String channelId = OhAdsManager.channelId;

					BDAdConfig.Builder builder = new BDAdConfig.Builder()
							.setAppsid(appid);
					// The channel id is passed only when it is non-null.
					if (channelId != null) {
						builder.setChannelId(OhAdsManager.channelId);
					}
					BDAdConfig baiduConfig = builder.build(context);
					baiduConfig.init();

					// setup permissions
					MobadsPermissionSettings.setPermissionReadDeviceID(true);
					MobadsPermissionSettings.setPermissionLocation(true);
					MobadsPermissionSettings.setPermissionStorage(true);
					MobadsPermissionSettings.setPermissionAppList(true);
				}

				// This line is also reached when init_first is false: the SDK then counts as
				// ready, but the initialized flag stays false and createInstance returns null.
				BaiduState.isSdkReady = true;
			}
		} finally {
			// Runs on every exit from the try block, including a thrown exception.
			Trace.endSection();
		}
	}

	/**
	 * Create the adapter instance
	 */
	public static Object createInstance(AdType adType, AdConfig adConfig) {
		if (!OhAdsManager.INSTANCE.isAdapterInitialized("Baidu")) {
			// must be initialized first
			return null;
		}

		// cases are AdType ordinals
		switch (adType.ordinal()) {
			case 0:
				return new BaiduRewardAdapter(adConfig);
			case 3:
				return new BaiduSplashAdapter(adConfig);
			case 1:
				// TextUtils.equals treats a null style as unequal to "banner", so a null style
				// gives an interstitial adapter.
				if (TextUtils.equals("banner", adConfig.style)) {
					return new BaiduBannerAdapter(adConfig);
				} else {
					return new BaiduInterstitialAdapter(adConfig);
				}
			case 2:
				// isDirect selects the native adapter; otherwise the feed adapter is used.
				if (adConfig.isDirect) {
					return new BaiduNativeAdapter(adConfig);
				} else {
					return new BaiduFeedAdapter(adConfig);
				}
			// Any other ordinal falls through and returns null.
			default:
				break;
		}

		return null;
	}
}
