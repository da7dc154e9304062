/*
 * Feeds a RecyclerView of home-screen rows, where each HomeRow's type decides which section of one
 * shared row layout is shown and how it is filled. onCreateViewHolder inflates that layout and
 * makes the adapter the click and long-click handler. onBindViewHolder attaches click handling to
 * the buttons and passes the row to the static bindRow, which first resets every section and
 * shared widget and then fills only the section for the row's type. Each bind tags the row view
 * and its buttons with the HomeRow, so the click handlers read it back from the tag and forward it
 * to the OnRowActionListener.
 */
package com.dorradex.rocks.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.GameSummary;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.HomeRow;
import com.dorradex.rocks.helper.StringUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.FancyBackground;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.ProfileImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * The adapter is its own click and long-click handler for every row it creates, so all events go
 * through onClick and onLongClick below.
 */
public class HomeAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Kept by reference, not copied: changes the caller makes to this list show up in getItemCount
     * and later binds.
     */
    private ArrayList<HomeRow> rows;
    /**
     * May stay null; both click handlers then do nothing, and long clicks are not consumed.
     */
    private OnRowActionListener listener;

    public HomeAdapter(ArrayList<HomeRow> rows) {
        this.rows = rows;
    }

    /**
     * Shows a single game in an arbitrary container outside the list by reusing the row binding.
     * The container must hold every id the ViewHolder binds, or binding fails. No click listeners
     * are set here; only the tags are written.
     */
    public static void bindLobby(View container, Game game) {

        // Builds the id-to-player lookup that bindRow needs to turn score keys into Player
        // objects.
        Map<String, Player> playersById = new HashMap<>();
        for (Player p : game.players)
            playersById.put(p.playerId, p);

        ViewHolder viewHolder = new ViewHolder(container);
        // The game is turned into a summary first, so it goes through the same GAME or GAME_OVER
        // path as list rows.
        HomeRow gameRow = HomeRow.fromSummary(GameSummary.fromGame(game), playersById);

        bindRow(viewHolder, gameRow);
    }

    /**
     * Static, so it serves both list binding and bindLobby. Holders are reused across row types,
     * so every widget a case may change is reset before the switch.
     */
    private static void bindRow(ViewHolder holder, HomeRow row) {
        Resources res = holder.itemView.getContext().getResources();
        // Tags are refreshed on every bind, so a click on a reused view reports the row now shown
        // rather than an earlier one.
        holder.tagRow(row);

        // Hides the section of every row type, then shows only the one for this row; without this,
        // a recycled view could show two sections at once.
        for (HomeRow.RowType type : HomeRow.RowType.values()) {
            holder.itemView.findViewById(type.viewId).setVisibility(View.GONE);
        }
        holder.itemView.findViewById(row.type.viewId).setVisibility(View.VISIBLE);
        // Restores defaults that the TEAM and REQUEST cases may have changed when this view last
        // showed another row.
        holder.saleButton.setVisibility(View.VISIBLE);
        holder.saleButtonSimple.setVisibility(View.GONE);
        holder.requestLoading.setVisibility(View.GONE);
        // Looked up by id rather than bound, and null-checked, because a container may lack this
        // view.
        View loadingIndicator = holder.itemView.findViewById(R.id.loading_indicator);
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.GONE);

        switch (row.type) {
            case HEADER:
                holder.headerBackground.setFillColors(row.headerColors[0], row.headerColors[1]);
                holder.headerText.setText(row.headerTitle);
                break;
            case REQUEST:
                holder.requestDesc.setText(res.getString(R.string.game_request, row.requesterName));
                holder.requestButtonWrapper.setAlpha(1.0f);
                holder.requestButtonWrapper.setVisibility(View.VISIBLE);
                holder.requestLoading.setVisibility(View.GONE);
                break;
            case GAME:
            case GAME_OVER: {
                GameSummary gs = row.summary;
                // currentRound is zero-based, so a stored 0 is shown as round 1.
                holder.gameRound.setText(res.getString(R.string.round_x, gs.currentRound + 1));

                // Players are taken in the order of the score keys; the sort below only moves the
                // current user to the front.
                List<Player> players = new ArrayList<>();
                for (String playerId : gs.scores.keySet()) {
                    players.add(row.playersById.get(playerId));
                }

                // Collections.sort is stable, so players who are not the current user keep their
                // key order. Example: keys A then B, with B the current user, give B, A, so B
                // becomes player1.
                Collections.sort(players, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareUsers((Player) o1, (Player) o2);
                    }

                    public int compareUsers(Player lhs, Player rhs) {
                        boolean lhsFirst = AppSetup.isCurrentUser(lhs);
                        boolean rhsFirst = AppSetup.isCurrentUser(rhs);
                        // Two players with the same flag compare equal; only the current user
                        // moves ahead.
                        return lhsFirst == rhsFirst ? 0 : (lhsFirst ? -1 : 1);
                    }
                });

                // Either slot stays null when fewer than two players have scores. Its points then
                // count as 0 and its widgets are cleared below.
                Player player1 = null;
                Player player2 = null;
                if (players.size() > 0)
                    player1 = players.get(0);
                if (players.size() > 1)
                    player2 = players.get(1);

                int points1 = player1 != null ? gs.scores.get(player1.playerId) : 0;
                int points2 = player2 != null ? gs.scores.get(player2.playerId) : 0;

                if (row.type == HomeRow.RowType.GAME) {
                    if (player1 != null) {
                        holder.gameNameP1.setText(player1.displayName());
                        holder.gameProfileP1.setUser(player1);
                        holder.gamePointsP1.setText(String.valueOf(points1));
                    } else {
                        holder.gameNameP1.setText("");
                        holder.gameProfileP1.setUser(null);
                        holder.gamePointsP1.setText(String.valueOf(0));
                    }

                    if (player2 != null) {
                        holder.gameNameP2.setText(player2.displayName());
                        // The drawable is cleared first so a placeholder image from an earlier
                        // bind of this view does not stay under the new user.
                        holder.gameProfileP2.setImageDrawable(null);
                        // The opponent's picture is disabled only for a friends-mode game that is
                        // not yet accepted.
                        holder.gameProfileP2.setEnabled(gs.accepted || gs.getMode() != Game.GameMode.FRIENDS);
                        holder.gameProfileP2.setUser(player2);
                        holder.gamePointsP2.setText(String.valueOf(points2));
                    } else {
                        holder.gameNameP2.setText("");
                        holder.gameProfileP2.setImageDrawable(null);
                        holder.gameProfileP2.setEnabled(true);
                        holder.gameProfileP2.setUser(null);
                        holder.gamePointsP2.setText(String.valueOf(0));
                        // With no second player, WHATSAPP mode shows an add placeholder and RANDOM
                        // mode a waiting placeholder. Other modes keep the blank name and empty
                        // profile set just above.
                        if (gs.getMode() == Game.GameMode.WHATSAPP) {
                            holder.gameNameP2.setText(R.string.add);
                            holder.gameProfileP2.setImageResource(R.drawable.add_button);
                            holder.gameProfileP2.setUser(null);
                        } else if (gs.getMode() == Game.GameMode.RANDOM) {
                            holder.gameNameP2.setText(R.string.waiting);
                            holder.gameProfileP2.setImageResource(R.drawable.wait_button);
                            holder.gameProfileP2.setUser(null);
                        }
                    }

                    // The trailing side is drawn in half-transparent white. A tie leaves both
                    // fully white; for example, 3 to 5 dims only player 1.
                    holder.gamePointsP1.setTextColor(points1 < points2 ? 0x88FFFFFF : Color.WHITE);
                    holder.gamePointsP2.setTextColor(points1 > points2 ? 0x88FFFFFF : Color.WHITE);
                } else {
                    holder.overPointsP1.setText(String.valueOf(points1));
                    holder.overPointsP2.setText(String.valueOf(points2));
                    // The same rule for the finished game, with darker shades: the trailing score
                    // gets 0x44 alpha and the other 0x88, so a tie gives both 0x88.
                    holder.overPointsP1.setTextColor(points1 < points2 ? 0x44FFFFFF : 0x88FFFFFF);
                    holder.overPointsP2.setTextColor(points1 > points2 ? 0x44FFFFFF : 0x88FFFFFF);

                    // The round count is currentRound + 1, and the plural suffix is added only
                    // when that exceeds one. Example: currentRound 2 gives 3 plus the plural_n
                    // text; currentRound 0 gives 1 with an empty suffix.
                    holder.roundCount.setText(res.getString(R.string.x_round,
                            gs.currentRound + 1, gs.currentRound > 0 ? res.getString(R.string.plural_n) : ""));

                    // Always shows the second sorted player, which is the opponent when the
                    // current user is present, whatever the score.
                    holder.winnerProfile.setUser(player2);
                    holder.winner.setText(player2 != null ? player2.displayName() : "");
                    // A summary with a deleteContext shows the clear icon instead of a trophy.
                    // Otherwise trophy_normal is used when player 1 leads, and trophy for a tie or
                    // when player 2 leads.
                    if (row.summary.deleteContext != null) {
                        holder.winStatus.setImageResource(R.drawable.ic_clear_white_48dp);
                    } else {
                        holder.winStatus.setImageResource(
                                points1 > points2 ? R.drawable.trophy_normal : R.drawable.trophy);
                    }
                }

                break;
            }
            case SALE:
                holder.saleButton.setFillColors(UiHelper.getColor(R.color.redPrimary),
                        UiHelper.getColor(R.color.redDark));
                holder.saleButton.setLeftColors(UiHelper.getColor(R.color.redDark),
                        UiHelper.getColor(R.color.redAccent));
                holder.saleIcon.setImageResource(R.drawable.finger);
                holder.saleText.setMaxLines(2);

                // For SALE rows, variant is a small code: 1 shows the premium price against the
                // old one, and 2 shows the 200-coin offer.
                if (row.variant == 1) {
                    holder.saleText.setText(res.getString(R.string.sale_desc,
                            AppSetup.CachedData.premiumPrice, AppSetup.CachedData.premiumPriceOld));
                    holder.saleButtonIcon.setImageResource(R.drawable.premium);
                    holder.saleButtonText.setText(AppSetup.CachedData.premiumPrice);
                } else if (row.variant == 2) {
                    holder.saleText.setText(res.getString(R.string.extra_coins_premium_desc, 200));
                    holder.saleButtonIcon.setImageResource(R.drawable.coin);
                    holder.saleButtonText.setText(String.format(Locale.getDefault(), "+%d", 200));
                }
                break;
            case REFERRALS:
                // Fifty coins per listed friend; three friends give 150, shown in the text and as
                // "+150" on the button.
                int coins = 50 * row.friends.length;

                holder.saleButton.setFillColors(UiHelper.getColor(R.color.greenPrimary),
                        UiHelper.getColor(R.color.greenDark));
                holder.saleButton.setLeftColors(UiHelper.getColor(R.color.greenDark),
                        UiHelper.getColor(R.color.greenAccent));
                holder.saleIcon.setImageResource(R.drawable.whatsapp);
                holder.saleText.setMaxLines(3);
                // Friend names are joined with ", " as separator, with the localized "and" word
                // passed as the third argument, then placed in the referral text with the coin
                // total.
                holder.saleText.setText(res.getString(R.string.referral_desc,
                        StringUtils.join(row.friends, ", ", " " + res.getString(R.string.and) + " "),
                        coins));
                holder.saleButtonIcon.setImageResource(R.drawable.coin);
                holder.saleButtonText.setText(String.format(Locale.getDefault(), "+%d", coins));
                break;
            case TEAM:
                // TEAM rows swap the two-part sale button for the simple one. The reset near the
                // top of bindRow undoes this swap on the next bind.
                holder.saleButton.setVisibility(View.GONE);
                holder.saleButtonSimple.setVisibility(View.VISIBLE);
                holder.saleButtonSimple.setFillColors(UiHelper.getColor(R.color.limePrimary),
                        UiHelper.getColor(R.color.limeDark));

                holder.saleIcon.setImageResource(R.drawable.ic_people_white_48dp);
                holder.saleText.setMaxLines(3);
                holder.saleButtonSimpleText.setText(res.getString(R.string.go));
                SpannableString title = new SpannableString(res.getString(R.string.team_duel) + "\n");
                // Here variant is used directly as a string resource id, unlike the small codes
                // used by SALE and ENGAGEMENT.
                SpannableString desc = new SpannableString(res.getString(row.variant));
                // The bold span stops one character short, so the trailing newline is not styled.
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length() - 1, 0);
                desc.setSpan(new RelativeSizeSpan(0.8f), 0, desc.length(), 0);
                holder.saleText.setText(title);
                holder.saleText.append(desc);
                break;
            case DAILY:
                holder.saleButton.setFillColors(UiHelper.getColor(R.color.greenPrimary),
                        UiHelper.getColor(R.color.greenDark));
                holder.saleButton.setLeftColors(UiHelper.getColor(R.color.greenDark),
                        UiHelper.getColor(R.color.greenAccent));
                holder.saleIcon.setImageResource(R.drawable.finger);
                holder.saleText.setMaxLines(1);

                holder.saleText.setText(R.string.daily_desc);
                holder.saleButtonIcon.setImageResource(R.drawable.coin);
                holder.saleButtonText.setText(String.format(Locale.getDefault(), "+%d", 10));
                break;
            case ENGAGEMENT:
                holder.saleButton.setFillColors(UiHelper.getColor(R.color.limePrimary),
                        UiHelper.getColor(R.color.limeDark));
                holder.saleButton.setLeftColors(UiHelper.getColor(R.color.greenPrimary),
                        UiHelper.getColor(R.color.greenDark));
                holder.saleIcon.setImageResource(R.drawable.finger);
                holder.saleText.setMaxLines(3);


                holder.saleButtonIcon.setImageResource(R.drawable.giftbox);
                holder.saleButtonText.setText(res.getString(R.string.here));

                String titleText = "";
                String descriptionText = "";
                // Works on a copy so the row's stored variant is unchanged. Variant 0 becomes 1
                // when more than 500 coins are available; with 600 coins, the enga_2 texts are
                // shown.
                int variant = row.variant;
                if (variant == 0 && AppSetup.CachedData.getAvailableCoins() > 500)
                    variant = 1;

                // Variants 0 to 7 map to the eight enga_* title and description pairs. Any other
                // value keeps both strings empty.
                switch (variant) {
                    case 0:
                        titleText = res.getString(R.string.enga_1_title);
                        descriptionText = res.getString(R.string.enga_1_description);
                        break;
                    case 1:
                        titleText = res.getString(R.string.enga_2_title);
                        descriptionText = res.getString(R.string.enga_2_description);
                        break;
                    case 2:
                        titleText = res.getString(R.string.enga_3_title);
                        descriptionText = res.getString(R.string.enga_3_description);
                        break;
                    case 3:
                        titleText = res.getString(R.string.enga_4_title);
                        descriptionText = res.getString(R.string.enga_4_description);
                        break;
                    case 4:
                        titleText = res.getString(R.string.enga_5_title);
                        descriptionText = res.getString(R.string.enga_5_description);
                        break;
                    case 5:
                        titleText = res.getString(R.string.enga_6_title);
                        descriptionText = res.getString(R.string.enga_6_description);
                        break;
                    case 6:
                        titleText = res.getString(R.string.enga_7_title);
                        descriptionText = res.getString(R.string.enga_7_description);
                        break;
                    case 7:
                        titleText = res.getString(R.string.enga_8_title);
                        descriptionText = res.getString(R.string.enga_8_description);
                        break;
                }

                SpannableString titleSpan = new SpannableString(titleText);
                SpannableString descriptionSpan = new SpannableString(descriptionText);
                titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, titleSpan.length(), 0);
                descriptionSpan.setSpan(new RelativeSizeSpan(0.8f), 0, descriptionSpan.length(), 0);
                // Cleared before appending, because appending to a recycled view would otherwise
                // add to text from an earlier bind.
                holder.saleText.setText("");
                holder.saleText.append(titleSpan);
                holder.saleText.append("\n");
                holder.saleText.append(descriptionSpan);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: every row type uses the same row_game layout, and bindRow later
        // chooses the visible section.
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View contactView = inflater.inflate(R.layout.row_game, parent, false);
        contactView.setOnClickListener(this);
        // Only the row view gets a long-click listener, so long presses on the buttons are not
        // reported.
        contactView.setOnLongClickListener(this);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * Button listeners are set on each bind; the buttons read their row from the tags written by
     * bindRow.
     */
    public void bindHolder(ViewHolder holder, int position) {
        holder.saleButton.setOnClickListener(this);
        holder.saleButtonSimple.setOnClickListener(this);
        holder.acceptRequest.setOnClickListener(this);
        holder.declineRequest.setOnClickListener(this);

        bindRow(holder, rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the HomeRow from the latest bindRow call on this holder.
        HomeRow row = (HomeRow) v.getTag();
        // For SALE and REFERRALS, only taps on a FancyButton are forwarded, so taps on the row
        // body do nothing. Header rows never report clicks, while other rows report taps on both
        // the body and their buttons.
        boolean isServiceRow =
                row.type == HomeRow.RowType.SALE || row.type == HomeRow.RowType.REFERRALS;
        if (listener != null && row.type != HomeRow.RowType.HEADER &&
                (!isServiceRow || v instanceof FancyButton)) {
            listener.onRowClick(row, v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        HomeRow row = (HomeRow) v.getTag();
        // Returns false when there is no listener, so the long press is not consumed; otherwise
        // the listener's answer decides.
        return listener != null && listener.onRowLongClick(row, v);
    }

    /**
     * Replaces any earlier listener; passing null turns off forwarding of clicks.
     */
    public void setListener(OnRowActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one shared row layout with the widgets of every row type; bindRow decides which of
     * them are visible.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.sale_icon)
        public ImageView saleIcon;

        @BindView(R.id.sale_text)
        public AutofitTextView saleText;

        @BindView(R.id.sale_button)
        public FancyButton saleButton;

        @BindView(R.id.sale_button_icon)
        public ImageView saleButtonIcon;

        @BindView(R.id.sale_button_text)
        public TextView saleButtonText;

        @BindView(R.id.sale_button_simple)
        public FancyButton saleButtonSimple;

        @BindView(R.id.sale_button_simple_text)
        public TextView saleButtonSimpleText;

        @BindView(R.id.header_background)
        public FancyBackground headerBackground;

        @BindView(R.id.header_text)
        public TextView headerText;

        @BindView(R.id.request_desc)
        public TextView requestDesc;

        @BindView(R.id.request_button_wrapper)
        public View requestButtonWrapper;

        @BindView(R.id.loading_request)
        public View requestLoading;

        @BindView(R.id.accept)
        public FancyButton acceptRequest;

        @BindView(R.id.decline)
        public FancyButton declineRequest;

        @BindView(R.id.current_round)
        public TextView gameRound;

        @BindView(R.id.name_p1)
        public TextView gameNameP1;

        @BindView(R.id.name_p2)
        public TextView gameNameP2;

        @BindView(R.id.profile_p1)
        public ProfileImage gameProfileP1;

        @BindView(R.id.profile_p2)
        public ProfileImage gameProfileP2;

        @BindView(R.id.points_p1)
        public TextView gamePointsP1;

        @BindView(R.id.points_p2)
        public TextView gamePointsP2;

        @BindView(R.id.final_points_p1)
        public TextView overPointsP1;

        @BindView(R.id.final_points_p2)
        public TextView overPointsP2;

        @BindView(R.id.round_count)
        public TextView roundCount;

        @BindView(R.id.winner_profile)
        public ProfileImage winnerProfile;

        @BindView(R.id.winner)
        public TextView winner;

        @BindView(R.id.win_status)
        public ImageView winStatus;

        /**
         * Binding happens right away, so every annotated id must exist in itemView.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Writes the row to the item view and all four buttons, because onClick only sees the view
         * that was tapped.
         */
        public void tagRow(HomeRow row) {
            itemView.setTag(row);
            saleButton.setTag(row);
            saleButtonSimple.setTag(row);
            acceptRequest.setTag(row);
            declineRequest.setTag(row);
        }
    }

    /**
     * Receives row events together with the exact view that was touched, so implementations can
     * tell a row tap from a button tap.
     */
    public interface OnRowActionListener {
        /**
         * Returning true consumes the long press.
         */
        boolean onRowLongClick(HomeRow row, View v);

        void onRowClick(HomeRow row, View v);
    }
}
