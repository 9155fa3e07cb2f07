package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/** Stub: the obfuscated name under which the app calls {@link LocalBroadcastManager}; it hands each call on. */
public final class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
