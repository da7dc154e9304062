/*
 * Describes a player as parsed from the server, or built from the user's own Profile through
 * fromProfile; displayName picks the label shown for the player.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;

/**
 * This class is used for parsing player data.
 */
public class Player {

    @SerializedName(value = "id")
    public final String playerId;

    @SerializedName(value = "username")
    public final String username;

    @SerializedName(value = "image")
    public int[] image;

    @SerializedName(value = "score")
    public int score;

    @SerializedName(value = "is_friend")
    public boolean friend;

    @SerializedName(value = "premium")
    public final boolean premium;

    @SerializedName(value = "rname")
    public final String realName;

    public Player(String playerId, String username, int[] image, int score, boolean friend, boolean premium, String realName) {
        this.playerId = playerId;
        this.username = username;
        this.image = image;
        this.score = score;
        this.friend = friend;
        this.premium = premium;
        this.realName = realName;
    }

    /**
     * Creates a player object from a profile object.
     */
    public static Player fromProfile(Profile profile) {
        // A profile has no score, friend flag or real name, so these start at 0, false and an
        // empty string; the image array is shared with the profile, not copied.
        return new Player(profile.profileId, profile.username, profile.image, 0, false, profile.premium, "");
    }

    public String displayName() {
        // Shows the localized R.string.you text when AppSetup.isCurrentUser reports this player,
        // and the username otherwise.
        return AppSetup.isCurrentUser(this) ? UiHelper.getString(R.string.you) : username;
    }
}
