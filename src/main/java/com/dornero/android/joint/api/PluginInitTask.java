/*
 * Calls an init(Activity, String) method on the target through ApiYYH's own getDeclaredMethod and
 * invoke helpers, then reports OK to the handler. OK is sent once invoke returns, whatever the
 * init method did.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.lang.reflect.Method;

final class PluginInitTask implements Runnable {
    final ApiYYH target;
    final Context context;
    final String initArg;
    final PluginResultHandler callback;

    PluginInitTask(ApiYYH target, Context context, String initArg, PluginResultHandler callback) {
        this.target = target;
        this.context = context;
        this.initArg = initArg;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Method initMethod = this.target.getDeclaredMethod("init", new Class[]{Activity.class, String.class});
        // The stored Context is cast to Activity, so it must be an Activity; any other context
        // throws ClassCastException here before any result is sent.
        this.target.invoke(initMethod, (Activity)this.context, this.initArg);
        if(this.callback != null) {
            this.callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
        }

    }
}
