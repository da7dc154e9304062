/*
 * Backs a RecyclerView list of ListItem rows, each either a status text or a contact, all inflated
 * from one row layout whose sections are shown or hidden by item type. Binding stores the row's
 * ListItem as the tag on the row view and its buttons. The adapter, registered as click and
 * long-click listener, reads the item back from whichever view was tapped and forwards it to the
 * optional OnContactActionListener. The readOnly flag, fixed at construction, decides whether
 * whole rows take taps and which of the create-game and add-friend buttons appear.
 */
package com.dorradex.rocks.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.helper.ListItem;
import com.dorradex.rocks.view.ProfileImage;

import java.util.ArrayList;

/**
 * Adapter for contact and status rows.
 */


public class ContactAdapter extends RecyclerView.Adapter implements
        View.OnClickListener, View.OnLongClickListener {

  /**
   * Holds the caller's list by reference. Changes made to it show only after the adapter is
   * notified.
   */
  private ArrayList<ListItem> rows;
  private OnContactActionListener listener;
  private boolean readOnly;

  public ContactAdapter(ArrayList<ListItem> items, boolean readOnly) {
    this.rows = items;
    this.readOnly = readOnly;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return inflateViewHolder(viewGroup, i);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    bindRow(((ViewHolder) holder), i);
  }

  /**
   * The view type argument is unused, so every row gets row_contact. Long-click is registered
   * here, while tap listeners are set in the ViewHolder constructor.
   */
  public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.row_contact, viewGroup, false);
    view.setOnLongClickListener(this);
    return new ViewHolder(view);
  }

  public void bindRow(ViewHolder viewHolder, int position) {
    ListItem item = rows.get(position);
    // Tags are reset on every bind because holders are recycled; a stale tag would make onClick
    // report the previously shown item.
    viewHolder.itemView.setTag(item);
    viewHolder.addContactButton.setTag(item);
    viewHolder.createGameButton.setTag(item);
    viewHolder.addFriendButton.setTag(item);
    // Hide every type's section first, so a recycled row that last showed the other type doesn't
    // end up with both sections visible.
    for (ListItem.ItemType type : ListItem.ItemType.values()) {
      viewHolder.itemView.findViewById(type.resId).setVisibility(View.GONE);
    }
    viewHolder.itemView.findViewById(item.type.resId).setVisibility(View.VISIBLE);

    switch (item.type) {
      case STATUS:
        viewHolder.status.setText(item.status);
        break;
      case CONTACT:
        Player player = item.contact;
        viewHolder.profileImage.setUser(player);
        viewHolder.profileNick.setText(player.displayName());
        viewHolder.profileName.setText(player.realName);
        // The real name line shows only for highlighted items.
        viewHolder.profileName.setVisibility(item.highlighted? View.VISIBLE : View.GONE);
        // readOnly swaps the two buttons. With readOnly true, create-game is hidden and add-friend
        // is shown, its icon a check when player.friend is set and a plus otherwise.
        viewHolder.createGameButton.setVisibility(readOnly? View.GONE : View.VISIBLE);
        viewHolder.addFriendButton.setVisibility(readOnly? View.VISIBLE : View.GONE);
        viewHolder.addFriendIcon.setImageResource(player.friend?
            R.drawable.ic_done_white_48dp : R.drawable.ic_add_white_48dp);
        break;
    }
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }

  @Override
  public void onClick(View view) {
    // With no listener set, taps are silently dropped.
    if (listener != null) {
      listener.onContactClicked((ListItem)view.getTag(), view);
    }
  }

  @Override
  public boolean onLongClick(View view) {
    // Returning false without a listener leaves the long press unconsumed.
    return listener != null && listener.onContactLongClicked((ListItem)view.getTag(), view);
  }

  public void setListener(OnContactActionListener listener) {
    this.listener = listener;
  }

  public interface OnContactActionListener {
    /**
     * Callbacks get the tapped view, so callers can tell the row from one of its buttons by id.
     */
    void onContactClicked(ListItem item, View view);
    boolean onContactLongClicked(ListItem item, View view);
  }

  protected class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.profile_image)
    public ProfileImage profileImage;
    @BindView(R.id.profile_nick)
    public TextView profileNick;
    @BindView(R.id.profile_name)
    public TextView profileName;
    @BindView(R.id.status)
    public TextView status;
    @BindView(R.id.create_game)
    public View createGameButton;
    @BindView(R.id.add_friend)
    public View addFriendButton;
    @BindView(R.id.add_friend_icon)
    public ImageView addFriendIcon;
    @BindView(R.id.add_contact)
    public View addContactButton;

    public ViewHolder(View itemView) {
      super(itemView);
      // Binding must come before the listener calls below, which dereference the bound fields.
      ButterKnife.bind(this, itemView);

      // Read-only rows get no row-level tap, though their buttons still respond.
      if (!readOnly) {
        itemView.setOnClickListener(ContactAdapter.this);
      }

      addContactButton.setOnClickListener(ContactAdapter.this);
      createGameButton.setOnClickListener(ContactAdapter.this);
      addFriendButton.setOnClickListener(ContactAdapter.this);
    }
  }
}
