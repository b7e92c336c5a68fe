/*
 * Stand-in for the support library's obfuscated alert-dialog class, which no registry serves
 * under this name. It holds the builder only, handing on to appcompat's AlertDialog.Builder.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class c {

    /** Alert-dialog builder: b(message), a(positive listener), b(negative listener), a() creates. */
    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a b(CharSequence message) {
            builder.setMessage(message);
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

        public AlertDialog a() {
            return builder.create();
        }
    }
}
