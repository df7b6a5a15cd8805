/*
 * Runnable that defers a backstage activity start: when run, it passes the stored BackstageImpl,
 * context, intent and component to BackstageImpl.startBackstageActivity with the USER_PRESENT
 * type.
 */
package com.obraren.sceneadsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BackstageImpl$2 implements Runnable {
    public final BackstageImpl backstageImpl;
    public final Context context;
    public final Intent intent;
    public final ComponentName componentName;

    public BackstageImpl$2(BackstageImpl backstageImpl, Context context, Intent intent, ComponentName componentName) {
        this.backstageImpl = backstageImpl;
        this.context = context;
        this.intent = intent;
        this.componentName = componentName;
    }

    @Override
    public void run() {
        // USER_PRESENT is fixed here, so every start queued through this task carries that type.
        BackstageImpl.startBackstageActivity(this.backstageImpl, this.context, this.intent, this.componentName, BackstageImpl.Type.USER_PRESENT);
    }
}
