package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked in the album, shared by the picker and the screen that started it.
 */
public class AlbumSelectionHolder {

    public static List<AlbumImageItem> selectedItems = new ArrayList<AlbumImageItem>();

    public static List<AlbumImageItem> getSelectedItems() {
        return selectedItems;
    }
}
