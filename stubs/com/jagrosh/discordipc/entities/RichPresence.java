// Stand-in for the Discord IPC library's RichPresence and its Builder: the activity as the JSON
// Discord's SET_ACTIVITY command carries.
package com.jagrosh.discordipc.entities;

import com.google.gson.JsonObject;

public final class RichPresence {
    private final ActivityType activityType;
    private final String details;
    private final String state;
    private final long startTimestamp;
    private final String largeImageKey;
    private final String largeImageText;

    private RichPresence(Builder b) {
        this.activityType = b.activityType;
        this.details = b.details;
        this.state = b.state;
        this.startTimestamp = b.startTimestamp;
        this.largeImageKey = b.largeImageKey;
        this.largeImageText = b.largeImageText;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (activityType != null) json.addProperty("type", activityType.getId());
        if (details != null) json.addProperty("details", details);
        if (state != null) json.addProperty("state", state);
        if (startTimestamp > 0) {
            JsonObject timestamps = new JsonObject();
            timestamps.addProperty("start", startTimestamp);
            json.add("timestamps", timestamps);
        }
        if (largeImageKey != null) {
            JsonObject assets = new JsonObject();
            assets.addProperty("large_image", largeImageKey);
            if (largeImageText != null) assets.addProperty("large_text", largeImageText);
            json.add("assets", assets);
        }
        return json;
    }

    /** "details / state", as the stand-in client's state command shows it. */
    @Override
    public String toString() {
        return details + " / " + state;
    }

    /**
     * Keeps only type, details, state, start time and large image; the library's builder also sets
     * an end time, small image, party and secrets.
     */
    public static class Builder {
        private ActivityType activityType;
        private String details;
        private String state;
        private long startTimestamp;
        private String largeImageKey;
        private String largeImageText;

        public Builder setActivityType(ActivityType activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setDetails(String details) {
            this.details = details;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setStartTimestamp(long epochSecond) {
            this.startTimestamp = epochSecond;
            return this;
        }

        public Builder setLargeImage(String key, String text) {
            this.largeImageKey = key;
            this.largeImageText = text;
            return this;
        }

        public RichPresence build() {
            return new RichPresence(this);
        }
    }
}
