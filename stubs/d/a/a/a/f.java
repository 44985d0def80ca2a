package d.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK's start, under the name App calls. No crash reporting is
 * done here: it only lets App start.
 */
public class f {
    public static void a(Context context, Object kit) {
    }
}
