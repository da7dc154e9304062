/*
 * Stand-in for the Fabric crash-reporting bootstrap (callers name it io.a.a.a.c_2). There is no
 * crash-reporting service here: starting it only keeps one instance.
 */
package io.a.a.a;

import android.content.Context;

public class c_2 {
    private static c_2 instance;

    /** Starts the given kits. */
    public static synchronized c_2 a(Context context, Object... kits) {
        if (instance == null)
            instance = new c_2();
        return instance;
    }
}
