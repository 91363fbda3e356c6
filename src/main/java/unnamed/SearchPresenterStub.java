/*
 * Adds nothing to SearchPresenterBase beyond a constructor that passes the context up.
 */
package unnamed;

import android.content.Context;

/**
 * Stub
 *
 */
public class SearchPresenterStub extends SearchPresenterBase
{

    public SearchPresenterStub(Context context)
    {
        super(context);
    }
}
