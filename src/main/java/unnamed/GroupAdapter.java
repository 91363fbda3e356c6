/*
 * Turns a list of PersonAppData into rows of the me_app_item layout, reusing a row view whenever
 * the list hands one back. Each row takes its name from app_name. Its icon is first cleared of any
 * earlier Glide load, then set from the app's own logo address.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

/**
 * The rows of one section of the "me" tab: each app's icon (its logo, else the default app picture) and name.
 */
public class GroupAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PersonAppData> apps;

    public GroupAdapter(Context context, ArrayList<PersonAppData> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the adapter declares no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_app_item, parent, false);
        }
        PersonAppData app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.me_app_name)).setText(app.app_name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.me_app_icon);
        // Cancels a load still pending for a recycled row, so a previous app's logo cannot land on
        // this row after it has been reused.
        Glide.with(context).clear(icon);
        // An empty or null logo address shows the default picture at once; otherwise the default
        // serves as the placeholder until Glide delivers the logo.
        if (TextUtils.isEmpty(app.app_logo_url)) {
            icon.setImageResource(R.drawable.app_default);
        } else {
            Glide.with(context).load(app.app_logo_url).apply(new RequestOptions().placeholder(R.drawable.app_default))
                    .into(icon);
        }
        return convertView;
    }
}
