package unnamed;

import java.util.ArrayList;

/**
 * The feeds of one day in my friend circle: the day's label, the newest feed's time and the feeds, newest first.
 */
public class FeedDateGroup {

    private String time;
    private String date;
    private ArrayList<FeedItem> items;

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setItems(ArrayList<FeedItem> items) {
        this.items = items;
    }

    public ArrayList<FeedItem> getItems() {
        return items;
    }
}
