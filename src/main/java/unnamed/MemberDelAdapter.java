package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The member list of the remove-member screen: the member rows with a check box each; checking or unchecking one
 * tells the listener. The user's own row has none.
 */
public class MemberDelAdapter extends MemberMngAdapter {

    /** hears a member checked or unchecked */
    public interface OnSelectChangeListener {
        void onSelectChanged(String memberId, boolean selected);
    }

    private final HashSet<String> selected = new HashSet<String>();

    private OnSelectChangeListener listener;

    public MemberDelAdapter(Context context, ArrayList<String[]> rows, GroupData group) {
        super(context, rows, group);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String id = rows.get(position)[0];
        CheckBox check = (CheckBox) view.findViewById(R.id.member_check);
        check.setOnCheckedChangeListener(null);
        check.setChecked(selected.contains(id));
        check.setVisibility(id.equals(ConnectionManager.getInstance().getUsername()) ? View.GONE : View.VISIBLE);
        check.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked ? selected.add(id) : selected.remove(id)) {
                if (listener != null) {
                    listener.onSelectChanged(id, isChecked);
                }
            }
        });
        return view;
    }
}
