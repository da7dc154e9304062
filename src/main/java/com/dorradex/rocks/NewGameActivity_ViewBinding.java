/*
 * Binds NewGameActivity's contacts RecyclerView and wires the random-player, WhatsApp and
 * search-player views to their click methods with ButterKnife debouncing listeners. The three
 * clicked views are kept so unbind() can remove their listeners and drop them. unbind clears the
 * target's field and throws IllegalStateException if the bindings were already cleared.
 */
package com.dorradex.rocks;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewGameActivity_ViewBinding<T extends NewGameActivity> implements Unbinder {
  protected T target;

  private View randomPlayerView;

  private View whatsappGameView;

  private View searchPlayerView;

  public NewGameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // contactsView is a field only, and the three views below are click targets only, so they are
    // found but not cast. Row clicks are not wired here; the activity receives them as the
    // adapter's listener.
    target.contactsView = Utils.findRequiredViewAsType(source, R.id.contacts, "field 'contactsView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.random_player, "method 'createRandomGame'");
    randomPlayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createRandomGame();
      }
    });
    view = Utils.findRequiredView(source, R.id.whatsapp_game, "method 'createWhatsAppGame'");
    whatsappGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createWhatsAppGame();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_player, "method 'searchPlayer'");
    searchPlayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchPlayer();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.contactsView = null;

    randomPlayerView.setOnClickListener(null);
    randomPlayerView = null;
    whatsappGameView.setOnClickListener(null);
    whatsappGameView = null;
    searchPlayerView.setOnClickListener(null);
    searchPlayerView = null;

    this.target = null;
  }
}
