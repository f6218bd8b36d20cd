/*
 * Tracks the fragments on screen in push order in a lazily created singleton; the last list entry
 * is the top page, and both lookups tolerate the list being set to null.
 */
package config;

import java.util.ArrayList;

import base.BaseFragment;

/**
 * The pages on view, bottom first, as BaseActivity shows them: a page it pushes is added, a popped
 * page is removed, and pushCount follows the back stack's size. A page that is released
 * unregisters itself. Used on the main thread.
 */
public class EventBus {
    public static EventBus instance;

    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    public int pushCount;

    /**
     * Synchronized so that two first callers cannot create two instances; the instance field is
     * public and can still be replaced directly.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * The top page, or null when there is none (or the list was released).
     */
    public BaseFragment getCurrentFragment() {
        ArrayList<BaseFragment> list = fragments;
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * Drops page from the pages on view; nothing happens when it is not there.
     */
    public void unregister(Object page) {
        ArrayList<BaseFragment> list = fragments;
        if (list != null) {
            // ArrayList.remove matches by equals and drops only the first matching entry.
            list.remove(page);
        }
    }
}
