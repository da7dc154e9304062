/*
 * Stand-in for the Branch SDK's link properties: the feature and channel a link is made for.
 */
package io.branch.referral.util;

public class LinkProperties {
    String feature;
    String channel;

    public LinkProperties() {
    }

    /** Sets the feature. */
    public LinkProperties a(String feature) {
        this.feature = feature;
        return this;
    }

    /** Sets the channel. */
    public LinkProperties b(String channel) {
        this.channel = channel;
        return this;
    }

    public String getFeature() {
        return feature;
    }

    public String getChannel() {
        return channel;
    }
}
