package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;

/**
 * The login answer of Api5Gwan, passed on unchanged to the wrapped callback.
 */
final class Api5LoginCallback extends ForwardingCallback {
    Api5LoginCallback(Api5Gwan api, ApiCallback callback) {
        // A null callback is allowed; ForwardingCallback then drops both answers.
        super(callback);
    }
}
