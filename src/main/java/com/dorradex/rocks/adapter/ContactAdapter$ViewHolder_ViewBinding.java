/*
 * Wires each view field of a contact row holder to its child view, found by id in the row layout,
 * and clears those fields again on unbind. The constructor fills every field at once. unbind can
 * run only once, because it nulls the stored target and a second call throws.
 */
package com.dorradex.rocks.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.ProfileImage;

public class ContactAdapter$ViewHolder_ViewBinding<T extends ContactAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ContactAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source or the view has the wrong type.
    // The quoted field name appears in that error message.
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.addContactButton = Utils.findRequiredView(source, R.id.add_contact, "field 'addContactButton'");
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ProfileImage.class);
    target.profileNick = Utils.findRequiredViewAsType(source, R.id.profile_nick, "field 'profileNick'", TextView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    target.createGameButton = Utils.findRequiredView(source, R.id.create_game, "field 'createGameButton'");
    target.addFriendButton = Utils.findRequiredView(source, R.id.add_friend, "field 'addFriendButton'");
    target.addFriendIcon = Utils.findRequiredViewAsType(source, R.id.add_friend_icon, "field 'addFriendIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Since target is nulled at the end of unbind, this null check is the only guard needed to
    // reject a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.status = null;
    target.addContactButton = null;
    target.profileImage = null;
    target.profileNick = null;
    target.profileName = null;
    target.createGameButton = null;
    target.addFriendButton = null;
    target.addFriendIcon = null;

    // Dropping the reference lets the holder be released, and marks this binding as spent for the
    // check above.
    this.target = null;
  }
}
