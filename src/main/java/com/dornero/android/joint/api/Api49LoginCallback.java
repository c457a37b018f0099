package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;

/**
 * The login answer of Api49Game, passed on unchanged to the wrapped callback.
 */
final class Api49LoginCallback extends ForwardingCallback {
    Api49LoginCallback(Api49Game api, ApiCallback callback) {
        // A null callback is allowed; ForwardingCallback then drops both answers.
        super(callback);
    }
}
