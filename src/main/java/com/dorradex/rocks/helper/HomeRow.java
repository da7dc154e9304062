/*
 * Models each home-list row as one mutable object whose RowType picks the layout section. Static
 * factories set only the fields that type uses, and the rest stay null or 0. Game rows get GAME or
 * GAME_OVER from the summary's status. The five service types share one view section and tell
 * themselves apart by type and variant.
 */
package com.dorradex.rocks.helper;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.GameSummary;
import com.dorradex.rocks.api.model.Player;

import java.util.Map;

/**
 * One row of the home list. Rows are compared by identity.
 */
public class HomeRow {

    /**
     * Each type shows its own section of R.layout.row_game; the service rows share one section.
     */
    public enum RowType {
        HEADER(R.id.row_header),
        GAME(R.id.row_running),
        GAME_OVER(R.id.row_over),
        REQUEST(R.id.row_request),
        SALE(R.id.row_service),
        REFERRALS(R.id.row_service),
        TEAM(R.id.row_service),
        DAILY(R.id.row_service),
        ENGAGEMENT(R.id.row_service),
        LOADING(R.id.row_loading);

        /**
         * Id of the section within the row layout that this type shows.
         */
        public final int viewId;

        RowType(int viewId) {
            this.viewId = viewId;
        }
    }

    public RowType type;
    public String headerTitle;
    /** {colour, dark colour} */
    public int[] headerColors;
    public String requesterName;
    public String requestId;
    public GameSummary summary;
    /**
     * Player lookup by id for the summary's players, stored as passed in, not copied.
     */
    public Map<String, Player> playersById;
    /**
     * Its meaning depends on the type: a sale variant for SALE, a string resource for TEAM, a
     * banner number for ENGAGEMENT.
     */
    public int variant;
    public String[] friends;

    private HomeRow(RowType type) {
        this.type = type;
    }

    public static HomeRow header(String title, int color, int darkColor) {
        HomeRow row = new HomeRow(RowType.HEADER);
        row.headerTitle = title;
        row.headerColors = new int[]{color, darkColor};
        return row;
    }

    public static HomeRow fromSummary(GameSummary summary, Map<String, Player> playersById) {
        // Any status other than OVER, null included, gives a running-game row.
        HomeRow row = new HomeRow(summary.getStatus() == Game.GameStatus.OVER ? RowType.GAME_OVER : RowType.GAME);
        row.summary = summary;
        row.playersById = playersById;
        return row;
    }

    /**
     * @param requestId the key that accepting or declining the request sends
     */
    public static HomeRow request(String actorName, String requestId) {
        HomeRow row = new HomeRow(RowType.REQUEST);
        row.requesterName = actorName;
        row.requestId = requestId;
        return row;
    }

    public static HomeRow sale(int variant) {
        HomeRow row = new HomeRow(RowType.SALE);
        row.variant = variant;
        return row;
    }

    public static HomeRow referrals(String[] friends) {
        HomeRow row = new HomeRow(RowType.REFERRALS);
        row.friends = friends;
        return row;
    }

    /**
     * @param variant string resource id of the row's description
     */
    public static HomeRow team(int variant) {
        HomeRow row = new HomeRow(RowType.TEAM);
        row.variant = variant;
        return row;
    }

    public static HomeRow daily() {
        return new HomeRow(RowType.DAILY);
    }

    /**
     * @param variant engagement banner 0 to 7
     */
    public static HomeRow banner(int variant) {
        HomeRow row = new HomeRow(RowType.ENGAGEMENT);
        row.variant = variant;
        return row;
    }

    public static HomeRow loading() {
        return new HomeRow(RowType.LOADING);
    }
}
