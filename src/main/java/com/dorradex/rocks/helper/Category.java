/*
 * Lists the quiz categories and the bonus-wheel prizes. Each carries a server id, a wheel position
 * taken from declaration order, and name, icon and colour resources. Lookups go either by server
 * id, with a linear scan, or by position, straight into values().
 */
package com.dorradex.rocks.helper;

import com.dorradex.rocks.R;

/**
 * Quiz categories and the prizes of the bonus wheel. The first five are quiz categories, TERMS
 * first; the prizes follow in one contiguous index range from BONUS to COINS_100.
 */
public enum Category {
    TERMS(0, R.string.cat_terms, R.drawable.cat_terms, R.color.cat_terms),
    ANIMALS(1, R.string.cat_animals, R.drawable.cat_animals, R.color.cat_animals),
    FOOD(2, R.string.cat_food, R.drawable.cat_food, R.color.cat_food),
    PLACES(3, R.string.cat_places, R.drawable.cat_places, R.color.cat_places),
    THINGS(4, R.string.cat_things, R.drawable.cat_things, R.color.cat_things),
    BONUS(100, R.string.cat_bonus, R.drawable.cat_bonus, R.color.cat_bonus),
    COINS_30(101, R.string.cat_coins_30, R.drawable.cat_coins, R.color.cat_coins_30),
    COINS_50(102, R.string.cat_coins_50, R.drawable.cat_coins, R.color.cat_coins_50),
    COINS_80(103, R.string.cat_coins_80, R.drawable.cat_coins, R.color.cat_coins_80),
    COINS_100(104, R.string.cat_coins_100, R.drawable.cat_coins, R.color.cat_coins_100);

    /** Server category id; the prizes have none and use ids no server category has. */
    public final int id;
    /** Position on the wheels. */
    public final int index;
    public final int nameRes;
    public final int iconRes;
    /** Colour resource id. */
    public final int color;

    Category(int id, int nameRes, int iconRes, int color) {
        this.id = id;
        // index is the ordinal, so reordering the constants changes every wheel position. BONUS
        // sits at 5 and COINS_100 at 9.
        this.index = ordinal();
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.color = color;
    }

    /**
     * Returns null for an id that no category has.
     */
    public static Category fromId(int id) {
        // Linear scan over all ten constants: 100 gives BONUS, 5 gives null.
        for (Category category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public static Category fromIndex(int index) {
        // The index must be from 0 to values().length - 1; anything else throws
        // ArrayIndexOutOfBoundsException. values() returns a fresh copy of the array on each call.
        return values()[index];
    }
}
