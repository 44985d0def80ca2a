package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gardatix.chocolate.nm.activities.AppsListActivity;

public class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final AppsListActivity activity;

    public AppItemClickListener(AppsListActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes activity.appDetails, and that entry's name is used as the
        // package to launch.
        Intent launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.appDetails.get(position).name.toString());
        activity.startActivity(launchIntent);
    }
}
