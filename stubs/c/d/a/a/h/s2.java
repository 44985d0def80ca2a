package c.d.a.a.h;

import android.app.Activity;

/**
 * Stand-in for the lifecycle holder that ties Google's API client to an activity.
 */
public class s2 {
    public final Activity activity;

    public s2(Activity activity) {
        this.activity = activity;
    }
}
