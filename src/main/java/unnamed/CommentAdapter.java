/*
 * Binds each comment to a reused or newly inflated row, setting the commenter label, date, content
 * and star rating; there is one row per list entry, and the row position serves as its id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CommentData;

import java.util.ArrayList;

/**
 * 应用评论列表的适配器：评论人（匿名评论不显示手机号，其余只显示前三位与后四位）、时间、评分与内容
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CommentData> comments;

    public CommentAdapter(Context context, ArrayList<CommentData> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, so every field below must be set on each
        // call or the row would show an earlier comment's values.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        CommentData c = comments.get(position);
        String mobile = StringUtil.normalize(c.mobile);
        // An anonymous comment shows the anonymous label in place of any mobile.
        if ("1".equals(c.isanonymous)) {
            mobile = context.getString(R.string.comment_anonymous);
        } else if (mobile.length() >= 11) {
            // Masks a value of 11 or more characters: 13812345678 becomes 138****5678, while
            // shorter values show unmasked.
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
        }
        ((TextView) view.findViewById(R.id.comment_mobile)).setText(mobile);
        ((TextView) view.findViewById(R.id.comment_date)).setText(StringUtil.normalize(c.create_date));
        ((TextView) view.findViewById(R.id.comment_content)).setText(StringUtil.normalize(c.content));
        // A null or unparsable grade throws and is caught, which leaves the rating at zero stars.
        float grade = 0;
        try {
            grade = Float.parseFloat(c.grade);
        } catch (Exception e) {
        }
        ((RatingBar) view.findViewById(R.id.comment_grade)).setRating(grade);
        return view;
    }
}
