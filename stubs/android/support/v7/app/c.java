package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stub: the obfuscated name under which the app calls appcompat's AlertDialog. Its builder, {@link a},
 * hands every call on to the real {@link AlertDialog.Builder}.
 */
public final class c {
    private c() {
    }

    /** Stands for AlertDialog.Builder; the lost button texts are android.R.string.ok and cancel. */
    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** A call whose argument was lost: the builder comes back unchanged. */
        public a a() {
            return this;
        }

        public a a(View view) {
            builder.setView(view);
            return this;
        }

        public a a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public a b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public a a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public a b(String message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialog b() {
            return builder.create();
        }
    }
}
