/*
 * Lists every launcher activity installed on the device in a ListView. onCreate fills appDetails
 * from a PackageManager query first and only then builds the AppsListAdapter over that same list,
 * so the adapter starts out with every entry; taps on rows go to AppItemClickListener.
 */
package com.gardatix.chocolate.nm.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;

import app.ui.handlers.AppsListAdapter;
import app.ui.handlers.AppItemClickListener;

import com.gardatix.chocolate.nm.nologic.AppDetail;
import com.gardatix.chocolate.nm.stable.R;

import java.util.ArrayList;
import java.util.List;

public class AppsListActivity extends Activity {

    /**
     * One entry per launcher activity, in the order the query returns them; an app with two
     * launcher activities appears twice with the same package name.
     */
    public List<AppDetail> appDetails;
    public ListView appsList;
    public PackageManager packageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view layout resource to use.
        setContentView(R.layout.activity_apps_list);

        packageManager = getPackageManager();
        appDetails = new ArrayList<AppDetail>();

        loadApps();
        initializeViews();
    }

    private void loadApps() {

        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities the home screen launcher shows
        // as app icons.
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(main, 0);

        for (ResolveInfo ri : apps) {
            AppDetail app = new AppDetail();
            app.label = ri.loadLabel(packageManager);
            app.name = ri.activityInfo.packageName;
            app.icon = ri.activityInfo.loadIcon(packageManager);
            appDetails.add(app);
        }
    }

    private void initializeViews() {

        appsList = (ListView) findViewById(R.id.apps_list);

        // Set the adapter for the list view
        AppsListAdapter appListAdapter = new AppsListAdapter(this, this, R.layout.list_item, appDetails);
        appsList.setAdapter(appListAdapter);

        // Set the list view item click listener
        appsList.setOnItemClickListener(new AppItemClickListener(this));
    }
}
