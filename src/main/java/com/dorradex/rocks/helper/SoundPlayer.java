/*
 * Plays short sounds by creating one MediaPlayer per call. Each started player is kept in a shared
 * list until it finishes or is stopped, and is then released. All list access goes through the
 * class lock.
 */
package com.dorradex.rocks.helper;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the sounds in assets/sounds/<name>.wav. Nothing plays while the settings say muted.
 */
public class SoundPlayer {

    private static final List<MediaPlayer> playing = new ArrayList<>();

    public static synchronized void play(String name) {
        // Without resources the asset can't be opened, so the call is dropped silently.
        if (AppSetup.Settings.muted || UiHelper.resources == null) return;
        MediaPlayer player = new MediaPlayer();
        try {
            try (AssetFileDescriptor afd = UiHelper.resources.getAssets().openFd("sounds/" + name + ".wav")) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.prepare();
            player.start();
            // Added only after start succeeds, so the failure path never leaves a player in the
            // list.
            playing.add(player);
        } catch (Exception e) {
            player.release();
            Log.w("SoundPlayer", "cannot play " + name, e);
        }
    }

    /**
     * Stops every sound that is playing.
     */
    public static synchronized void pauseAll() {
        // Iterates over a copy because release removes entries from the list.
        for (MediaPlayer player : new ArrayList<>(playing)) {
            player.stop();
            release(player);
        }
    }

    /**
     * Applies the muted setting to the sounds that are playing.
     */
    public static void updateVolume() {
        // Only muting acts here; unmuting does not bring back sounds that were stopped.
        if (AppSetup.Settings.muted) {
            pauseAll();
        }
    }

    private static synchronized void release(MediaPlayer player) {
        playing.remove(player);
        player.release();
    }
}
