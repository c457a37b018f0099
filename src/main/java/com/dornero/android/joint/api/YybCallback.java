/*
 * Forwards success and failure unchanged to the wrapped callback and, when SdkConfig.DEBUG is set,
 * logs the result or error under the api's log tag.
 */
package com.dornero.android.joint.api;

import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

final class YybCallback implements ApiCallback {
    final ApiYYB api;
    final ApiCallback callback;

    YybCallback(ApiYYB api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        if(this.callback != null) {
            this.callback.onSuccess(result);
            // Logging happens after forwarding and only inside the null check, so a null callback
            // leaves no log even in debug builds.
            if(SdkConfig.DEBUG) {
                Log.d(this.api.logTag, "onSuccess:" + result);
            }
        }

    }

    @Override
    public final void onFail(ServerError error) {
        if(this.callback != null) {
            this.callback.onFail(error);
            if(SdkConfig.DEBUG) {
                Log.d(this.api.logTag, "onFail:" + error);
            }
        }

    }
}
