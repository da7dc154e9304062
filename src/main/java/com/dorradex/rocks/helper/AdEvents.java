/*
 * Plain data types for ad-layer events posted over EventBus: each AdEvent pairs what happened with
 * the ad kind and a yes/no value.
 */
package com.dorradex.rocks.helper;

/**
 * Events of the ad layer (AppSetup.startupTracker), posted over EventBus and read by the screens
 * that offer a video or the offerwall.
 */
public class AdEvents {

    public enum AdType {UNREWARDED_VIDEO}

    /**
     * AVAILABILITY: value tells whether a video can be shown now. OFFER_COMPLETE: value tells
     * whether the video or offer was completed.
     */
    public enum EventType {AVAILABILITY, OFFER_COMPLETE}

    /**
     * Public mutable fields that subscribers read directly.
     */
    public static class AdEvent {
        public EventType type;
        public AdType adType;
        public boolean value;

        public AdEvent(EventType type, AdType adType, boolean value) {
            this.type = type;
            this.adType = adType;
            this.value = value;
        }
    }
}
