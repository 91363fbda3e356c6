package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a group's member list, {id, name, pinyin, index letter} each (owners marked), under a header at each
 * new index letter; the side index's keys and jumping to one.
 */
public class MemberMngAdapter extends BaseAdapter {

    protected final Context context;

    protected final ArrayList<String[]> rows;

    protected final GroupData group;

    private ListView listView;

    public MemberMngAdapter(Context context, ArrayList<String[]> rows, GroupData group) {
        this.context = context;
        this.rows = rows;
        this.group = group;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** the index letters of the rows, in their order */
    public List<String> getIndexKeys() {
        List<String> keys = new ArrayList<String>();
        for (String[] row : rows) {
            if (!keys.contains(row[3])) {
                keys.add(row[3]);
            }
        }
        return keys;
    }

    /** shows the first row of this index letter at the list's top */
    public void onIndexSelected(String key) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[3].equals(key)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_im_group_mem_item, parent, false);
        String[] row = rows.get(position);
        TextView letter = (TextView) view.findViewById(R.id.member_letter);
        letter.setText(row[3]);
        letter.setVisibility(position == 0 || !rows.get(position - 1)[3].equals(row[3]) ? View.VISIBLE : View.GONE);
        boolean owner = group.owners.contains(row[0]);
        ((TextView) view.findViewById(R.id.member_name)).setText(
                owner ? context.getString(R.string.group_owner_name, row[1]) : row[1]);
        ((TextView) view.findViewById(R.id.member_id)).setText(row[0]);
        view.findViewById(R.id.member_check).setVisibility(View.GONE);
        return view;
    }
}
