package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * The tiles of one page of the chat's "+" panel: a local function's icon and label, or (remote) a business function's
 * logo, loaded from its address, and title. A local tile's id is its icon resource, by which the panel tells it.
 */
public class FuncGridAdapter extends BaseAdapter {

    private final Context context;

    private final ArrayList<FuncItem> items;

    private final boolean remote;

    public FuncGridAdapter(Context context, ArrayList<FuncItem> items, boolean remote) {
        this.context = context;
        this.items = items;
        this.remote = remote;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return remote ? position : items.get(position).getIconRes();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_im_message_more_item, parent, false);
        FuncItem item = items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.func_icon);
        TextView label = (TextView) view.findViewById(R.id.func_label);
        if (remote) {
            Glide.with(context).load(item.logo).into(icon);
            label.setText(item.title);
        } else {
            icon.setImageResource(item.getIconRes());
            label.setText(item.getLabelRes());
        }
        return view;
    }
}
