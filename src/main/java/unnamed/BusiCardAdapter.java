/*
 * Binds each card of a caller-held list to an inflated item_busi_card row. onCreateViewHolder
 * inflates the row and Holder looks up its four text views once, then onBindViewHolder fills them
 * for each position and picks the background from STYLE_COLORS by the card's style number. The
 * context must be an Activity, since a tap casts it to open the card detail.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.BusiCard;

import java.util.ArrayList;

/**
 * The cards of the card holder, each on its style's colour (name, position, enterprise, mobile); a tap shows the
 * card read-only (mode "2"). It shows the caller's list itself.
 */
public class BusiCardAdapter extends RecyclerView.Adapter<BusiCardAdapter.Holder> {

    /**
     * Indexed by style minus one, so style "1" gets the first colour and "4" the last.
     */
    private static final int[] STYLE_COLORS = {Color.rgb(0x42, 0x85, 0xF4), Color.rgb(0x34, 0xA8, 0x53),
            Color.rgb(0xF4, 0xB4, 0x00), Color.rgb(0xDB, 0x44, 0x37)};

    /**
     * Keeps the four text views so a recycled row is refilled without searching the view tree
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView position;
        final TextView enterprise;
        final TextView mobile;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.card_name);
            position = (TextView) view.findViewById(R.id.card_position);
            enterprise = (TextView) view.findViewById(R.id.card_enterprise);
            mobile = (TextView) view.findViewById(R.id.card_mobile);
        }
    }

    private final Context context;

    private final ArrayList<BusiCard> cards;

    /**
     * The list is kept as given, not copied, so a change to it shows only after the caller
     * notifies the adapter.
     */
    public BusiCardAdapter(Context context, ArrayList<BusiCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_busi_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BusiCard card = cards.get(position);
        int style;
        try {
            // Example: style "3" gives index 2; a null or non-numeric style fails the parse and
            // falls back to 0.
            style = Integer.parseInt(card.style) - 1;
        } catch (NumberFormatException e) {
            style = 0;
        }
        // An index outside the table, as from style "0" or "7", also falls back to the first
        // colour.
        holder.itemView.setBackgroundColor(STYLE_COLORS[style >= 0 && style < STYLE_COLORS.length ? style : 0]);
        holder.name.setText(card.name);
        holder.position.setText(card.positionName);
        holder.enterprise.setText(card.enterName);
        holder.mobile.setText(card.mobile);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds only when the adapter was built with an Activity context; any
                // other context throws here on a tap.
                BusiCardController.openDetail((Activity) context, card, "2");
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
