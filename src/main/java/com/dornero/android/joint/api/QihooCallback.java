/*
 * Checks a successful server response before passing it on. The response text must parse as a JSON
 * object whose result object holds 360_id and 360_token. If it does, the original response is
 * forwarded unchanged to onSuccess; otherwise a ServerError with code 401 goes to onFail. Failures
 * pass straight through.
 */
package com.dornero.android.joint.api;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

final class QihooCallback implements ApiCallback {
    final ApiQihoo api;
    final ApiCallback callback;

    QihooCallback(ApiQihoo api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object response) {
        try {
            JSONObject result = new JSONObject(response.toString()).getJSONObject("result");
            // The values are read only so that getString throws when a key is missing; nothing is
            // kept.
            result.getString("360_id");
            result.getString("360_token");
        } catch (Exception e) {
            if(this.callback != null) {
                ServerError error = new ServerError();
                error.err_code = 401;
                error.err_detail = "parse response json happen exception.";
                this.callback.onFail(error);
            }
            return;
        }

        if(this.callback != null) {
            this.callback.onSuccess(response);
        }

    }

    @Override
    public final void onFail(ServerError error) {
        if(this.callback != null) {
            this.callback.onFail(error);
        }

    }
}
