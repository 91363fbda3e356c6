package unnamed;

import android.content.Intent;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.MyCollectionsActivity;

/**
 * The favourites function of the chat's "+" panel: opens the user's favourites from the chat screen.
 */
public class FuncController {

    private final BaseActivity activity;

    public FuncController(BaseActivity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.startActivity(new Intent(activity, MyCollectionsActivity.class));
    }
}
