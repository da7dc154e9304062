/*
 * Stand-in for the Fabric crash-reporting bootstrap. There is no crash-reporting service here:
 * starting it does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** Starts the given kits. */
    public static Fabric with(Context context, Object... kits) {
        // Always null here, while Fabric's own with returns the Fabric instance it set up.
        return null;
    }
}
