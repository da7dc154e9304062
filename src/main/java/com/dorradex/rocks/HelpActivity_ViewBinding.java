/*
 * Looks up the help WebView in the layout and assigns it to the activity's field. unbind() clears
 * that field and the stored target, and throws IllegalStateException if it is called a second
 * time.
 */
package com.dorradex.rocks;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  public HelpActivity_ViewBinding(T target, View source) {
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
