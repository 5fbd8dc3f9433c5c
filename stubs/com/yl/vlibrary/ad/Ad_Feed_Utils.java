/*
 * Plain stand-in for the feed-ad service of the maker's library com.yl.vlibrary: it shows no ad
 * and uses no network, so the container stays empty and there is nothing to cancel.
 */
package com.yl.vlibrary.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public class Ad_Feed_Utils {

    public void show_ad(Activity activity, FrameLayout container, String tag, int size) {
    }

    public static void cancelTag(String tag) {
    }
}
