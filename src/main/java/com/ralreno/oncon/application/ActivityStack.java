package com.ralreno.oncon.application;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The activities that are open, oldest first; BaseActivity and FragmentBaseActivity add and remove themselves.
 */
public class ActivityStack {

    private final ArrayList<Activity> stack = new ArrayList<Activity>();

    public synchronized void add(Activity activity) {
        stack.add(activity);
    }

    public synchronized void remove(Activity activity) {
        stack.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
