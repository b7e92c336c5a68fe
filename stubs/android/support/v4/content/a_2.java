/*
 * Stand-in for the support library's obfuscated permission helper, which no registry serves under
 * this name; it hands on to ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
