/*
 * Plain stand-in for the feed-ad service of the maker's library com.yl.vlibrary: it shows no ad
 * and uses no network. It keeps each container under its tag so that cancelTag can empty it.
 */
package com.yl.vlibrary.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class Ad_Feed_Utils {
    private static final Map<String, FrameLayout> CONTAINERS = new HashMap<>();

    public void show_ad(Activity activity, FrameLayout container, String tag, int size) {
        CONTAINERS.put(tag, container);
    }

    public static void cancelTag(String tag) {
        FrameLayout container = CONTAINERS.remove(tag);
        if (container != null) {
            container.removeAllViews();
        }
    }
}
