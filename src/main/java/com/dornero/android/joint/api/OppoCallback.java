package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

/**
 * Forwards success and failure unchanged to the wrapped callback. A null callback drops both.
 * oppoId is the OPPO user id that the login request was sent for.
 */
final class OppoCallback implements ApiCallback {
    final ApiOppo api;
    final String oppoId;
    final ApiCallback callback;

    OppoCallback(ApiOppo api, String oppoId, ApiCallback callback) {
        this.api = api;
        this.oppoId = oppoId;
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
