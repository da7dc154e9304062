/*
 * Stand-in for the outside com.core.services library. No such service can be had here: starting
 * it does nothing.
 */
package com.core.services;

public class CoreServices {
    public static void start() {
    }
}
