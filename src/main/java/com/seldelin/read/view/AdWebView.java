/*
 * Installs a WebViewClient that resets both flags when a page starts, marks a main-frame error,
 * and sets isAdLoaded when the page finishes.
 */
package com.seldelin.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView showing an ad page; isAdLoaded tells whether the last page loaded without error. */
public class AdWebView extends WebView {

	public boolean isAdLoaded = false;
	private boolean failed;

	public AdWebView(Context context) {
		super(context);
		init();
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				failed = false;
				isAdLoaded = false;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Errors on images, scripts and other subresources are ignored; only the page
				// itself counts.
				if (request.isForMainFrame()) {
					failed = true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// isAdLoaded stays false from page start until here, so a reader sees true only
				// after a clean finish.
				isAdLoaded = !failed;
			}
		});
	}
}
