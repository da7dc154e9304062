/*
 * Shows the bundled licenses.html asset in a WebView, using the activity_help layout.
 */
package com.dorradex.rocks;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class LicenseActivity extends BaseActivity {

    @BindView(R.id.webview_help)
    WebView helpWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        helpWebView.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's default long-press handling,
        // such as text selection, does not start.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        helpWebView.loadUrl("file:///android_asset/licenses.html");
    }
}
