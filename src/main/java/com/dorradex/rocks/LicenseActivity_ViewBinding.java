/*
 * Binds the license activity's WebView by id and throws if it is missing or not a WebView; unbind
 * clears the field once, and a second unbind throws IllegalStateException.
 */
package com.dorradex.rocks;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LicenseActivity_ViewBinding<T extends LicenseActivity> implements Unbinder {
    protected T target;

    public LicenseActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.helpWebView = Utils.findRequiredViewAsType(source, R.id.webview_help, "field 'helpWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.helpWebView = null;

        this.target = null;
    }
}
