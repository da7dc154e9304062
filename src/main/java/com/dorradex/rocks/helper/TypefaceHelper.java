/*
 * Caches one normal-style Typeface per family name, so repeated lookups reuse the first object
 * created. The lock guards the shared map.
 */
package com.dorradex.rocks.helper;

import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceHelper {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(String family) {
        Typeface typeface = typefaces.get(family);
        if (typeface == null) {
            typeface = Typeface.create(family, Typeface.NORMAL);
            typefaces.put(family, typeface);
        }
        return typeface;
    }
}
