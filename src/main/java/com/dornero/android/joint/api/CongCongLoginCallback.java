package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;

/**
 * The login answer of ApiCongCong, passed on unchanged to the wrapped callback.
 */
final class CongCongLoginCallback extends ForwardingCallback {
    CongCongLoginCallback(ApiCongCong api, ApiCallback callback) {
        // A null callback is allowed; ForwardingCallback then drops both answers.
        super(callback);
    }
}
