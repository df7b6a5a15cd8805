/*
 * Starts KsAdSDK from remote adapter config and then builds ad adapters for each ad format.
 * initializeSDK reads ks_adapter under data/adapter_config and needs both a non-empty appid and a
 * non-empty appname before it marks KsState ready. It initializes the SDK and sets the KS
 * initialized flag in OhAdsManager only when init_first is true or absent. The SDK debug setting
 * follows the host app's debuggable flag, which is looked up once and kept in CachedDebugFlag.
 * createInstance returns null until that KS flag is true.
 */
package com.oh.ad.ksadapter;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Trace;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.oh.ad.core.config.OhAdConfig;

import java.util.Map;

import nc.rehtae.wytuaeb.locky.AdConfig;
import nc.rehtae.wytuaeb.locky.AdType;
import nc.rehtae.wytuaeb.locky.ConfigUtils;
import nc.rehtae.wytuaeb.locky.CachedDebugFlag;
import nc.rehtae.wytuaeb.locky.KsBannerAdapter;
import nc.rehtae.wytuaeb.locky.KsFeedAdapter;
import nc.rehtae.wytuaeb.locky.KsNativeAdapter;
import nc.rehtae.wytuaeb.locky.KsRewardAdapter;
import nc.rehtae.wytuaeb.locky.KsSplashAdapter;
import nc.rehtae.wytuaeb.locky.KsState;
import nc.rehtae.wytuaeb.locky.OhAdsManager;
import nc.rehtae.wytuaeb.locky.PerformanceTracker;

public class OhKsAdapter {

	public static String getVersion() {
		return "beta:7.0.0.9";
	}

	public static String getSHA1() {
		return "d20f0e32d079ec178afaeffdab8cbf85cba57b84";
	}

	public static final String TAG = "OH_KS_ADAPTER";

	public static void preInitSDK(Application context) {
		// nothing to do before initializeSDK
	}

	/**
	 * Initialize the sdk
	 */
	public static void initializeSDK(Application context) {
		// Later calls return here once an init has run, because only the init path sets this flag
		// to true.
		if (OhAdsManager.INSTANCE.isAdapterInitialized("KS")) {
			return;
		}
		// The adapter is marked not initialized first, so createInstance returns null while this
		// call runs and after any exit that skips init.
		OhAdsManager.INSTANCE.setAdapterInitialized("KS", false);

		// Stops re-entry while KsState marks an init as in progress.
		if (KsState.isInitializing) {
			return;
		}
		PerformanceTracker.start("Opt_Ad_KsSDK_Init");
		try {
			Map<String, Object> adapterConfig =
					(Map<String, Object>) OhAdConfig.INSTANCE.optMap(null
							,"data", "adapter_config", "ks_adapter");
			boolean useCustomInitSDK =
					ConfigUtils.getBoolean(adapterConfig, true, "init_first");
			// A null appid becomes an empty string, so the length check below never sees null.
			String appid = ConfigUtils.getString(adapterConfig, "", "appid");
			if (appid == null) {
				appid = "";
			}
			String appname = "";
			String configAppname = ConfigUtils.getString(adapterConfig, "", "appname");
			if (configAppname != null) {
				appname = configAppname;
			}

			getVersion();
			KsAdSDK.getSDKVersion();

			// Both values must be non-empty: for example, an appid with no appname skips init and
			// leaves isSdkReady false.
			if (appid.length() > 0 && appname.length() > 0) {
				if (useCustomInitSDK) {
					KsState.isInitializing = true;

					// This is set before KsAdSDK.init, so if init throws, the flag stays true and
					// later calls return at the first check.
					OhAdsManager.INSTANCE.setAdapterInitialized("KS", true);

					SdkConfig.Builder builder = new SdkConfig.Builder()
							.appId(appid)
							.appName(appname)
							.showNotification(true);

					// debug flag of the host app, cached after the first lookup
					boolean debug;
					// A null cache means no lookup has happened yet; once the cache is set, true
					// or false, it is reused.
					Boolean cachedDebug = CachedDebugFlag.debuggable;
					if (cachedDebug != null) {
						debug = cachedDebug;
					} else {
						PackageManager packageManager = OhAdsManager.INSTANCE.getContext().getPackageManager();
						Boolean debuggable;
						try {
							// Masks the app's flags with FLAG_DEBUGGABLE: for example, flags 0x2
							// give 0x2, which is nonzero, so the result is true.
							debuggable = (packageManager.getApplicationInfo(
									OhAdsManager.INSTANCE.getContext().getPackageName(), 0).flags
									& ApplicationInfo.FLAG_DEBUGGABLE) != 0;
						} catch (Throwable e) {
							// Any failure in the lookup counts as not debuggable, and that false
							// is cached too, so the lookup is never retried.
							debuggable = Boolean.FALSE;
						}
						CachedDebugFlag.debuggable = debuggable;
						debug = debuggable;
					}

					KsAdSDK.init(context, builder.debug(debug).build());
				}

				// This line is also reached when init_first is false: the SDK then counts as
				// ready, but the initialized flag stays false and createInstance returns null.
				KsState.isSdkReady = true;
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
		if (!OhAdsManager.INSTANCE.isAdapterInitialized("KS")) {
			// must be initialized first
			return null;
		}

		// cases are AdType ordinals
		switch (adType.ordinal()) {
			case 0:
				return new KsRewardAdapter(adConfig);
			case 3:
				return new KsSplashAdapter(adConfig);
			case 1:
				// Ordinal 1 always gets a banner adapter; the style is not checked here.
				return new KsBannerAdapter(adConfig);
			case 2:
				// isDirect selects the native adapter; otherwise the feed adapter is used.
				if (adConfig.isDirect) {
					return new KsNativeAdapter(adConfig);
				} else {
					return new KsFeedAdapter(adConfig);
				}
		}

		// Any ordinal without a case ends here and returns null.
		return null;
	}
}
