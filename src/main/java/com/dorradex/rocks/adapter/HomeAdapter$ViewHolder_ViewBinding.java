/*
 * Connects each view field of a HomeAdapter.ViewHolder to the child of a row view with the
 * matching resource id, and clears those fields again on unbind. The constructor does every lookup
 * at once: Utils.findRequiredViewAsType fails if an id is missing or the view is not of the given
 * class, and the quoted field name identifies the failing field. unbind nulls the same fields and
 * then drops its own reference, so a second call fails at once. When a field is added or removed,
 * the lookup list and the clearing list must change together.
 */
package com.dorradex.rocks.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorradex.rocks.R;
import com.dorradex.rocks.view.FancyBackground;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.ProfileImage;

import me.grantland.widget.AutofitTextView;

/**
 * Binding object for one holder; T lets it serve ViewHolder or any subclass with the same fields.
 */
public class HomeAdapter$ViewHolder_ViewBinding<T extends HomeAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder whose fields are written. It becomes null after unbind, which marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * view is the root searched for every id. In HomeAdapter this is the holder's own itemView, or
   * the container passed to bindLobby.
   */
  public HomeAdapter$ViewHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.saleIcon = Utils.findRequiredViewAsType(view, R.id.sale_icon, "field 'saleIcon'", ImageView.class);
    target.saleText = Utils.findRequiredViewAsType(view, R.id.sale_text, "field 'saleText'", AutofitTextView.class);
    target.saleButton = Utils.findRequiredViewAsType(view, R.id.sale_button, "field 'saleButton'", FancyButton.class);
    target.saleButtonIcon = Utils.findRequiredViewAsType(view, R.id.sale_button_icon, "field 'saleButtonIcon'", ImageView.class);
    target.saleButtonText = Utils.findRequiredViewAsType(view, R.id.sale_button_text, "field 'saleButtonText'", TextView.class);
    target.saleButtonSimple = Utils.findRequiredViewAsType(view, R.id.sale_button_simple, "field 'saleButtonSimple'", FancyButton.class);
    target.saleButtonSimpleText = Utils.findRequiredViewAsType(view, R.id.sale_button_simple_text, "field 'saleButtonSimpleText'", TextView.class);
    target.headerBackground = Utils.findRequiredViewAsType(view, R.id.header_background, "field 'headerBackground'", FancyBackground.class);
    target.headerText = Utils.findRequiredViewAsType(view, R.id.header_text, "field 'headerText'", TextView.class);
    target.requestDesc = Utils.findRequiredViewAsType(view, R.id.request_desc, "field 'requestDesc'", TextView.class);
    // These two fields are declared as plain View, so they are looked up without a class and no
    // cast check is made.
    target.requestButtonWrapper = Utils.findRequiredView(view, R.id.request_button_wrapper, "field 'requestButtonWrapper'");
    target.requestLoading = Utils.findRequiredView(view, R.id.loading_request, "field 'requestLoading'");
    target.acceptRequest = Utils.findRequiredViewAsType(view, R.id.accept, "field 'acceptRequest'", FancyButton.class);
    target.declineRequest = Utils.findRequiredViewAsType(view, R.id.decline, "field 'declineRequest'", FancyButton.class);
    target.gameRound = Utils.findRequiredViewAsType(view, R.id.current_round, "field 'gameRound'", TextView.class);
    target.gameNameP1 = Utils.findRequiredViewAsType(view, R.id.name_p1, "field 'gameNameP1'", TextView.class);
    target.gameNameP2 = Utils.findRequiredViewAsType(view, R.id.name_p2, "field 'gameNameP2'", TextView.class);
    target.gameProfileP1 = Utils.findRequiredViewAsType(view, R.id.profile_p1, "field 'gameProfileP1'", ProfileImage.class);
    target.gameProfileP2 = Utils.findRequiredViewAsType(view, R.id.profile_p2, "field 'gameProfileP2'", ProfileImage.class);
    target.gamePointsP1 = Utils.findRequiredViewAsType(view, R.id.points_p1, "field 'gamePointsP1'", TextView.class);
    target.gamePointsP2 = Utils.findRequiredViewAsType(view, R.id.points_p2, "field 'gamePointsP2'", TextView.class);
    target.overPointsP1 = Utils.findRequiredViewAsType(view, R.id.final_points_p1, "field 'overPointsP1'", TextView.class);
    target.overPointsP2 = Utils.findRequiredViewAsType(view, R.id.final_points_p2, "field 'overPointsP2'", TextView.class);
    target.roundCount = Utils.findRequiredViewAsType(view, R.id.round_count, "field 'roundCount'", TextView.class);
    target.winnerProfile = Utils.findRequiredViewAsType(view, R.id.winner_profile, "field 'winnerProfile'", ProfileImage.class);
    target.winner = Utils.findRequiredViewAsType(view, R.id.winner, "field 'winner'", TextView.class);
    target.winStatus = Utils.findRequiredViewAsType(view, R.id.win_status, "field 'winStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Reads the field into a local once, so the null check and the clears below all act on the
    // same holder.
    T target = this.target;
    // A second unbind on the same binding throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.saleIcon = null;
    target.saleText = null;
    target.saleButton = null;
    target.saleButtonIcon = null;
    target.saleButtonText = null;
    target.saleButtonSimple = null;
    target.saleButtonSimpleText = null;
    target.headerBackground = null;
    target.headerText = null;
    target.requestDesc = null;
    target.requestButtonWrapper = null;
    target.requestLoading = null;
    target.acceptRequest = null;
    target.declineRequest = null;
    target.gameRound = null;
    target.gameNameP1 = null;
    target.gameNameP2 = null;
    target.gameProfileP1 = null;
    target.gameProfileP2 = null;
    target.gamePointsP1 = null;
    target.gamePointsP2 = null;
    target.overPointsP1 = null;
    target.overPointsP2 = null;
    target.roundCount = null;
    target.winnerProfile = null;
    target.winner = null;
    target.winStatus = null;

    // Cleared only after every holder field is nulled; from now on, any further unbind call hits
    // the exception above.
    this.target = null;
  }
}
