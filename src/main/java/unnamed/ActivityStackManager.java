package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

/**
 * The activities that are open, oldest first; BaseActivity and FragmentBaseActivity add and remove themselves.
 */
public class ActivityStackManager {

    public final ArrayList<Activity> stack = new ArrayList<Activity>();

    public synchronized void add(Activity activity) {
        stack.add(activity);
    }

    public synchronized void remove(Activity activity) {
        stack.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public void finish(Activity activity) {
        remove(activity);
        activity.finish();
    }

    /** finishes every open activity of cls */
    public void finish(Class<?> cls) {
        for (Activity a : new ArrayList<Activity>(stack)) {
            if (a.getClass().equals(cls)) {
                finish(a);
            }
        }
    }

    /** starts cls from the top activity, else as a new task of the app */
    public void openActivity(Class<?> cls) {
        Activity top = getTopActivity();
        Intent intent = new Intent(top != null ? top : MyApplication.getInstance(), cls);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        } else {
            top.startActivity(intent);
        }
    }
}
