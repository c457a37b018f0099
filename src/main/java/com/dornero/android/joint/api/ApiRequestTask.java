/*
 * Performs one HTTP API call when run. It builds a request from the stored method, URL and
 * parameters, adds a signed Authorization header, executes the request on the shared ApiClient
 * HTTP client and parses the response. A parsed ServerError goes to the callback's onFail and
 * anything else goes to onSuccess; with no callback the result is discarded.
 */
package com.dornero.android.joint.api;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.HttpClient;
import com.s1.lib.internal.AuthSigner;
import com.s1.lib.internal.ResponseWrapper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.net.HttpResponse;

import java.util.HashMap;

final class ApiRequestTask implements Runnable {
    final SdkPluginBase owner;
    final String method;
    final String url;
    final HashMap params;
    final ApiCallback callback;

    ApiRequestTask(SdkPluginBase owner, String method, String url, HashMap params, ApiCallback callback) {
        this.owner = owner;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.setMethod(this.method);
        // relative paths are resolved against the configured base URL
        String fullUrl = this.url.startsWith("http")?this.url:SdkConfig.baseUrl + this.url;
        // For example, payments/create becomes SdkConfig.baseUrl followed by payments/create,
        // while any URL starting with http, including https, is used unchanged.
        builder.setUrl(fullUrl);
        builder.setParams(this.params);
        // The timeout is ten seconds, given in milliseconds.
        builder.setTimeout(10000L);
        // The header is built from the method and the full URL, so it must come after the base URL
        // has been applied.
        builder.addHeader("Authorization", AuthSigner.sign(this.method, fullUrl));
        HttpResponse response = builder.build().execute(ApiClient.getHttpClient());
        // A null class is passed, so no typed mapping is requested, and the branch below tells
        // errors apart only by the ServerError type.
        Object result = new ResponseWrapper(response).parseAs((Class)null);

        if(result instanceof ServerError) {
            ServerError error = (ServerError)result;
            if(this.callback != null) {
                this.callback.onFail(error);
            }
        } else if(this.callback != null) {
            this.callback.onSuccess(result);
        }
    }
}
