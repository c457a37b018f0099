package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;

/**
 * The login answer of ApiOppo, passed on unchanged to the wrapped callback.
 * oppoId is the OPPO user id that the login request was sent for.
 */
final class OppoCallback extends ForwardingCallback {
    OppoCallback(ApiOppo api, String oppoId, ApiCallback callback) {
        // A null callback is allowed; ForwardingCallback then drops both answers silently.
        super(callback);
    }
}
