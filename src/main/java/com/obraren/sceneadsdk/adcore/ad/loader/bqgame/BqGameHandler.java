/*
 * Initializes a mini-game SDK once and then opens either a specific game or a game list screen.
 * init runs two config requests on a cached thread pool and waits on a two-count latch until both
 * have reported. It then builds a GameConfig with ad ids chosen by ad type, calls GameSdk.init,
 * registers the listeners and posts completion to the UI thread. The static fields initialized,
 * exitPopupSwitch and positionConfig are shared between that worker thread and callers.
 * checkInitAndShow chains init and then show.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.bqgame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.controller.PositionConfigController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.IPositionConfigListener;
import com.obraren.sceneadsdk.adcore.ad.loader.bqgame.data.BaoQuGameResponse;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.adcore.core.SourceManager;
import com.obraren.sceneadsdk.base.common.ad.SceneAdPath;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityUtils;
import unnamed.BqGameAdListener;
import unnamed.BqGameConfigLoader;
import unnamed.BqGamePlayListener;
import unnamed.GameConfig;
import unnamed.GameImageLoader;
import unnamed.GameListeners;
import unnamed.GameSdk;
import unnamed.InitCallback;
import unnamed.InitCompleteTask;
import unnamed.InitFailTask;
import unnamed.RequestCallback;
import unnamed.StringDecoder;
import unnamed.ThreadUtils;

public class BqGameHandler {

    public static final String TAG = StringDecoder.decode("");

    /**
     * Set under the GameSdk.class lock on the worker thread; volatile so the fast path in init
     * sees that write from the caller's thread.
     */
    public static volatile boolean initialized;

    /**
     * 退出弹窗开关，取自服务端返回的配置。
     */
    public static boolean exitPopupSwitch;

    /**
     * Id of the game most recently started directly by show; reset to null on each show call and
     * left null when the list screen opens instead.
     */
    public static String currentAdId;

    /**
     * Written from the position-config success callback and read once by the init worker after the
     * latch opens; keeps its earlier value, null at first, when the fetch fails.
     */
    public static volatile PositionConfigBean positionConfig;

    /**
     * 检测是否需要执行初始化，如果需要初始化，则直接执行初始化。
     * 初始化在子线程中执行
     *
     * @param application app
     */
    public static void checkInitAndShow(Application application, final String adId, final SceneAdPath path) {
        // show runs only from onComplete, which init posts to the UI thread; a failed init reaches
        // onFail, which does nothing, so nothing is shown.
        init(application, new InitCallback() {
            @Override
            public void onComplete() {
                BqGameHandler.show(application, adId, path);

            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Synchronized, so callers enter one at a time, but initialized is set later on the worker
     * thread, so a second call made before the worker finishes starts another worker.
     */
    public static synchronized void init(final Application app, final InitCallback listener) {
        if (initialized) {
            // Already initialized: completion is reported on the UI thread without fetching config
            // again.
            ThreadUtils.runInUiThread(new InitCompleteTask(listener), true);
            return;
        }

        try {

            // Missing SDK params, or an empty game host or app id, throws, and the catch below
            // reports it through onFail on the UI thread.
            if (SceneAdSdk.getParams() == null) {
                throw new RuntimeException(StringDecoder.decode(""));
            }
            String host = SceneAdSdk.getParams().getBQGameAppHost();
            String appid = SceneAdSdk.getParams().getBQGameAppid();
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(appid)) {
                throw new RuntimeException(StringDecoder.decode(""));
            }

            // The matching ad source is initialized first if it is registered but not yet ready; a
            // missing source is skipped.
            AdSource bqgame = SourceManager.getInstance().getAdSource(StringDecoder.decode(""));
            if (bqgame != null && !bqgame.isReady()) {
                bqgame.init(app, SceneAdSdk.getParams());
            }

            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Count of two means one countDown per request, from either its success or its
                    // failure callback, so await returns only after both requests have answered.
                    final CountDownLatch countDownLatch = new CountDownLatch(2);
                    PositionConfigController.getInstance(app)
                            .fetchPositionConfig(StringDecoder.decode(""), StringDecoder.decode(""), new IPositionConfigListener() {
                                @Override
                                public void onGetConfigFail(int code, String msg) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onGetConfigSuccess(PositionConfigBean positionConfig) {
                                    BqGameHandler.positionConfig = positionConfig;
                                    countDownLatch.countDown();
                                }
                            });

                    BqGameConfigLoader.getInstance().loadConfig(new RequestCallback() {
                        @Override
                        public void onFail(String msg) {
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            BaoQuGameResponse response = (BaoQuGameResponse) obj;
                            BqGameHandler.exitPopupSwitch = response.isExitPopupSwitch();
                            countDownLatch.countDown();
                        }
                    });

                    try {
                        // Blocks the worker thread, not the caller; if interrupted, the stack
                        // trace is printed and init continues with whatever config has arrived.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Snapshot of the shared field, so the loop below works on a single value.
                    PositionConfigBean loadedConfig = BqGameHandler.positionConfig;
                    synchronized (GameSdk.class) {
                        // Re-checked under the GameSdk.class lock because overlapping init calls
                        // can each reach this point; only the first one builds the config and
                        // calls GameSdk.init.
                        if (!initialized) {
                            GameConfig config = new GameConfig();
                            // Keeps its previous value, false by default, if the game config
                            // request failed.
                            config.exitPopupSwitch = exitPopupSwitch;
                            config.appId = SceneAdSdk.getParams().getBQGameAppid();
                            config.appHost = SceneAdSdk.getParams().getBQGameAppHost();

                            GameConfig.AdIds adIds = new GameConfig.AdIds();
                            if (loadedConfig != null) {
                                List<PositionConfigBean.PositionConfigItem> items = loadedConfig.getAdConfig();
                                for (PositionConfigBean.PositionConfigItem item : items) {
                                    if (item != null) {
                                        String id = item.getAdId();
                                        // 按广告类型编号分配到对应的广告位
                                        switch (item.getAdType()) {
                                            // Type 2 fills the interstitial slot, 4 fills native
                                            // and feed, 1 fills video, 5 fills icon, and 15 fills
                                            // reward and full video. Other types are ignored, and
                                            // a later item of the same type overwrites an earlier
                                            // one. For example, items (2,"a") and (4,"b") leave
                                            // interstitial "a", native and feed "b", and the other
                                            // slots unset.
                                            case 2:
                                                adIds.interstitialAdId = id;
                                                break;
                                            case 4:
                                                adIds.nativeAdId = adIds.feedAdId = id;
                                                break;
                                            case 1:
                                                adIds.videoAdId = id;
                                                break;
                                            case 5:
                                                adIds.iconAdId = id;
                                                break;
                                            case 15:
                                                adIds.rewardVideoAdId = adIds.fullVideoAdId = id;
                                                break;
                                        }
                                    }
                                }
                            }
                            config.adIds = adIds;
                            GameSdk.init(app, config, new GameImageLoader(), SceneAdSdk.isDebug());

                            GameListeners.playListener = new BqGamePlayListener(app);
                            GameListeners.adListener = new BqGameAdListener(app);
                        }
                        // Set even when another worker already initialized, so the flag ends true
                        // once any worker gets here.
                        initialized = true;
                    }

                    // Completion is posted even if a request failed; a failure only leaves the
                    // related ad ids or the switch unset.
                    ThreadUtils.runInUiThread(new InitCompleteTask(listener), true);
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown before the worker is submitted reach here; errors inside the
            // worker are not routed to onFail.
            ThreadUtils.runInUiThread(new InitFailTask(listener, e), true);
            e.printStackTrace();
        }
    }

    public static void show(Context context, String adId, SceneAdPath path) {

        try {
            // Any exception while reading GameSdk.config is logged and ends show without opening
            // anything.
            GameConfig config = GameSdk.config;
        } catch (Exception e) {
            LogUtils.loge(TAG, e);
            return;
        }

        // Cleared first, so it holds an id only when this call starts that game directly.
        BqGameHandler.currentAdId = null;

        // An empty id, or an id GameSdk has no game info for, opens BqGameActivity with the path;
        // a known id starts that game directly.
        if (TextUtils.isEmpty(adId) || (!TextUtils.isEmpty(adId) && GameSdk.getGameInfo(adId) == null)) {
            Intent intent = new Intent(context, BqGameActivity.class);
            // NEW_TASK lets the start work when context is the Application rather than an
            // Activity, as it is when called from checkInitAndShow.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(StringDecoder.decode(""), path);
            ActivityUtils.startActivitySafely(context, intent);
            try {
                JSONObject jType = new JSONObject();
                jType.put(StringDecoder.decode(""), StringDecoder.decode(""));
                // Statistics event for opening the list screen; a JSON error only skips the event.
                StatisticsManager.getIns(context).doMiniGameEven(StringDecoder.decode(""), jType);
            } catch (JSONException e) {
            }
        } else {
            GameSdk.startGame(adId);
            // Set only after startGame returns, so an exception there leaves it null.
            BqGameHandler.currentAdId = adId;

            try {
                JSONObject jType = new JSONObject();
                jType.put(StringDecoder.decode(""), StringDecoder.decode(""));
                jType.put(StringDecoder.decode(""), adId);
                jType.put(StringDecoder.decode(""), StringDecoder.decode(""));
                // Statistics event for the direct start, including the game id.
                StatisticsManager.getIns(context).doMiniGameEven(StringDecoder.decode(""), jType);
            } catch (JSONException e) {
            }
        }
    }
}
