package android.support.v4.content;

import android.content.Context;

/** Stub: the obfuscated name under which the app calls {@link ContextCompat}'s permission check; it hands it on. */
public final class a_2 {
    private a_2() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
