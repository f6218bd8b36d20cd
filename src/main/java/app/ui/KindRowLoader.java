/*
 * Loads the content rows for the home-screen category at a given position once the selection has
 * settled. It checks that the same position is still pending and selected at least 140 ms after
 * the last selection. It skips the work when the same row holder is already loaded, unless a
 * reload is forced. It then picks column counts, row layouts, spacing and top margin from the
 * category's content layout type. Rows are built on the io scheduler after a 50 ms delay. If
 * another category is already shown, they go into nextGrid and SlideInRowUpdater slides them in;
 * otherwise they go straight into mainGrid through DetailsEventHandler.
 */
package app.ui;

import android.content.res.Resources;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.timi.tv.s703.R;
import com.vod.db.datas.VodKind;

import java.util.concurrent.TimeUnit;

import cache.KindCache;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import presenters.MovieRowPresenter;

public final class KindRowLoader implements Runnable {
    public final HomeFragment fragment;
    public final int position;
    public final RecyclerView.ViewHolder holder;
    public final boolean forceReload;

    @Override
    public final void run() {
        HomeFragment homeFragment = this.fragment;
        int position = this.position;
        RecyclerView.ViewHolder viewHolder = this.holder;
        boolean forceReload = this.forceReload;
        // Only load once the selection has settled on this row
        if (homeFragment.pendingPosition == position && System.currentTimeMillis() - homeFragment.lastSelectTime >= 140L
                && homeFragment.rowList.getSelectedPosition() == position) {
            HomeFragment.RowLoaderState rowLoaderState = homeFragment.rowLoaderState;
            // The same holder with no forced reload means this row is already showing, so only
            // cachedCount is read and nothing reloads.
            if (rowLoaderState.holder == viewHolder && !forceReload) {
                int cachedCount = rowLoaderState.fragment.cachedCount;
            } else {
                // A new holder or a forced reload resets the loading flag and records the holder
                // before the category is looked up.
                rowLoaderState.loading = false;
                rowLoaderState.holder = (ItemBridgeAdapter.ViewHolder) viewHolder;
                Resources resources = rowLoaderState.fragment.getResources();
                // The category comes from kindAdapter at the same position as the selected row, so
                // the two lists must stay in step.
                VodKind kind = (VodKind) rowLoaderState.fragment.kindAdapter.get(position);
                int contentLayoutType = kind.getContentLayoutType();
                // Type -1 skips loading entirely and leaves the previous content in place.
                if (contentLayoutType != -1) {
                    int rowSpacing;
                    int[] columnCounts;
                    androidx.leanback.widget.Presenter[] rowLayouts;
                    int topMargin;
                    if (contentLayoutType != 2) {
                        if (contentLayoutType != 3) {
                            // Type 4 hides the row title and the more view, sets the top margin to
                            // 0 and empties the grid. Cached rows load only when KindCache holds
                            // entries.
                            if (contentLayoutType == 4) {
                                HomeFragment owner = rowLoaderState.fragment;
                                owner.cancelRowLoad();
                                owner.rowTitleView.setVisibility(8);
                                owner.rowMoreView.setVisibility(8);
                                owner.contentTopMargin = 0;
                                owner.applyTopMargin(0);
                                owner.mainGrid.setAdapter(null);
                                androidx.collection.SimpleArrayMap cachedEntries = KindCache.entries;
                                if (cachedEntries != null && !cachedEntries.isEmpty()) {
                                    owner.loadCachedRows(true, position);
                                }
                                return;
                            }
                            // Any other type gets three rows of 2, 4 and 4 columns: a top layout,
                            // then two grid layouts, with the standard row spacing.
                            rowSpacing = (int) resources.getDimension(R.dimen.home_ex_layout_movies_row_vertical_space);
                            columnCounts = new int[]{2, 4, 4};
                            rowLayouts = new androidx.leanback.widget.Presenter[3];
                            HomeFragment owner = rowLoaderState.fragment;
                            rowLayouts[0] = owner.topRowLayout;
                            rowLayouts[2] = rowLayouts[1] = owner.gridRowLayout;
                        } else {
                            // Type 3 gets two rows of 2 and then 6 columns, using the top and
                            // poster layouts.
                            rowSpacing = (int) resources.getDimension(R.dimen.home_ex_layout_movies_row_dy_vertical_space);
                            columnCounts = new int[]{2, 6};
                            rowLayouts = new androidx.leanback.widget.Presenter[2];
                            HomeFragment owner = rowLoaderState.fragment;
                            rowLayouts[0] = owner.topRowLayout;
                            rowLayouts[1] = owner.posterRowLayout;
                        }
                        topMargin = 0;
                    } else {
                        // Type 2 gets a slide row of 6 columns, then a grid row of 4, with the
                        // tighter spacing. It is the only type that uses the default row offset as
                        // a non-zero top margin.
                        rowSpacing = (int) resources.getDimension(R.dimen.home_ex_layout_movies_row_dy_vertical_space);
                        HomeFragment owner = rowLoaderState.fragment;
                        topMargin = owner.rowOffsetDefault;
                        columnCounts = new int[]{6, 4};
                        rowLayouts = new androidx.leanback.widget.Presenter[]{owner.slideRowLayout, owner.gridRowLayout};
                    }
                    HomeFragment owner = rowLoaderState.fragment;
                    // All three presenter slots are filled even when only two layouts exist, and
                    // every slot shares the fragment's movie row presenter.
                    androidx.leanback.widget.RowPresenter[] presenters = new androidx.leanback.widget.RowPresenter[3];
                    MovieRowPresenter rowPresenter = owner.mMovieRowPresenter;
                    presenters[0] = rowPresenter;
                    presenters[1] = rowPresenter;
                    presenters[2] = rowPresenter;
                    owner.cancelRowLoad();
                    // A grid that already shows a different category triggers the slide
                    // transition. A first load, or a reload of the same position, replaces
                    // mainGrid directly.
                    if (owner.mainGrid.getAdapter() != null && owner.shownPosition != position) {
                        // Build the new rows off screen, then slide them in
                        owner.contentTopMargin = topMargin;
                        owner.nextGrid.setVerticalSpacing(rowSpacing);
                        HomeRowsReloader source = new HomeRowsReloader(owner, kind, columnCounts, presenters, rowLayouts);
                        // Because of subscribeOn, HomeRowsReloader runs on the io scheduler after
                        // the 50 ms delay. Results are observed on the scheduler returned by
                        // o6.b_2.a().
                        Observable stream = Observable.create(source).delay(50L, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io()).observeOn(o6.b_2.a());
                        SlideInRowUpdater updater = new SlideInRowUpdater(owner, position);
                        // ON_ERROR_MISSING sends any load error to RxJava's global error handler
                        // rather than to this fragment.
                        Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                        Action onComplete = Functions.EMPTY_ACTION;
                        LambdaObserver observer = new LambdaObserver<>(updater, onError, onComplete, Functions.emptyConsumer());
                        stream.subscribe(observer);
                        // The observer is kept in rowLoadObserver, so the fragment holds a handle
                        // to the load in flight.
                        owner.rowLoadObserver = observer;
                    } else {
                        // shownPosition is recorded first, so later selections are compared
                        // against this category.
                        owner.shownPosition = position;
                        owner.cancelRowLoad();
                        owner.mainGrid.setVerticalSpacing(rowSpacing);
                        owner.applyTopMargin(topMargin);
                        // The grid is emptied before the new rows arrive, so the old category is
                        // not shown in the meantime.
                        owner.mainGrid.setAdapter(null);
                        HomeRowsLoader source = new HomeRowsLoader(owner, kind, columnCounts, presenters, rowLayouts);
                        Observable stream = Observable.create(source).delay(50L, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io()).observeOn(o6.b_2.a());
                        // Action 3 selects the DetailsEventHandler branch that installs the built
                        // adapter into mainGrid.
                        DetailsEventHandler handler = new DetailsEventHandler(owner, 3);
                        Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                        Action onComplete = Functions.EMPTY_ACTION;
                        LambdaObserver observer = new LambdaObserver<>(handler, onError, onComplete, Functions.emptyConsumer());
                        stream.subscribe(observer);
                        owner.rowLoadObserver = observer;
                    }
                }
            }
        }
    }

    public KindRowLoader(HomeFragment homeFragment, int position, RecyclerView.ViewHolder viewHolder, boolean forceReload) {
        this.fragment = homeFragment;
        this.position = position;
        this.holder = viewHolder;
        this.forceReload = forceReload;
    }
}
