/*
 * Flattens named sections into one list: each section occupies its adapter's count plus one header
 * slot, and locate walks the sections to turn a flat position into a section index and a row,
 * where -1 means the header. View type 0 is the header; each adapter's own types are shifted past
 * the types of all earlier adapters so they never collide. One shared observer is registered on
 * every added adapter, so a change in any section re-notifies the whole list, and clear
 * unregisters it.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list made of sections: each section is a header row (drawn by getSectionView, its item a SectionHeader)
 * followed by the rows of the section's own adapter. Changes in a section's adapter reach the list.
 */
public abstract class SectionAdapter extends BaseAdapter {

    private final ArrayList<String> sections = new ArrayList<String>();
    private final ArrayList<Adapter> adapters = new ArrayList<Adapter>();
    /**
     * One instance serves every section, so clear can unregister it from each adapter with the
     * same reference.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    protected abstract View getSectionView(String section, int index, View convertView, ViewGroup parent);

    public void addSection(String section, Adapter adapter) {
        sections.add(section);
        adapters.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Unregistering before dropping the adapters keeps old adapters from triggering refreshes of
     * this list later.
     */
    public void clear() {
        for (Adapter adapter : adapters) {
            adapter.unregisterDataSetObserver(observer);
        }
        sections.clear();
        adapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // Each section adds one for its header: sections of 2 and 0 rows give 3 + 1 = 4.
        for (Adapter adapter : adapters) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /** {section, row in the section's adapter (-1 for the header)} of position */
    private int[] locate(int position) {
        // With sections of 2 rows and 0 rows (sizes 3 and 1): position 0 gives {0, -1}, position 2
        // gives {0, 1}, and position 3 becomes 0 after subtracting 3, giving {1, -1}. Any position
        // past the end throws.
        for (int i = 0; i < adapters.size(); i++) {
            int size = adapters.get(i).getCount() + 1;
            if (position < size) {
                return new int[]{i, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        // A header gets a new SectionHeader on each call, so two calls for the same header return
        // different objects.
        return at[1] < 0 ? new SectionHeader(sections.get(at[0])) : adapters.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the header type; the total must cover every value getItemViewType can
        // return.
        int count = 1;
        for (Adapter adapter : adapters) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return 0;
        }
        // With a first adapter of 2 view types, the second adapter's type 0 maps to 1 + 2 + 0 = 3.
        int type = 1;
        for (int i = 0; i < at[0]; i++) {
            type += adapters.get(i).getViewTypeCount();
        }
        return type + adapters.get(at[0]).getItemViewType(at[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not clickable; only rows of a section's adapter are enabled.
        return locate(position)[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getSectionView(sections.get(at[0]), at[0], convertView, parent);
        }
        return adapters.get(at[0]).getView(at[1], convertView, parent);
    }
}
