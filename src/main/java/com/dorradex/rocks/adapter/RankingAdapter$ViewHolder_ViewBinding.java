/*
 * Binds the child views of a ranking row into a RankingAdapter.ViewHolder and clears them again.
 * The constructor looks up each view by id and stores it in the holder's field, and unbind sets
 * those fields and its own target to null. Each binding can be cleared once only.
 */
package com.dorradex.rocks.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.ProfileImage;

public class RankingAdapter$ViewHolder_ViewBinding<T extends RankingAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RankingAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife throws if source has no view with this id; the quoted string names the field in
    // that error.
    target.wrapper = Utils.findRequiredView(source, R.id.rank_wrapper, "field 'wrapper'");
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator2, "field 'loadingIndicator'");
    target.rank = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rank'", TextView.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'profile'", ProfileImage.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the end of the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wrapper = null;
    target.loadingIndicator = null;
    target.rank = null;
    target.profile = null;
    target.name = null;
    target.score = null;

    this.target = null;
  }
}
