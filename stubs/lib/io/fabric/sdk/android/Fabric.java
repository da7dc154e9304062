/*
 * Stand-in for the Fabric crash-reporting bootstrap (callers name it io.a.a.a.c_2). There is no
 * crash-reporting service here: starting it does nothing.
 */
package io.a.a.a;

import android.content.Context;

public class c_2 {
    /** Starts the given kits. */
    public static c_2 a(Context context, Object... kits) {
        return null;
    }
}
