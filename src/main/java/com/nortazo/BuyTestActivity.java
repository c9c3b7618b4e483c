package com.nortazo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

import timber.log.Timber;

/**
 * Shows the purchase page named by the "url" extra; Back returns to the screen that opened it
 * (named by the "activity" extra), which asks the server again whether the test is bought.
 */
public class BuyTestActivity extends Activity {

    public WebView webView;
    public AVLoadingIndicatorView avi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_test);
        Timber.d("onCreate: %s from %s", getIntent().getStringExtra("url"), getIntent().getStringExtra("activity"));

        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // pages of the shop open inside this screen, not in a browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                avi.setVisibility(View.VISIBLE);
                avi.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                avi.hide();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
    }
}
