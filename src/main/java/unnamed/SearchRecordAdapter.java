/*
 * Shows each saved search term as one text row, reusing recycled rows through a ViewHolder;
 * getItem returns the term string.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class SearchRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> records;

    public SearchRecordAdapter(Context context, ArrayList<String> records){
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_mall_act_list_searchrecord_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.goods_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The adapter keeps the list reference passed to its constructor, so callers that change
        // that list must notify the adapter before rows reflect it.
        holder.nameView.setText(records.get(position));
        return convertView;
    }

    public static class ViewHolder{
        TextView nameView;
    }
}
