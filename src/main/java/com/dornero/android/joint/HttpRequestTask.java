/*
 * A Runnable that performs one signed HTTP request on ApiClient's executor, as queued by
 * JointManager.requestOauth, and reports the parsed response to an ApiCallback. It builds the
 * request from the method, URL and params, with a timeout of 20000 and an Authorization header
 * from AuthSigner.sign. The request runs synchronously on the worker thread; a ServerError goes to
 * onFail and any other result goes to onSuccess.
 */
package com.dornero.android.joint;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.HttpClient;
import com.s1.lib.internal.AuthSigner;
import com.s1.lib.internal.ResponseWrapper;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

final class HttpRequestTask implements Runnable {
	final JointManager manager;
	final String method;
	final String path;
	final HashMap params;
	final ApiCallback callback;
	
	HttpRequestTask(JointManager manager, String method, String path,
			HashMap params, ApiCallback callback) {
		this.manager = manager;
		this.method = method;
		this.path = path;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public final void run() {
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.setMethod(this.method);
		// A path starting with http is used as-is; any other path is appended to
		// SdkConfig.baseApiUrl. The Authorization signature is computed over this resolved URL.
		String url = this.path.startsWith("http") ? this.path
				: SdkConfig.baseApiUrl + this.path;
		builder.setUrl(url);
		builder.setParams(this.params);
		builder.setTimeout(20000L);
		builder.addHeader("Authorization", AuthSigner.sign(this.method, url));
		ResponseWrapper wrapper = new ResponseWrapper(builder.build()
				.execute(ApiClient.getHttpClient()));
		// parseAs(null) yields either a ServerError or the parsed object, and both callbacks run
		// on this worker thread.
		Object obj = wrapper.parseAs(null);
		if (obj instanceof ServerError) {
			ServerError e = (ServerError) obj;
			if (this.callback != null) {
				this.callback.onFail(e);
			}
		} else if (this.callback != null) {
			this.callback.onSuccess(obj);
		}
	}
	
}
