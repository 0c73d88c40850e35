/*
 * Opens the URL from the "url" intent extra in a WebView with JavaScript enabled, and gives it a
 * close button. The static webView and flag show other code the current view and whether this
 * screen is open. flag is set true on create and set false on back or destroy. A load error
 * finishes the activity.
 */
package com.lorranix.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lorranix.R;
import com.lorranix.util.AppLog;

public class PhotoWebActivity extends Activity {
    public static WebView webView;
    public static volatile boolean flag = false;
    Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_home_photo);
        String url = getIntent().getStringExtra("url");

        flag = true;
        AppLog.d("MMM", "Url:" + url);
        webView = (WebView) findViewById(R.id.my_home_webview_photo);
        closeButton = (Button) findViewById(R.id.my_home_photo_close_butn);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // The client is attached after loadUrl, and its only override handles load errors.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the activity finishes and the view is blanked.
                PhotoWebActivity.this.finish();
                webView.loadData("", "", "");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoWebActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; the lines after it only clear flag
        // and finish again.
        flag = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        // The static reference is cleared only while it still points at this activity's view. A
        // newer instance that has already replaced it keeps its own reference.
        if (webView != null && webView == findViewById(R.id.my_home_webview_photo)) {
            webView = null;
        }
    }
}
