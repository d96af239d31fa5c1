// Stand-in for the FullStory session-recording SDK (not served here): it records nothing; masking
// marks the view with a tag, and pages go to the log (tag FullStory).
package com.fullstory;

import android.util.Log;
import android.view.View;

import java.util.Map;

public final class FS {
    /** The view tag key under which a masked view carries Boolean.TRUE. */
    public static final int MASK_TAG = 0x7f_fe_00_01;

    private FS() {
    }

    public static FSPage page(String name, Map<String, Object> properties) {
        return new FSPage(name, properties);
    }

    public static void mask(View view) {
        view.setTag(MASK_TAG, Boolean.TRUE);
    }

    public static void unmask(View view) {
        view.setTag(MASK_TAG, Boolean.FALSE);
    }

    /** A screen of the app, between start and end. */
    public static final class FSPage {
        private final String name;
        private final Map<String, Object> properties;

        FSPage(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }

        public void start() {
            Log.i("FullStory", "page start " + name + " " + properties);
        }

        public void updateProperties(Map<String, ?> update) {
            properties.putAll(update);
        }

        public void end() {
            Log.i("FullStory", "page end " + name);
        }
    }
}
