/*
 * Keeps a static index of avatar parts built from the file names in the "avatar" asset folder, so
 * load has to run before any lookup. Parts are keyed by file name without ".png" and grouped by
 * the category whose key is the text before the first underscore. getPart and
 * getPartByCategoryIndex return null before load; getPartsByCategory must only be called after
 * load.
 */
package com.dorradex.rocks.avatar;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvatarRegistry {

    private static HashMap<String, AvatarPart> partsByName;
    private static HashMap<AvatarCategory, List<AvatarPart>> partsByCategory;

    public static void load(Context context) {
        // Fresh maps on every call, so loading again rebuilds the index rather than adding to it.
        partsByName = new HashMap<>();
        partsByCategory = new HashMap<>();
        try {
            for (String part : context.getAssets().list("avatar")) {
                // For example, "eyes_3.png" becomes "eyes_3" in EYES; a prefix that matches no
                // category gives a null category, and HashMap accepts that as a key.
                AvatarPart avatarPart = new AvatarPart(part.replace(".png", ""), AvatarCategory.fromKey(part.split("_")[0]));

                partsByName.put(avatarPart.assetName, avatarPart);
                if (partsByCategory.get(avatarPart.category) == null) {
                    partsByCategory.put(avatarPart.category, new ArrayList<AvatarPart>());
                }
                partsByCategory.get(avatarPart.category).add(avatarPart);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AvatarPart getPartByCategoryIndex(int category, int index) {
        if (partsByName != null) {
            // Category 2 with index 3 looks up "eyes_3"; an unknown category number gives an empty
            // prefix, so the bare index is looked up.
            return partsByName.get(categoryPrefix(category) + index);
        }
        return null;
    }

    public static AvatarPart getPart(String name) {
        if (partsByName != null)
            return partsByName.get(name);
        return null;
    }

    public static String categoryPrefix(int category) {
        switch (category) {
            case 0:
                return "background_";
            case 1:
                return "head_";
            case 2:
                return "eyes_";
            case 3:
                return "eyebrow_";
            case 4:
                return "mouth_";
            case 5:
                return "hair_";
            case 6:
                return "access_";
            case 7:
                return "beard_";
        }
        return "";
    }

    public static List<AvatarPart> getPartsByCategory(AvatarCategory category) {
        // Returns null for a category with no assets.
        return partsByCategory.get(category);
    }
}
