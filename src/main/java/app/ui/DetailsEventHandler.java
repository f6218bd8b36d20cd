/*
 * Routes home-screen callbacks back into HomeFragment, with the action code chosen at construction
 * picking the branch. As a Consumer, action 0 fills the category list and loads its first row,
 * while any other code installs a finished row adapter into the main grid. showChal opens a
 * channel, passing false only for action 1. showToast shows a message in a fixed tips layout, with
 * an offset of 30dp converted by PlaybackLauncher.dpToPx.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.models.live.datas.Chal;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import java.util.List;

import launcher.PlaybackLauncher;
import io.reactivex.functions.Consumer;
import toast.ToastHelper;

public final class DetailsEventHandler implements Consumer, ChalHandler, ChalListener, ToastHelper.Callback {
    public final int action;
    public final HomeFragment fragment;

    /**
     * The context comes from the fragment, and Fragment.getContext() returns null while the
     * fragment is not attached.
     */
    @Override
    public final void showToast(String message) {
        Fragment fragment = this.fragment;
        int defaultValue = HomeFragment.DEFAULT_VALUE;
        AppMain.showToast(fragment.getContext(), message, R.layout.clear_memory_tips_layout, R.id.clear_memory_tips_text_v, 80, 0,
                PlaybackLauncher.dpToPx(30.0F), 0);
    }

    @Override
    public final void accept(Object obj) {
        switch (this.action) {
            case 0:
                {
                    HomeFragment homeFragment = this.fragment;
                    // Action 0 expects a List of category items; any other type throws
                    // ClassCastException here.
                    List list = (List) obj;
                    homeFragment.kindAdapter.clear();
                    homeFragment.kindAdapter.addAll(0, list);
                    // Posting to the row list runs PageActionRunnable after the list has processed
                    // the new items.
                    homeFragment.rowList.post(new PageActionRunnable(homeFragment, 2));
                    HomeFragment.RowLoaderState rowLoaderState = homeFragment.rowLoaderState;
                    if (rowLoaderState != null) {
                        RecyclerView recyclerView = homeFragment.rowList;
                        // Row 0 is loaded right away. findViewHolderForAdapterPosition returns
                        // null when that row has no laid-out view yet, so the holder passed on may
                        // be null.
                        rowLoaderState.loadRow(recyclerView, recyclerView.findViewHolderForAdapterPosition(0), 0, 0);
                    }
                    return;
                }
            default:
                {
                    HomeFragment homeFragment = this.fragment;
                    // KindRowLoader uses action 3 to reach this branch with the rows built by
                    // HomeRowsLoader.
                    ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) obj;
                    homeFragment.rowsAdapter.setAdapter(arrayObjectAdapter);
                    homeFragment.mainGrid.setAdapter(homeFragment.rowsAdapter);
                    return;
                }
        }
    }

    public final void showChal(Chal chal) {
        // Action 1 passes false to openChal; every other action passes true.
        switch (this.action) {
            case 1:
                {
                    HomeFragment homeFragment = this.fragment;
                    int defaultValue = HomeFragment.DEFAULT_VALUE;
                    homeFragment.openChal(chal, false);
                    return;
                }
            default:
                {
                    HomeFragment homeFragment = this.fragment;
                    int defaultValue = HomeFragment.DEFAULT_VALUE;
                    homeFragment.openChal(chal, true);
                    return;
                }
        }
    }

    public DetailsEventHandler(HomeFragment homeFragment, int action) {
        this.action = action;
        this.fragment = homeFragment;
    }
}
