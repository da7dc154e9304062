/*
 * Renders player avatars into PNG files in the app's files directory, one per playerId, and shows
 * them in ProfileImage views through Picasso. A meta string made of the premium flag and the image
 * ints is kept in memory and in a .meta file; when it changes or no PNG exists, load starts a
 * background render, or queues the view if a render for that player is already running. The render
 * thread writes the PNG, removes the old bitmap from Picasso's memory cache, then takes the queued
 * views and posts a display to the main thread for each view that is still alive and still shows
 * that player. The two maps are shared by load and the render thread and guarded by the
 * AvatarCache class lock.
 */
package com.dorradex.rocks.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;

import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.view.ProfileImage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AvatarCache {
    /**
     * A playerId key exists only while a render for that player runs; its list holds the views of
     * later callers weakly, so views can be garbage collected while they wait.
     */
    private static final HashMap<String, ArrayList<WeakReference<ProfileImage>>> pendingRequests = new HashMap<>();
    /**
     * Maps playerId to the last known meta string, so each .meta file is read at most once per
     * process.
     */
    private static final HashMap<String, String> avatarMeta = new HashMap<>();
    private static Handler mainHandler;

    /**
     * Synchronized, as the render thread's hand-over of the pending views is: both use the maps.
     */
    public static synchronized void load(Context context, Player player, ProfileImage iv) {
        File cacheFile = new File(context.getFilesDir(), player.playerId + ".png");
        File cacheMetaFile = new File(context.getFilesDir(), player.playerId + ".meta");
        boolean hasChanged = false;

        // For example a premium player with image {4, 0, 12} gets "14012".
        String newMetaCache = player.premium ? "1" : "0";
        for (int data : player.image) {
            newMetaCache += data;
        }

        // The file is read only when the map has no entry yet; after that the in-memory value is
        // used.
        if (!avatarMeta.containsKey(player.playerId) && cacheMetaFile.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(cacheMetaFile))) {
                avatarMeta.put(player.playerId, br.readLine());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A first sighting with no meta file gives null here and therefore counts as changed.
        if (!newMetaCache.equals(avatarMeta.get(player.playerId))) {
            hasChanged = true;
            avatarMeta.put(player.playerId, newMetaCache);

            // force reload
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(cacheMetaFile))) {
                // The new meta string is written at once, so a later process start compares
                // against it.
                bw.write(newMetaCache);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A cache hit displays on the caller's thread, and Picasso's into() must run on the main
        // thread, so load has to be called from the main thread.
        if (cacheFile.exists() && !hasChanged) {
            // get from RAM cache, which the render invalidates when the file changes.
            display(context, cacheFile, iv, true, false);
        } else if (!pendingRequests.containsKey(player.playerId)) {
            // The empty list marks a render as in progress. The first caller's view goes straight
            // to the render task; later callers queue here.
            pendingRequests.put(player.playerId, new ArrayList<WeakReference<ProfileImage>>());

            // no request is currently in progress
            new Thread(new AvatarRenderTask(context, player, cacheFile, new WeakReference<>(iv))).start();
        } else {
            // request is currently in progress -> add ProfileImage to queue
            pendingRequests.get(player.playerId).add(new WeakReference<>(iv));
        }
    }

    private static void display(final Context context, final File cacheFile, final ProfileImage iv, final boolean useCache, boolean useMainThread) {
        // Created lazily on the main looper, so posting from any thread runs the display on the
        // main thread.
        if (mainHandler == null) mainHandler = new Handler(context.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestCreator creator = Picasso.with(context).load(cacheFile).noFade();
                // The render path passes useCache false, so the freshly written file is read again
                // instead of an older bitmap held in memory.
                if (!useCache) creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.into(iv);
            }
        };

        // The render thread passes true to post to the main thread; the load path runs the request
        // directly.
        if (useMainThread) mainHandler.post(runnable);
        else runnable.run();
    }

    /**
     * Draws one player's avatar off the main thread, saves it to outputFile and hands it to every
     * view waiting for it.
     */
    private static class AvatarRenderTask implements Runnable {
        private Context context;
        private Player avatarData;
        private File outputFile;
        private WeakReference<ProfileImage> targetImage;

        public AvatarRenderTask(Context context, Player avatarData, File outputFile, WeakReference<ProfileImage> targetImage) {
            this.context = context;
            this.avatarData = avatarData;
            this.outputFile = outputFile;
            this.targetImage = targetImage;
        }

        @Override
        public void run() {
            // Avatars are always rendered at a fixed 300x300 size.
            Bitmap bitmap = Bitmap.createBitmap(300, 300,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            AvatarRenderer.instance.draw(context, canvas, avatarData.image, avatarData.premium, null);

            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // the old bitmap of this file leaves Picasso's memory cache
            Picasso.with(context).invalidate(outputFile);

            // The bitmap is recycled after compression and not used again.
            bitmap.recycle();

            // Integer division rounds down, so a 45,000-byte file logs as 43kb.
            Log.d("DORRADEX", "cached avatar (" + (outputFile.length() / 1024) + "kb)");

            // display images
            ArrayList<WeakReference<ProfileImage>> waitingViews;
            // Taking the list and removing the key under one lock means a load call after this
            // point starts a new render rather than adding to a list that is no longer read.
            synchronized (AvatarCache.class) {
                waitingViews = pendingRequests.get(avatarData.playerId);
                // The first caller's view joins the views queued during the render.
                waitingViews.add(targetImage);

                // remove the pending requests, so no more images will be added to the queue
                pendingRequests.remove(avatarData.playerId);
            }

            // Iterates outside the lock; the list is no longer reachable from the map, so load
            // cannot change it.
            for (WeakReference<ProfileImage> item : waitingViews) {
                // check if it has been freed
                ProfileImage view = item.get();
                if ((view != null)) {
                    // only display if the view still shows this player
                    if (view.getUser() != null && view.getUser().playerId.equals(avatarData.playerId)) {
                        // A view reused for another player in the meantime is skipped above, so it
                        // is not overwritten with this avatar.
                        display(context, outputFile, view, false, true);
                    }
                }
            }
        }
    }
}
