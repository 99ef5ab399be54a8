/*
 * Stand-in for the base library's web view (com.missu.base.shopping.ui; originally over an X5
 * browser engine): a plain WebView with JavaScript and DOM storage on, for the pay pages.
 */
package com.missu.base.shopping.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
