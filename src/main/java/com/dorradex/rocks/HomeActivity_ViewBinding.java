/*
 * Connects HomeActivity's annotated view fields to views in its layout and sends debounced clicks
 * on the new game button to newGame. unbind later clears these fields and detaches the click
 * listener.
 */
package com.dorradex.rocks;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.FancyButton;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View newGameButtonView;

  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails when the layout lacks the id; the quoted text names the field in
    // that error.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RecyclerView.class);
    target.noGames = Utils.findRequiredView(source, R.id.no_games, "field 'noGames'");
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.new_game_button, "field 'newGameButton' and method 'newGame'");
    target.newGameButton = Utils.castView(view, R.id.new_game_button, "field 'newGameButton'", FancyButton.class);
    newGameButtonView = view;
    // The debouncing listener skips clicks that come right after another, so a double tap does not
    // start two new-game screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newGame();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.contentView = null;
    target.noGames = null;
    target.errorText = null;
    target.newGameButton = null;

    newGameButtonView.setOnClickListener(null);
    newGameButtonView = null;

    this.target = null;
  }
}
