package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This is a model class used for parsing request data.
 */
public class Actor {

    /**
     * Parsed as the value type of the UserUpdates.requests map.
     */
    @SerializedName(value = "actor_name")
    public String actorName;

}
