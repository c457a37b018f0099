/*
 * Base of the channel login callbacks: it passes each success or failure straight to the wrapped
 * callback, and drops it when that callback is null. Both methods are final, so subclasses only
 * change the constructor.
 */
package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

class ForwardingCallback implements ApiCallback {
    final ApiCallback callback;

    ForwardingCallback(ApiCallback callback) {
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
