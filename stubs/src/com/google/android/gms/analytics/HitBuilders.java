// Stand-in for Google Play services' analytics HitBuilders: play-services-analytics is not served
// by any registry here. Builders make maps of Measurement Protocol parameters for Tracker.send().
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder starts from its hit type under &t, and build() returns a copy, so later setters
 * leave built maps unchanged; only the setters shown here exist.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mParams.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
