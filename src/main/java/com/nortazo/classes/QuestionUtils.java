package com.nortazo.classes;

import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortazo.constants.URL;

/**
 * Puts question HTML on screen: an option's text into its radio button, and a question or an
 * explanation into its TextView, or into its WebView when the HTML holds what a TextView can't
 * show (tables, formulas, frames, scripts). Empty HTML hides both views.
 */
public class QuestionUtils {

    public static void setOptions(String option, RadioButton radioButton) {
        radioButton.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(option, new URLImageParser(radioButton, radioButton.getContext()), null)));
    }

    public static void setData(String html, TextView textView, WebView webView) {
        if (html == null || html.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            return;
        }
        String lower = html.toLowerCase();
        if (lower.contains("<table") || lower.contains("<math") || lower.contains("<iframe") || lower.contains("<script") || html.contains("\\(") || html.contains("$$")) {
            textView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // relative image sources are keys below the S3 base, as for URLImageParser
            webView.loadDataWithBaseURL(URL.S3_BASE_URL.getUrl(), html, "text/html", "UTF-8", null);
        } else {
            webView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(html, new URLImageParser(textView, textView.getContext()), null)));
        }
    }
}
