/*
 * Stand-in for AdvancedWebView (im.delight.android.webview), which no registry serves: a WebView
 * whose onDestroy releases it the way the library does (detach from the parent, stop, destroy).
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        removeAllViews();
        destroy();
    }
}
