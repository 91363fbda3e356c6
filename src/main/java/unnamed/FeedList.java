package unnamed;

import java.util.ArrayList;

/**
 * A page of the friend circle: feed items (the followers' feed) or day groups of them (my feed).
 */
public class FeedList {

    private ArrayList<?> items = new ArrayList<Object>();

    public void setItems(ArrayList<?> items) {
        this.items = items;
    }

    public ArrayList<?> getItems() {
        return items;
    }
}
