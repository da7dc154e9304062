/*
 * Lists the avatar part categories, each with an asset-name key, a tintable flag, an index, a
 * title string resource and an optional flag. fromKey maps the prefix of an asset file name to its
 * category, and AvatarRegistry uses it that way when it loads parts.
 */
package com.dorradex.rocks.avatar;

import com.dorradex.rocks.R;

public enum AvatarCategory {
    BACKGROUND("background", false, 0, R.string.category_background, false),
    HEAD("head", false, 1, R.string.category_head, false),
    EYES("eyes", true, 2, R.string.category_eyes, false),
    EYEBROW("eyebrow", true, 3, R.string.category_eyebrow, false),
    MOUTH("mouth", true, 4, R.string.category_mouth, false),
    HAIR("hair", true, 5, R.string.category_hair, false),
    /**
     * The key "access" differs from the constant's name, so asset files in this category begin
     * with "access_".
     */
    ACCESSORY("access", true, 6, R.string.category_accessory, true),
    BEARD("beard", true, 7, R.string.category_beard, true);

    public final boolean optional;
    public final int titleRes;
    private final String key;
    public final boolean tintable;
    /**
     * These values, 0 to 7, match the numbers that AvatarRegistry.categoryPrefix switches on.
     */
    public final int index;

    AvatarCategory(String key, boolean tintable, int index, int titleRes, boolean optional) {
        this.key = key;
        this.tintable = tintable;
        this.index = index;
        this.titleRes = titleRes;
        this.optional = optional;
    }

    /**
     * Linear, case-sensitive search; an unknown key or null returns null.
     */
    public static AvatarCategory fromKey(String key) {
        for (AvatarCategory part : values()) {
            if (part.key.equals(key)) {
                return part;
            }
        }
        return null;
    }
}
