/*
 * Lists a person's phone numbers one per row. In detail mode a row shows the bare number;
 * otherwise it shows the person's name, two spaces, then the number, so "Ann" and "123" give "Ann
 * 123". Switching modes redraws the rows on screen.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * A person's numbers, one a row; outside the detail mode each row also names the person.
 */
public class MobileListAdapter extends BaseAdapter {

    private final Context context;

    private final List<String> mobiles;

    private final String name;

    /**
     * False at start, so rows include the name until setDetailMode(true) is called.
     */
    private boolean detailMode;

    public MobileListAdapter(Context context, List<String> mobiles, String name) {
        this.context = context;
        this.mobiles = mobiles;
        this.name = name;
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        // Without this, rows already on screen would keep their old text until the list rebinds
        // them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mobiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mobiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the item_mobile layout must itself be a TextView, because the whole row is
        // cast to one.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_mobile, parent, false));
        row.setText(detailMode ? mobiles.get(position) : name + "  " + mobiles.get(position));
        return row;
    }
}
