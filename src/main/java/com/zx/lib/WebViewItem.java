package com.zx.lib;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view the engine places over the game; pages it links to open in it rather than in a
 * browser.
 */
public class WebViewItem extends WebView {

	public WebViewItem(Context context) {
		super(context);
		// Without a WebViewClient, a clicked link would be handed to another app.
		setWebViewClient(new WebViewClient());
	}
}
