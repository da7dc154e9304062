/*
 * Connects YouReceiveDialog's annotated view fields to the views in a given layout. The
 * constructor fills every field by ID, and unbind() clears them again so the dialog holds no view
 * references.
 */
package com.dorradex.rocks.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.FireworkView;
import com.dorradex.rocks.view.GodRays;
import com.dorradex.rocks.view.ProfileImage;

public class YouReceiveDialog_ViewBinding<T extends YouReceiveDialog> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required: a missing ID or a view of another type makes the constructor throw,
   * and the message names the field.
   */
  public YouReceiveDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.godRays = Utils.findRequiredViewAsType(source, R.id.god_rays, "field 'godRays'", GodRays.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'profile'", ProfileImage.class);
    target.what = Utils.findRequiredViewAsType(source, R.id.what, "field 'what'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.fireworkView = Utils.findRequiredViewAsType(source, R.id.fireworks, "field 'fireworkView'", FireworkView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.godRays = null;
    target.image = null;
    target.profile = null;
    target.what = null;
    target.title = null;
    target.fireworkView = null;

    this.target = null;
  }
}
