/*
 * One typed bucket of search hits, which AppSearchPresenter routes by type.
 */
package unnamed;

import java.util.ArrayList;

public class SearchGroup
{
    public String type;

    public ArrayList<SearchItem> items = new ArrayList<SearchItem>();
}
