package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing response data. It can contain an error message or a result id.
 */
public class ApiResponse {

    /**
     * Either field may be null, depending on what the server sent.
     */
    @SerializedName(value = "error")
    public String error;

    @SerializedName(value = "id")
    public String resultId;

}
