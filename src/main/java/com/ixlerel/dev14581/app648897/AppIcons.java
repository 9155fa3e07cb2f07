/*
 * Resolves the app's display name from its manifest label.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;

/** The app's name, for share texts that have no track to name. */
final class AppIcons {
    private AppIcons() {
    }

    /** The resource id of the app's label, 0 when the label is plain text. */
    static int getAppNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    static String getAppName(Context context, int resId) {
        // A positive resId is read as a string resource; 0, given for a plain-text label, falls
        // back to loadLabel.
        return resId > 0 ? context.getString(resId)
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
