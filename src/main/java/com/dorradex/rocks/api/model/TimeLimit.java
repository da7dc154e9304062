/*
 * Describes a time limit attached to a quiz category, recording who issued it, its level and an
 * extra value, and converts the level into milliseconds.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

public class TimeLimit {

    @SerializedName(value = "issuer")
    public final String issuer;

    @SerializedName(value = "attack")
    public final int level;

    @SerializedName(value = "extra")
    public final int extra;

    public TimeLimit(String issuer, int level, int extra) {
        this.issuer = issuer;
        this.level = level;
        this.extra = extra;
    }

    public long durationMillis() {
        long duration = 0;
        // Level 0 gives 6000 ms, 1 gives 7000 and 2 gives 8000; any other level, including
        // negatives, leaves 0, and extra is not used.
        switch (level) {
            case 0:
                duration = 6000;
                break;

            case 1:
                duration = 7000;
                break;

            case 2:
                duration = 8000;
                break;
        }
        return duration;
    }
}
