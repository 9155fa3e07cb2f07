package android.support.v4.view;

import android.view.MenuItem;

/** Stub: the obfuscated name under which the app calls {@link MenuItemCompat}; it hands each call on. */
public final class g {
    private g() {
    }

    public static boolean b(MenuItem item) {
        return MenuItemCompat.expandActionView(item);
    }

    public static boolean a(MenuItem item) {
        return MenuItemCompat.collapseActionView(item);
    }
}
