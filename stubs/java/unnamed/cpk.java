package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * Stand-in for IndexableRecyclerView's IndexableAdapter, as the app's build names it (cpk; its IndexCallback a, its
 * OnItemContentClickListener b): puts the entities handed in under the letters of their pinyin (A-Z, then #; each
 * entity is told its pinyin), in the order of its layout's compare mode, and makes and binds the rows with the
 * subclass's title and content holders.
 */
public abstract class cpk<T extends IndexableEntity> {

    public interface a<T> {
        void a(List<cpi<T>> items);
    }

    public interface b<T> {
        void a(View v, int originalPosition, int currentPosition, T entity);
    }

    private static final int TITLE = 1;

    private static final int CONTENT = 2;

    private final List<cpi<T>> items = new ArrayList<cpi<T>>();

    private final List<T> data = new ArrayList<T>();

    private IndexableLayout layout;

    private b<T> clickListener;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return items.get(position).isTitle() ? TITLE : CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = viewType == TITLE ? onCreateTitleViewHolder(parent)
                    : onCreateContentViewHolder(parent);
            // Only content rows get a click listener; the library's title click and long-click
            // listeners have no counterpart here.
            if (viewType == CONTENT) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (clickListener != null && position >= 0) {
                            cpi<T> item = items.get(position);
                            clickListener.a(v, item.getOriginalPosition(), position, item.getData());
                        }
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            cpi<T> item = items.get(position);
            if (item.isTitle()) {
                onBindTitleViewHolder(holder, item.getIndex());
            } else {
                onBindContentViewHolder(holder, item.getData());
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** the layout the rows show in */
    public void attach(IndexableLayout layout) {
        this.layout = layout;
        index();
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getRowAdapter() {
        return rows;
    }

    /** the row of the letter's title, -1 when no entity has it */
    public int getTitlePosition(String letter) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isTitle() && items.get(i).getIndex().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    public void a(b<T> listener) {
        clickListener = listener;
    }

    /** the entities to show; the callback has the rows once they are made */
    public void a(List<T> entities, a<T> callback) {
        data.clear();
        data.addAll(entities);
        // Indexes at once on the calling thread and hands the callback the rows before returning,
        // whereas the library sorts in IndexableLayout on a background thread and calls the
        // callback later on the main thread.
        index();
        if (callback != null) {
            callback.a(new ArrayList<cpi<T>>(items));
        }
    }

    private static String letter(String pinyin) {
        char c = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private void index() {
        final List<String> pinyins = new ArrayList<String>();
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < data.size(); i++) {
            String pinyin = PinyinUtil.getPinyin(data.get(i).getFieldIndexBy());
            data.get(i).setFieldPinyinIndexBy(pinyin);
            pinyins.add(pinyin);
            order.add(i);
        }
        final boolean allLetters = layout != null && layout.getCompareMode() == IndexableLayout.MODE_ALL_LETTERS;
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                String lx = letter(pinyins.get(x)), ly = letter(pinyins.get(y));
                if (!lx.equals(ly)) {
                    return "#".equals(lx) ? 1 : "#".equals(ly) ? -1 : lx.compareTo(ly);
                }
                return allLetters ? pinyins.get(x).compareToIgnoreCase(pinyins.get(y)) : 0;
            }
        });
        items.clear();
        List<String> letters = new ArrayList<String>();
        for (int i : order) {
            String letter = letter(pinyins.get(i));
            if (!letters.contains(letter)) {
                letters.add(letter);
                items.add(new cpi<T>(letter, null, -1));
            }
            items.add(new cpi<T>(letter, data.get(i), i));
        }
        rows.notifyDataSetChanged();
        if (layout != null) {
            layout.setIndexKeys(letters);
        }
    }
}
