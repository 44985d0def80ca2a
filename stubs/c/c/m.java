package c.c;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start, under the name App calls. It does nothing but let App
 * start.
 */
public class m {
    public static void c(Context context) {
    }
}
