/*
 * Lets the user mark launchable apps as disabled, kept in NotificationStore, using the same layout
 * and AppListAdapter as the blocking screen. onCreate builds a name-sorted BlockAppModel list from
 * the launcher query and loads the disabled set into appStates, the map the adapter reads. Row
 * toggles come in through blockOrDisableApp, which updates the store and then the map. The menu
 * either clears table_disable_apps or starts DisableAllTask, which saves every package on a worker
 * thread, reloads the map and shows the list again in onPostExecute. appStates is shared between
 * the main thread and that worker.
 */
package com.gardatix.chocolate.nm.activities;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import app.storage.NotificationStore;

import com.gardatix.chocolate.nm.nologic.AppListAdapter;
import com.gardatix.chocolate.nm.nologic.BlockAppModel;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.IBlockDisableApp;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DisableAppsActivity extends AppCompatActivity implements View.OnClickListener, IBlockDisableApp {

    public NotificationStore dbHelper;
    public static final String TAG = MainActivity.class.getSimpleName();

    public RecyclerView recyclerView;
    public List<BlockAppModel> appModels;
    public AppListAdapter adapter;
    public Toolbar toolbar;

    public ProgressBar progressBar;

    /**
     * Maps a package name to 1 for each disabled app and is absent otherwise; the adapter reads
     * this same instance, so changes appear after notifyDataSetChanged.
     */
    public Map<String, Integer> appStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        dbHelper = new NotificationStore(this);
        // load shared preferences: 10 follows the system language, 11 forces English
        int lang = SharedPreference.getInstance(this).getSharedPrefInt(Constants.NHEAD_APP_LANGUAGE);
        // A stored value matching neither constant keeps the current locale; this runs before
        // setContentView, so the layout is inflated after any change.
        if (Constants.APP_LANG_DEVICE == lang) {
            String currentLang = Utils.getSystemCurrentLangCode();
            Utils.changeLanguage(DisableAppsActivity.this, currentLang);
        } else if (Constants.APP_LANG_ENGLISH == lang) {
            String currentLang = "en";
            Utils.changeLanguage(DisableAppsActivity.this, currentLang);
        }

        setContentView(R.layout.block_apps);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.keyboard_backspace);

        // The back arrow and the up button both reach onBackPressed, which just finishes this
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_app_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // hide it by default
        progressBar.setVisibility(View.GONE);

        appModels = new ArrayList<>();

        // An empty starting list means a thrown query leaves nothing for the loop to do instead of
        // a null.
        List<ResolveInfo> pkgAppsList = new ArrayList<>();
        try {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            pkgAppsList = this.getPackageManager().queryIntentActivities(i, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception from any one app ends the whole loop; apps already added stay in the list.
        try {
            for (ResolveInfo ri : pkgAppsList) {
                ApplicationInfo app = ri.activityInfo.applicationInfo;
                CharSequence cs_name = Utils.getAppNameFromPkgName(app.packageName, "AppName");

                BlockAppModel appModel = new BlockAppModel();
                appModel.setPkgName(app.packageName);
                appModel.setAppName(cs_name.toString());
                appModels.add(appModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sort application labels
        Collections.sort(appModels, new Comparator<BlockAppModel>() {
            @Override
            public int compare(BlockAppModel o1, BlockAppModel o2) {
                // Case-insensitive by upper-casing: "zoom" and "Yelp" become "ZOOM" and "YELP", so
                // Yelp comes first.
                return o1.getAppName().toUpperCase().compareTo(o2.getAppName().toUpperCase());
            }
        });

        // Synchronized because DisableAllTask clears and refills this map from its worker thread
        // while the main thread uses it.
        appStates = Collections.synchronizedMap(dbHelper.getDisabledApps());
        adapter = new AppListAdapter(this, appModels, appStates);

        // vertical orientation, not reversed
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.disable_apps_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item ids carry block names, but here unblock-all deletes every row of
        // table_disable_apps and empties the map so all rows redraw as enabled.
        if (item.getItemId() == R.id.action_unblock_all) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.delete("table_disable_apps", null , null);
            appStates.clear();
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.action_block_all) {
            // Hiding the list during the task keeps the user from toggling rows while the map is
            // being refilled; onPostExecute shows it again.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new DisableAllTask().execute("");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void blockOrDisableApp(String pkgName, int code, boolean disable) {

        try {
            // The store call comes before the map change, so a thrown exception leaves the map as
            // it was, still matching the store.
            if (disable) {
                dbHelper.disableApp(pkgName);
                appStates.put(pkgName, 1);
            } else {
                dbHelper.enableApp(pkgName);
                appStates.remove(pkgName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != dbHelper) {
            dbHelper.close();
        }
    }

    /**
     * Called from DisableAllTask's worker thread. A failed store write stops the loop, yet the map
     * is reloaded from the store either way, so it holds only what was actually saved.
     */
    public void disableAllApps() {
        try {
            for (BlockAppModel appModel : appModels) {
                dbHelper.disableApp(appModel.getPkgName());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The main thread reads and changes the map too, so it is refilled in one step.
        synchronized (appStates) {
            appStates.clear();
            appStates.putAll(dbHelper.getDisabledApps());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Inner class with access to the activity's fields; the empty string passed to execute is
     * ignored by doInBackground.
     */
    public class DisableAllTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {}

        @Override
        public String doInBackground(String... params) {

            disableAllApps();
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {
            // On the main thread: brings the list back, hides the progress bar and redraws rows
            // from the reloaded map.
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onProgressUpdate(Void... values) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        dbHelper.close();
    }
}
