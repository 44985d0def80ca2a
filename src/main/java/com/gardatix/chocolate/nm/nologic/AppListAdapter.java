/*
 * Backs a RecyclerView list of apps, one row per BlockAppModel, showing the app's icon and label
 * and a switch that is on when the package name is a key in blockedApps. Binding sets the switch
 * from the map, then resolves icon and label through the PackageManager of App.appContext. Each
 * holder's switch listener reports a user toggle to iBlockDisableApp with FLAG_BLOCK_OR_DISABLE.
 * Because getItemViewType returns the position, the view type doubles as the row index inside that
 * listener. The list and map are the caller's own objects and are read again on every bind and
 * toggle.
 */
package com.gardatix.chocolate.nm.nologic;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.nm.App;
import com.gardatix.chocolate.nm.stable.R;

import java.util.List;
import java.util.Map;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder>  implements CompoundButton.OnCheckedChangeListener {
    public IBlockDisableApp iBlockDisableApp;
    /**
     * Rows in display order; the same index is used when binding and, through the view type, when
     * a switch is toggled.
     */
    public List<BlockAppModel> appList;
    /**
     * Only key presence is read: a package counts as blocked when it is a key, whatever its
     * Integer value.
     */
    public Map<String,Integer> blockedApps;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView appName;
        public ImageView appIcon;
        public CustomSwitchButton switchButton;

        public ViewHolder(View convertView) {
            super(convertView);
            appIcon = (ImageView)convertView.findViewById(R.id.iv_block_apps_icon);
            appName = (TextView)convertView.findViewById(R.id.tv_block_apps_app_name);
            switchButton = (CustomSwitchButton)convertView.findViewById(R.id.cwb_block_app_switch);
            // Binding calls setChecked to match blockedApps, so only a change away from the map's
            // state, made by the user, reaches blockOrDisableApp.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // the item view type equals the adapter position (see getItemViewType)
                    String pkgName = appList.get(getItemViewType()).getPkgName();
                    if (blockedApps.containsKey(pkgName) != isChecked)
                        iBlockDisableApp.blockOrDisableApp(pkgName,Constants.FLAG_BLOCK_OR_DISABLE,isChecked);
                }
            });
        }
    }

    /**
     * The list and map references are stored as given, so later changes the caller makes to them
     * show up on the next bind.
     */
    public AppListAdapter(IBlockDisableApp iBlockDisableApp,List<BlockAppModel> products,Map<String,Integer> sBlockedApps) {
        this.iBlockDisableApp = iBlockDisableApp;
        this.appList = products;
        this.blockedApps = sBlockedApps;
    }

    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_block_app, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AppListAdapter.ViewHolder holder, int position) {

        CustomSwitchButton switchButton = holder.switchButton;
        // The switch is set before the lookup, so it matches the map even when the lookup below
        // throws.
        if(blockedApps.containsKey(appList.get(position).getPkgName())){
            switchButton.setChecked(true);
        }else{
            switchButton.setChecked(false);
        }
        Drawable icon = null;
        CharSequence name = null;

        try {
            // getApplicationInfo throws for a package that is not installed; the catch then only
            // prints the trace, leaving this row's icon, name and tag as they were.
            ApplicationInfo  mApplicationInfo = App.appContext.getPackageManager().getApplicationInfo(appList.get(position).getPkgName(), 0);
            icon = App.appContext.getPackageManager().getApplicationIcon(mApplicationInfo);
            name = App.appContext.getPackageManager().getApplicationLabel(mApplicationInfo);
            holder.appIcon.setImageDrawable(icon);
            holder.appName.setText(name);
            switchButton.setTag(mApplicationInfo.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }



        /**
         * Returning the position gives every row its own view type, for example row 5 always has
         * type 5. A holder is therefore only reused for the same position, which lets the switch
         * listener treat getItemViewType() as its row index.
         */
        @Override
    public int getItemViewType(int position) {
        return position;
    }
}
