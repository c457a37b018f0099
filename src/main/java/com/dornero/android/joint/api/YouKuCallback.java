/*
 * Delegates success and failure directly to the wrapped callback without changing them, and skips
 * the call entirely when the wrapped callback is null.
 */
package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

final class YouKuCallback implements ApiCallback {
    final ApiYouKu api;
    final ApiCallback callback;

    YouKuCallback(ApiYouKu api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        if(this.callback != null) {
            this.callback.onSuccess(result);
        }

    }

    @Override
    public final void onFail(ServerError error) {
        if(this.callback != null) {
            this.callback.onFail(error);
        }

    }
}
