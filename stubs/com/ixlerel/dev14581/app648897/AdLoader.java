package com.ixlerel.dev14581.app648897;

import android.app.Activity;
import android.widget.LinearLayout;

/** Stand-in for the app's door to an ad network, which is not part of this build: it loads no ad. */
final class AdLoader {
    private AdLoader() {
    }

    /** Would load a content ad into adLayout (which may be null); loads nothing. */
    static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    /** Would reset the ad state for a reload; there is none. */
    static void reset() {
    }
}
