/*
 * Launches the app once and prints the simple class name of the landing activity and its text. The
 * finally block closes the host even when the launch throws.
 */
package com.dorradex.rocks;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the app on this machine under Robolectric against the game server
 * stand-in and prints the screen it lands on. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        try {
            Activity screen = host.launch(null);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println(AppHost.text(screen));
        } finally {
            host.close();
        }
    }
}
