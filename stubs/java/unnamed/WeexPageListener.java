package unnamed;

import android.view.View;

/**
 * Stand-in for the Weex SDK's IWXRenderListener, under the name the app imports it by: hears how a page's render goes.
 */
public interface WeexPageListener {

    void onViewCreated(WeexInstance instance, View view);

    void onRenderSuccess(WeexInstance instance, int width, int height);

    void onRefreshSuccess(WeexInstance instance, int width, int height);

    void onException(WeexInstance instance, String errCode, String msg);
}
