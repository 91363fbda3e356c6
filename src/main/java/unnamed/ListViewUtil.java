/*
 * Sets a ListView's layout height to the summed height of every adapter row plus dividers and
 * padding, so the list shows all rows without scrolling itself.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if(listItem != null) {
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
                // regardless of the list's width.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 100px, a 2px divider and 8px top
        // and bottom padding give 300 + 4 + 16 = 320. The max(0, …) keeps an empty adapter at
        // padding only.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();


        // Setting the params again requests a new layout with the new height.
        listView.setLayoutParams(params);
    }
}
