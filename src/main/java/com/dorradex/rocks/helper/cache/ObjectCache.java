/*
 * Generic key-value cache that keeps Gson-encoded values in a single SharedPreferences string. Two
 * maps are kept in step: entries holds the decoded values with their save times, and serialized
 * holds each entry's JSON, and that map is what gets written. create restores both maps and
 * removes expired entries while writes are suspended, then writes once. put, get and remove
 * restore the maps first if they are not loaded yet.
 */
package com.dorradex.rocks.helper.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Key-value cache backed by SharedPreferences. Entries are kept in a HashMap and their JSON forms
 * are persisted together as a single JSON object under one key.
 *
 * @param <T> type of object to store
 */
public class ObjectCache<T> {

    /**
     * Needed to decode values, because T itself is not known at runtime.
     */
    private Class<T> valueType;
    private Gson gson = new Gson();
    private HashMap<String, CacheEntry<T>> entries = null;
    /**
     * Key to each entry's JSON, in the form {"data": value, "lastSave": millis}.
     */
    private HashMap<String, String> serialized = null;
    private SharedPreferences prefs = null;
    private String key;
    /**
     * While true, persist does nothing, so a series of changes can be written in one go.
     */
    private boolean suspended = false;


    /**
     * Drops any entry whose age in milliseconds is at least maxAge: with maxAge 86400000, an entry
     * saved 25 hours ago goes. An entry with savedAt 0 never expires.
     */
    public static <T> ObjectCache<T> create(Class<T> valueType, SharedPreferences prefs, String key, long maxAge) {
        ObjectCache<T> oc = new ObjectCache<>();
        oc.valueType = valueType;
        oc.prefs = prefs;
        oc.key = key;
        oc.restore();
        // Stops each remove below from rewriting preferences; the persist after resume writes
        // once.
        oc.pause();
        //check each entry for expiry
        for (String k : oc.keys()) {
            CacheEntry<T> entry = oc.entries.get(k);
            if (entry != null && entry.savedAt > 0 && System.currentTimeMillis() - entry.savedAt >= maxAge)
                oc.remove(k);
        }
        oc.resume();
        oc.persist();
        return oc;
    }

    private void restore() {
        if (prefs.contains(key)) {
            Type hashType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            serialized = gson.fromJson(prefs.getString(key, ""), hashType);
        }
        // If parsing yields null, an empty map takes its place.
        if (serialized == null)
            serialized = new HashMap<>();
        entries = new HashMap<>();
        // Loops over a copy because entries that cannot be read are removed from serialized during
        // the loop.
        for (Map.Entry<String, String> e : new HashSet<>(serialized.entrySet())) {
            CacheEntry<T> entry = CacheEntry.fromJson(gson, e.getValue(), valueType);
            if (entry != null)
                entries.put(e.getKey(), entry);
            else // entry could not be read, drop it
                serialized.remove(e.getKey());
        }
    }

    private void persist() {
        if (!suspended && entries != null) {
            String json = gson.toJson(serialized);
            // apply() writes the value asynchronously.
            prefs.edit().putString(key, json).apply();
        }
    }

    public void put(String key, T value) {
        if (entries == null)
            restore();
        if (entries != null) {
            CacheEntry<T> entry = entries.get(key);
            if (entry == null)
                entry = new CacheEntry<>();
            entry.value = value;
            // Each put renews the save time, so writing a key again restarts its expiry.
            entry.savedAt = System.currentTimeMillis();
            entries.put(key, entry);
            serialized.put(key, CacheEntry.toJson(gson, entry));
        }
        persist();
    }

    public T get(String key) {
        if (entries == null)
            restore();
        return entries != null && entries.containsKey(key) ? entries.get(key).value : null;
    }

    public void remove(String key) {
        if (entries == null)
            restore();
        if (entries != null) {
            entries.remove(key);
            serialized.remove(key);
        }
        persist();
    }

    public boolean contains(String key) {
        // Unlike get, this never restores, so it returns false while entries is not loaded.
        return entries != null && entries.containsKey(key);
    }

    public Set<String> keys() {
        // Returns a copy; throws if entries has never been loaded.
        return new HashSet<>(entries.keySet());
    }

    void pause() {
        suspended = true;
    }

    void resume() {
        suspended = false;
    }

    private static class CacheEntry<T> {

        public T value = null;
        public long savedAt = 0;

        /**
         * Builds {"data": value tree, "lastSave": savedAt}, the form fromJson reads back.
         */
        public static String toJson(Gson gson, CacheEntry entry) {
            JsonObject json = new JsonObject();
            json.add("data", gson.toJsonTree(entry.value));
            json.addProperty("lastSave", entry.savedAt);

            return json.toString();
        }

        /**
         * Any failure, such as a missing "lastSave", prints the stack trace and returns null, and
         * restore then drops that entry.
         */
        public static <T> CacheEntry<T> fromJson(Gson gson, String serialized, Class<T> valueType) {
            try {
                CacheEntry<T> entry = new CacheEntry<>();
                JsonObject json = new JsonParser().parse(serialized).getAsJsonObject();

                entry.value = gson.fromJson(json.get("data"), valueType);
                entry.savedAt = json.get("lastSave").getAsLong();
                return entry;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
