/*
 * Stand-in for the Branch SDK's content object. With no Branch service, its link is built here
 * from the object's data and the link properties (https://game.example/<canonical id>?<metadata,
 * title, description, image, ~channel, ~feature>) and handed to the callback on the main thread.
 */
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    private static final String LINK_BASE = "https://game.example/";

    /** Content index mode. */
    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    private String canonicalId;
    private String title;
    private String description;
    private String imageUrl;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject() {
    }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalId) {
        this.canonicalId = canonicalId;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /** A locally built link is not indexed either way. */
    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        return this;
    }

    /** The link carries each metadata entry. */
    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /** Creates the short link and hands it to the callback on the main thread. */
    public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = Uri.parse(LINK_BASE).buildUpon();
        if (canonicalId != null)
            link.appendEncodedPath(canonicalId);
        for (Map.Entry<String, String> entry : metadata.entrySet())
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        appendIfSet(link, "$og_title", title);
        appendIfSet(link, "$og_description", description);
        appendIfSet(link, "$og_image_url", imageUrl);
        appendIfSet(link, "~channel", linkProperties.getChannel());
        appendIfSet(link, "~feature", linkProperties.getFeature());
        final String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The callback always gets a URL and a null error here, while the Branch SDK can
                // report a BranchError when it fails to create the link.
                callback.onLinkCreate(url, null);
            }
        });
    }

    private static void appendIfSet(Uri.Builder link, String name, String value) {
        if (value != null)
            link.appendQueryParameter(name, value);
    }
}
