/*
 * Draws each row of the apps list from list_item, showing the icon, label and name of the
 * activity.appDetails entry at the row's position.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.nm.activities.AppsListActivity;
import com.gardatix.chocolate.nm.nologic.AppDetail;
import com.gardatix.chocolate.nm.stable.R;

import java.util.List;

/**
 * Binds rows from activity.appDetails rather than the adapter's own list, so both lists must keep
 * the same order and length.
 */
public class AppsListAdapter extends ArrayAdapter<AppDetail> {
    public final AppsListActivity activity;

    public AppsListAdapter(AppsListActivity parent, Context context, int resource, List objects) {
        super(context, resource, objects);
        activity = parent;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // A null convertView means no recycled row is available; otherwise the recycled row's
        // views are overwritten with this position's data.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // With a null root, the layout parameters declared on list_item's root view are not
            // applied.
            row = inflater.inflate(R.layout.list_item, null);
        }

        ImageView image = (ImageView) row.findViewById(R.id.item_app_icon);
        // All three lookups use the same position, so icon, label and name always come from one
        // entry.
        image.setImageDrawable(activity.appDetails.get(position).icon);

        TextView appLabel = (TextView) row.findViewById(R.id.item_app_label);
        appLabel.setText(activity.appDetails.get(position).label);

        TextView appName = (TextView) row.findViewById(R.id.item_app_name);
        appName.setText(activity.appDetails.get(position).name);

        return row;
    }

}
