/*
 * Feeds a list view in which each row shows up to two goods side by side, so row i holds items 2i
 * and 2i+1 of the list. On every bind, a row's inner layout is emptied and refilled with new
 * product views. Tapping a product opens its page in a web view whose URL carries the goods id and
 * the app id given at construction.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.mall.widget.ProductView;

import java.util.ArrayList;

public class GoodsGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Goods> goodsList;
    /**
     * Passed unchanged to each product view's bind call.
     */
    private int columnType;
    private String appId;

    public GoodsGridAdapter(Context context, ArrayList<Goods> goodsList, int columnType, String appId){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.columnType = columnType;
        this.appId = appId;
    }

    @Override
    public int getCount() {
        // Rows are the item count halved and rounded up: 5 goods give 2 + 1 = 3 rows, and 4 goods
        // give 2.
        return goodsList == null ? 0 : (goodsList.size() % 2 == 0 ? goodsList.size() / 2 : goodsList.size() / 2 + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not a Goods.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods goods0;
        // The last row of an odd-length list has no right item: with 5 goods, row 2 takes index 4,
        // index 5 is past the end, so goods1 stays null and only one view is added.
        if(position * 2 >= goodsList.size()){
            goods0 = null;
        }else{
            goods0 = goodsList.get(position * 2);
        }
        Goods goods1;
        if(position * 2 + 1 >= goodsList.size()){
            goods1 = null;
        }else{
            goods1 = goodsList.get(position * 2 + 1);
        }

        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_mall_act_list_item, null);
            holder.goodsLayout = (LinearLayout)convertView.findViewById(R.id.goodsLL);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A recycled row still holds the product views of the row it showed before, so they are
        // cleared before this row's items are added.
        holder.goodsLayout.removeAllViews();
        if(goods0 != null){
            ProductView pv = new ProductView(context);
            // The third argument is true only for the left item of the pair.
            pv.bind(goods0, columnType, true);
            final Goods goods = goods0;
            pv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoods(goods);
                }
            });
            holder.goodsLayout.addView(pv);
        }
        if(goods1 != null){
            ProductView pv = new ProductView(context);
            pv.bind(goods1, columnType, false);
            final Goods goods = goods1;
            pv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoods(goods);
                }
            });
            holder.goodsLayout.addView(pv);
        }
        return convertView;
    }

    private void openGoods(Goods goods){
        Intent intent = new Intent(context, WebViewActivity.class);
        // goodsIdUrl ends with the id parameter, so the goods id is appended directly and the app
        // id follows as its own parameter.
        intent.putExtra("url",MallApi.goodsIdUrl() + goods.id + "&app_id=" + appId);
        context.startActivity(intent);
    }

    public static class ViewHolder{
        LinearLayout goodsLayout;
    }
}
