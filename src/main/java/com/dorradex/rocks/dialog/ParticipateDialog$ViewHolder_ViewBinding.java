/*
 * Fills the eight view fields of a ParticipateDialog.ViewHolder from one inflated competition card
 * and clears them again in unbind. Every lookup is required, so the card layout must contain all
 * eight ids. No click listeners are attached here; ParticipateDialog sets them itself after the
 * holder is built.
 */
package com.dorradex.rocks.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;

public class ParticipateDialog$ViewHolder_ViewBinding<T extends ParticipateDialog.ViewHolder> implements Unbinder {
  protected T target;

  public ParticipateDialog$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.progress1 = Utils.findRequiredViewAsType(source, R.id.progress_1, "field 'progress1'", ImageView.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress_2, "field 'progress2'", ImageView.class);
    target.progress3 = Utils.findRequiredViewAsType(source, R.id.progress_3, "field 'progress3'", ImageView.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TextView.class);
    target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // As with the other bindings, a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.desc = null;
    target.value = null;
    target.progress1 = null;
    target.progress2 = null;
    target.progress3 = null;
    target.terms = null;
    target.accept = null;

    this.target = null;
  }
}
