/*
 * Base class for pages that turns fragment lifecycle calls into fixed sequences of overridable
 * hooks: onStop fans out to four stop hooks, onDestroy to five release hooks before the
 * framework's own teardown, and onTokenUpdated, callable from any thread, posts the two token
 * hooks to the main thread.
 */
package base;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's pages. A page builds its view once into rootView and reuses it when its view
 * is created again. The page hooks below do nothing here; a page overrides the ones it needs:
 * the stop hooks run from onStop (the page is covered by another page, popped, or the app goes to
 * the background), the release hooks from onDestroy, the token hooks on the main thread after
 * onTokenUpdated.
 */
public abstract class BaseFragment extends Fragment {
    public ViewGroup rootView;
    /**
     * Set once the page has been resumed, i.e. shown to the user at least once.
     */
    public boolean userVisible;

    @Override
    public void onResume() {
        super.onResume();
        // Never reset in this class, so it stays true after onStop; it tells only that the page
        // has been shown once.
        userVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // super.onStop runs first, then the four stop hooks always in this order, so a page
        // splitting work across them can rely on it.
        onPageStop();
        onPagePause();
        onPageLeave();
        onPageExit();
    }

    @Override
    public void onDestroy() {
        // The release hooks run in this order, all before super.onDestroy.
        onPageDestroy();
        onPageRelease();
        releaseReferences();
        releaseResources();
        release();
        super.onDestroy();
    }

    /**
     * The app core delivered a new token (called on a core thread). The token hooks run on the
     * main thread, while the page is still added.
     */
    public void onTokenUpdated() {
        // The handler is bound to the main looper, so the runnable runs on the main thread
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new TokenRunnable(this));
    }

    /**
     * Stop hook.
     */
    public void onPageStop() {
    }

    /**
     * Stop hook.
     */
    public void onPagePause() {
    }

    /**
     * Stop hook.
     */
    public void onPageLeave() {
    }

    /**
     * Stop hook.
     */
    public void onPageExit() {
    }

    /**
     * Release hook.
     */
    public void onPageDestroy() {
    }

    /**
     * Release hook.
     */
    public void onPageRelease() {
    }

    /**
     * Release hook.
     */
    public void releaseReferences() {
    }

    /**
     * Release hook.
     */
    public void releaseResources() {
    }

    /**
     * Release hook.
     */
    public void release() {
    }

    /**
     * Token hook.
     */
    public void refresh() {
    }

    /**
     * Token hook.
     */
    public void onAuthRefreshed() {
    }

    /**
     * Runs the token hooks of a page that is still added.
     */
    public static final class TokenRunnable implements Runnable {
        public final BaseFragment page;

        public TokenRunnable(BaseFragment page) {
            this.page = page;
        }

        @Override
        public void run() {
            // isAdded is checked when the runnable runs, not when it was posted, so a page removed
            // in between gets no hooks; refresh always runs before onAuthRefreshed.
            if (page.isAdded()) {
                page.refresh();
                page.onAuthRefreshed();
            }
        }
    }
}
