package com.dornero.android.joint.api;

import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up an init(Context, Map) method on the target and invokes it with the Lenovo app id, key
 * and realm, then reports OK.
 */
final class LenovoInitTask implements Runnable {
    final ApiLenovo target;
    final Context context;
    final HashMap<String, String> params;
    final PluginResultHandler callback;

    LenovoInitTask(ApiLenovo target, Context context, HashMap<String, String> params,
            PluginResultHandler callback) {
        this.target = target;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    /**
     * The callback is answered on whatever thread runs this task.
     */
    @Override
    public final void run() {
        Method initMethod = this.target.getDeclaredMethod("init", new Class[]{Context.class, Map.class});
        // params is passed as the Map argument. If init throws, invoke rethrows it and the
        // callback gets no result.
        this.target.invoke(initMethod, this.context, this.params);
        // OK is reported once invoke returns; nothing here checks what init itself produced.
        if(this.callback != null) {
            this.callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
        }

    }
}
