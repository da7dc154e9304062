/*
 * Connects FindPlayerActivity to its layout. The constructor looks up the RecyclerView and
 * EditText and stores them in the activity's public fields, then sends search-button clicks to
 * search() through a debouncing listener. unbind() undoes each step and may run only once; a
 * second call throws IllegalStateException.
 */
package com.dorradex.rocks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindPlayerActivity_ViewBinding<T extends FindPlayerActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the button.
   */
  private View searchButton;

  public FindPlayerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contacts, "field 'contentView'", RecyclerView.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchBar'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_button, "method 'search'");
    searchButton = view;
    // The debouncing listener drops repeat clicks that arrive too quickly one after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentView = null;
    target.searchBar = null;

    searchButton.setOnClickListener(null);
    searchButton = null;

    this.target = null;
  }
}
