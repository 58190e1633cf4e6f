/*
 * Shows one web page of the SDK in a WebView.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorlalia.sdk.inner.utils.ResUtils;

/**
 * The URL is fixed at construction. The WebView is found in createView and set up in bindContent,
 * which must run after it.
 */
public class WebDialog extends DialogBase {
    private final Context context;
    private final String url;
    private ImageView closeIcon;
    private WebView webView;

    public WebDialog(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResUtils.getLayoutId(context, "dialog_web"), null);
        closeIcon = (ImageView) view.findViewById(ResUtils.getId(context, "iv_close"));
        webView = (WebView) view.findViewById(ResUtils.getId(context, "wv_page"));
        return view;
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    @Override
    public Object bindContent() {
        // JavaScript is enabled before loading, so scripts on the page run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links loading inside this WebView rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return true;
    }
}
