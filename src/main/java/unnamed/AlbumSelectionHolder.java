package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos picked in the album or taken with the camera, handed from the picking screen to the
 * screen that uses them, and the album being browsed.
 */
public class AlbumSelectionHolder {

    public static List<AlbumImageItem> selectedItems = new ArrayList<AlbumImageItem>();

    public static String currentAlbum = "";

    /** a new pick starts empty */
    public static void reset() {
        selectedItems = new ArrayList<AlbumImageItem>();
        currentAlbum = "";
    }

    public static List<AlbumImageItem> getSelectedItems() {
        return selectedItems;
    }

    /** the one item of a capture becomes the selection */
    public static void saveSelection(AlbumImageItem item) {
        reset();
        selectedItems.add(item);
    }
}
