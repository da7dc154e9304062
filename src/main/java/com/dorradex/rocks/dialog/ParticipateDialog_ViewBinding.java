/*
 * Binds ParticipateDialog's content container, countdown text and loading indicator from its
 * layout, and routes the close button to close() through a debouncing listener. unbind clears
 * those fields and detaches the close listener, and throws if called a second time.
 */
package com.dorradex.rocks.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;

public class ParticipateDialog_ViewBinding<T extends ParticipateDialog> implements Unbinder {
  protected T target;

  private View closeView;

  public ParticipateDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", TextView.class);
    // The loading indicator is bound as a plain View, so any view type can sit at that id.
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;
    target.countdown = null;
    target.loadingIndicator = null;

    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
