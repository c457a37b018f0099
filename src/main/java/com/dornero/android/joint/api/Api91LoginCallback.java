package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;

/**
 * The login answer of Api91, passed on unchanged to the wrapped callback.
 */
final class Api91LoginCallback extends ForwardingCallback {
    Api91LoginCallback(Api91 api, ApiCallback callback) {
        // A null callback is allowed; ForwardingCallback then drops both answers.
        super(callback);
    }
}
