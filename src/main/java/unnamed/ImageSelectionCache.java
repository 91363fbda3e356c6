package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The album screen's checked pictures while it is open, by path.
 */
public class ImageSelectionCache {

    public static List<String> items = new ArrayList<String>();
}
