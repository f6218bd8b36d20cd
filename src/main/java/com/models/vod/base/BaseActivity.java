/*
 * Hosts the app's pages in one container and keeps the shared EventBus page list and push counter
 * matching the fragment back stack. changeFragment swaps the shown page in place, and
 * changeFragmentAnim pushes one under a generated tag. The BackStackObserver registered in
 * onCreate removes pushed pages from EventBus.fragments once their entries leave the stack. In
 * onDestroy the observer is detached and cut off from the activity before execExDestroy runs.
 */
package com.models.vod.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.timi.tv.s703.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import base.BaseFragment;
import config.EventBus;

/**
 * Base of the app's activities: shows pages (BaseFragment) in R.id.main_fragment_container and
 * keeps config.EventBus in step with them. A pushed page carries a tag that is also the name of its
 * back-stack entry, so the page leaves EventBus.fragments when its entry is popped, in whatever
 * order the fragment's own teardown runs. Subclasses get execExStop from onStop and execExDestroy
 * from onDestroy.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Prefix of every pushed page's tag. The observer only removes pages whose tag starts with it,
     * so untagged or otherwise tagged pages are never removed by it.
     */
    public static final String PAGE_TAG = "page#";

    /**
     * Created in onCreate and set to null in onDestroy. The null check there covers a destroy that
     * comes without a created observer.
     */
    public BackStackObserver backStackObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backStackObserver = new BackStackObserver(this);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        execExStop();
    }

    @Override
    protected void onDestroy() {
        if (backStackObserver != null) {
            getSupportFragmentManager().removeOnBackStackChangedListener(backStackObserver);
            // Clearing activity makes the observer return early in onBackStackChanged if anything
            // still calls it, instead of reaching a destroyed activity.
            backStackObserver.activity = null;
            backStackObserver = null;
        }
        // Runs while the fragment manager is still there, before the pages are destroyed.
        execExDestroy();
        super.onDestroy();
    }

    /**
     * Called from onStop.
     */
    public abstract void execExStop();

    /**
     * Called from onDestroy, before the activity's own teardown.
     */
    public abstract void execExDestroy();

    /**
     * Ends the activity. onDestroy then finds it finishing, so isActRestarted() is false.
     */
    public void execDestroy() {
        finish();
    }

    /**
     * True when the activity goes away without finishing (recreated for a configuration change,
     * or reclaimed by the system), false when it was finished.
     */
    public boolean isActRestarted() {
        return !isFinishing();
    }

    /**
     * Replaces the shown page with page, without animation and without a back-stack entry: the
     * replaced page leaves EventBus.fragments and page takes its place.
     */
    public void changeFragment(BaseFragment page) {
        EventBus bus = EventBus.getInstance();
        if (bus.fragments != null) {
            bus.fragments.remove(bus.getCurrentFragment());
            bus.fragments.add(page);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, page)
                .commitAllowingStateLoss();
    }

    /**
     * Pushes page over the shown one with a fade, as a back-stack entry: page is added to
     * EventBus.fragments and pushCount grows by one. Back (or a pop) returns to the page below.
     */
    public void changeFragmentAnim(BaseFragment page) {
        // The same random string names both the fragment and its back-stack entry, and
        // onBackStackChanged matches a page to its entry by comparing the two. A page tagged page#
        // plus a uuid stays in the list until no entry has that name.
        String tag = PAGE_TAG + UUID.randomUUID();
        EventBus bus = EventBus.getInstance();
        if (bus.fragments != null) {
            bus.fragments.add(page);
        }
        // Counted at once, although the commit runs later. When the commit runs, the observer
        // overwrites pushCount with the back stack's entry count.
        bus.pushCount++;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.main_fragment_container, page, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * The topmost page the fragment manager holds, or null when it holds none.
     */
    public BaseFragment getLastFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the end, where the most recently added fragment sits, and skips fragments
        // that are not BaseFragment. An empty list returns null.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    /**
     * After each back-stack change: pushed pages whose entry is gone leave EventBus.fragments, and
     * pushCount becomes the back stack's size. Pages shown by changeFragment (no tag) stay.
     */
    public static final class BackStackObserver implements FragmentManager.OnBackStackChangedListener {
        public BaseActivity activity;

        public BackStackObserver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackStackChanged() {
            EventBus bus = EventBus.instance;
            if (activity == null || bus == null || bus.fragments == null) {
                return;
            }
            FragmentManager manager = activity.getSupportFragmentManager();
            // Example: after two pushes and one back press, count is 1 and entries holds only the
            // first push's tag. The second page is removed below, and pushCount becomes 1.
            int count = manager.getBackStackEntryCount();
            HashSet<String> entries = new HashSet<>();
            for (int i = 0; i < count; i++) {
                entries.add(manager.getBackStackEntryAt(i).getName());
            }
            // Removing through the iterator avoids a ConcurrentModificationException on the list
            // being walked.
            Iterator<BaseFragment> pages = bus.fragments.iterator();
            while (pages.hasNext()) {
                String tag = pages.next().getTag();
                if (tag != null && tag.startsWith(PAGE_TAG) && !entries.contains(tag)) {
                    pages.remove();
                }
            }
            bus.pushCount = count;
        }
    }
}
