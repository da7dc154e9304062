package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing profile data of the user.
 */
public class Profile {

    @SerializedName(value = "id")
    public String profileId;

    @SerializedName(value = "username")
    public String username;

    /**
     * Player.fromProfile shares this array rather than copying it.
     */
    @SerializedName(value = "image")
    public int[] image;

    @SerializedName(value = "premium")
    public boolean premium;

    /**
     * Not carried into Player by Player.fromProfile.
     */
    @SerializedName(value = "inventory")
    public String[] inventory;

}
