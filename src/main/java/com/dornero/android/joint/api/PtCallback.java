package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;

/**
 * The login answer of ApiPT, passed on unchanged to the wrapped callback.
 */
final class PtCallback extends ForwardingCallback {
    PtCallback(ApiPT api, ApiCallback callback) {
        // A null callback is allowed; ForwardingCallback then drops both answers.
        super(callback);
    }
}
