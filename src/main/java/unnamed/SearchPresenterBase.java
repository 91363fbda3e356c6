package unnamed;

import android.content.Context;

/**
 * Base of the call controller (SearchPresenterStub) of the screens that can call a person; it holds their context.
 */
public class SearchPresenterBase {

    protected Context context;

    public SearchPresenterBase(Context context) {
        this.context = context;
    }
}
