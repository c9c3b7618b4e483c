/*
 * Opens a web page or PDF in a full-screen in-app WebView with a title bar and loading spinner.
 * The launching intent supplies the address, a title key and, optionally, an origin tag. PDF
 * addresses are sent through Google's document viewer, and every link tapped is loaded in the same
 * view. Back navigation can restart the home screen when the origin tag is "gcm".
 */
package com.nortazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import im.delight.android.webview.AdvancedWebView;

import timber.log.Timber;

public class WebArticle extends AppCompatActivity {
    public AdvancedWebView webView = null;

    public TextView tvTitle;
    public AVLoadingIndicatorView avi;
    /**
     * Origin tag from the "activity" extra; it stays empty when the extra is absent.
     */
    public String activity = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Timber.d("onBackPressed");
        // A "gcm" origin starts HomeActivity at position 0 so the user has a screen to return to,
        // before this activity finishes with the reverse slide.
        if (activity.equals("gcm")) {
            Intent intent = new Intent(WebArticle.this, HomeActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Timber.d("onCreate");
        setContentView(R.layout.omr);
        webView = (AdvancedWebView) findViewById(R.id.webViewOmr);
        tvTitle = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("info_title");
        if(getIntent().hasExtra("activity")){
            activity = getIntent().getStringExtra("activity");
        }
        // The code calls isEmpty and endsWith on these extras directly, so the launching intent
        // has to supply both; known title keys map to display text, and any other value is shown
        // as is.
        if (!title.isEmpty()) {
            switch (title) {
                case "career_options":
                    tvTitle.setText("Career Option");
                    break;
                case "career_options_hin":
                    tvTitle.setText("Career Option");
                    break;
                case "Commerce_12th":
                    tvTitle.setText("Commerce 12th");
                    break;
                case "Commerce_11th":
                    tvTitle.setText("Commerce 11th");
                    break;
                default:
                    tvTitle.setText(title);
                    break;
            }
        }
        Timber.d("url : " + url);
        // A link ending in ".pdf" is passed as the url parameter of Google's embedded document
        // viewer; other links load directly.
        if (url.endsWith(".pdf"))
            webView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + url);
        else
            webView.loadUrl(url);
        avi.setVisibility(View.VISIBLE);
        avi.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner shown after the load starts is hidden once a page finishes.
                avi.hide();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("shouldOverrideUrlLoading: url : %s", url);
                // Loading the link in this view keeps navigation inside the activity instead of
                // handing it to an external browser; true tells the WebView it is loaded already.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
    }

    @Override
    public void onDestroy() {
        // Lifecycle calls are forwarded to the WebView so it can pause, resume and release its
        // resources along with the activity.
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
