package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing account data.
 */
public class Account {

    /**
     * Filled from the JSON key "id", so callers read it as accountId.
     */
    @SerializedName(value = "id")
    public String accountId;

    @SerializedName(value = "apiKey")
    public String apiKey;

    @SerializedName(value = "language")
    public String language;

    @SerializedName(value = "username")
    public String username;

}
