/*
 * Shows help pages in a WebView. The address is built from a fixed host, an optional path from the
 * launch extra, and query parameters for the user's name, a version value, the OS release and the
 * language. When a page asks for a file, the WebView's callback is kept and answered in
 * onActivityResult with the chosen image. Back walks through the WebView history before leaving
 * the activity.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.helper.AppSetup;

import java.util.Locale;

public class HelpActivity extends BaseActivity {

    @BindView(R.id.webview_help)
    WebView helpWebView;
    
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);

        // Setting a plain WebViewClient keeps link navigation inside this WebView.
        helpWebView.setWebViewClient(new WebViewClient());
        helpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult answers it, and the chooser offers
                // only openable images.
                HelpActivity.this.filePathCallback = filePathCallback;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                startActivityForResult(Intent.createChooser(contentSelectionIntent, "Image Browser"), 1754);
                // Returning true tells the WebView that the chooser is handled and its callback
                // will be answered.
                return true;
            }
        });
        helpWebView.setLongClickable(true);
        // Consuming every long click keeps the WebView's own long-press handling, such as text
        // selection, from running.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        String uriToLoad = "help.game.example";
        if(getIntent().hasExtra("extra_helpurl")) {
            String helpPath = getIntent().getStringExtra("extra_helpurl");
            if (helpPath != null && !helpPath.isEmpty()) {
                // A leading slash is added when missing, so "faq" and "/faq" both give the host
                // followed by "/faq".
                if (!helpPath.startsWith("/")) {
                    helpPath = "/" + helpPath;
                }
                uriToLoad = uriToLoad + helpPath;
            }
        }
        // The display name is URL-encoded, and the os value is "android" followed directly by the
        // release string.
        helpWebView.loadUrl("https://" + uriToLoad + "/"+
                "?user_name=" + Uri.encode(AppSetup.userSession.getDisplayName())+
                "&version=50"+
                "&os=android"+Build.VERSION.RELEASE +
                "&lang="+ Locale.getDefault().getLanguage());
    }

    @Override
    public void onBackPressed() {
        if (helpWebView.canGoBack()) {
            helpWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // result of the file chooser opened by the help page
        if (requestCode == 1754 && filePathCallback != null) {
            // A cancelled pick or missing data answers null, which the WebView takes as a cancel.
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            filePathCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
            // Cleared so that a later result is not sent to a callback that has already been
            // answered.
            filePathCallback = null;
        }
    }
}
