/*
 * Ties the kind menu, the rows grids and the background together. Selections on rowList go to
 * RowLoaderState, which shows the kind at once and posts a RowLoadTask; its KindRowLoader builds
 * rows off the main thread with the static builders below. Those builders share kindMovies, so a
 * kind's movies are fetched once per build. Opening another page records firstFocusView and sets
 * dirty, so coming back refocuses that view and reloads the rows. Observers are kept in fields so
 * each reload or onPageDestroy can dispose the previous one.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.AppAdapter;
import com.models.live.LivePage;
import com.models.live.datas.Chal;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.HomeListRow;
import com.timi.tv.s703.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.data.HomeDataHelper;
import app.vod.key.KeyBuilder;
import app.vod.tag.MovieTagHelper;
import auth.AuthManager;
import base.BaseFragment;
import cache.KindCache;
import images.ImageUrls;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import launcher.PlaybackLauncher;
import live.ChannelCache;
import popup.PopupWindowHolder;
import presenter.HeaderPresenter;
import presenter.HomeKindPresenter;
import presenter.HomeRowPresenter;
import presenter.NameTilePresenter;
import presenters.MovieRowPresenter;
import tasks.SwitchRunnable;
import toast.ToastHelper;
import ui.SettingsFragment;

/**
 * The home page. A menu of kinds runs along the top: the header kinds from the resources (a
 * featured kind and the live TV kind), then the server's kinds. The selected kind's rows fill the
 * page below it: header tiles, child kinds, the kind's watch history, movie rows per child kind,
 * new releases, latest updates and movie rows per area; the live kind shows the kept channel
 * groups instead. Rows are built off the main thread once a selection rests (KindRowLoader), and
 * slide in sideways when the kind changes. OK opens a movie's details, a child kind's movies or a
 * channel; OK on the live kind opens live TV. The background takes its colours from the focused
 * movie's picture.
 */
public class HomeFragment extends BaseFragment {
    /** No kind position: the page has shown no kind yet. */
    public static final int DEFAULT_VALUE = -1;
    /** The rows' top margin when a kind asks for none. */
    public static final int ZERO_VALUE = 0;
    /** How many movies one row request asks for. */
    public static final int PAGE_SIZE = 30;
    /**
     * Set as the pageName of every row request that scanMovies builds.
     */
    public static final String PAGE_NAME = "HomePage";
    /** How long a selection waits before its rows are loaded; KindRowLoader needs 140 ms of rest. */
    public static final long SELECT_DELAY = 150L;

    /**
     * The application context, used by background loads and Glide, so they do not hold on to the
     * activity.
     */
    public Context appContext;

    // ---- kind menu ----
    public ViewGroup rowContainer;
    public HorizontalGridView rowList;
    public ArrayObjectAdapter kindAdapter;
    public OnAdapterItemListener selectListener;
    public RowLoaderState rowLoaderState;
    /**
     * The latest selected menu position; a RowLoadTask for any other position stops without
     * loading.
     */
    public int pendingPosition = DEFAULT_VALUE;
    /**
     * Wall-clock time of that selection, from which KindRowLoader measures the rest.
     */
    public long lastSelectTime;
    /** The tab of the kind whose rows are shown, marked activated. */
    public View activeTab;

    // ---- rows ----
    /** The shown kind when it is one of the server's kinds, else null (written by the row builders). */
    public volatile VodKind serverKind;
    /** The movies of each kind as the last build fetched them, by kind name. */
    public final Map<String, List<VodMovie>> kindMovies = new ConcurrentHashMap<>();
    /** The number of rows of the last rows built. */
    public int cachedCount;
    public View headerView;
    public TextView rowTitleView;
    public View rowMoreView;
    public View contentView;
    public VerticalGridView mainGrid;
    public VerticalGridView nextGrid;
    /**
     * Applied by setupRowsGrid to mainGrid after each slide.
     */
    public int contentTopMargin = ZERO_VALUE;
    public int rowOffsetDefault;
    /**
     * Menu position of the rows in mainGrid; it stays DEFAULT_VALUE until rows are first shown,
     * and until then shownKind returns null.
     */
    public int shownPosition = DEFAULT_VALUE;
    public ItemBridgeAdapter rowsAdapter;
    public RowsListener rowsGridConfig;
    /**
     * The running slide between the two grids; cancelled in onPageDestroy.
     */
    public AnimatorSet rowAnimator;
    /**
     * The current row build; cancelRowLoad disposes it so its result no longer reaches the page.
     */
    public LambdaObserver rowLoadObserver;
    public LambdaObserver kindsObserver;
    public LambdaObserver dataObserver;
    public MovieRowPresenter mMovieRowPresenter;
    public RowPresenter kindPresenter;
    public RowPresenter moviePresenter;
    public Presenter kindLayout;
    public Presenter movieLayout;
    public Presenter chalLayout;
    public Presenter topRowLayout;
    public Presenter gridRowLayout;
    public Presenter posterRowLayout;
    public Presenter slideRowLayout;
    public ChalHandler chalHandler;
    public ChalListener chalListener;
    public ChalRemoveListener chalRemoveListener;

    // ---- page ----
    public View titleView;
    public View bottomBar;
    public View leftPanel;
    public View rightPanel;
    public View promptView;
    /** The view to focus when the page shows again: the one that opened another page. */
    public View firstFocusView;
    public LoadingDialogHolder loadingDialogHolder;
    public PopupWindowHolder popupHolder;
    public ClickListener clickListener;
    /** The intro or the popup's animation runs. */
    public boolean animating;
    /** Another page was opened from here; the shown rows are reloaded when the page shows again. */
    public boolean dirty;
    public Runnable panelHider;
    public Runnable promptHider;
    /**
     * The drawable the next cross-fade starts from; crossFadeBackground replaces it with each
     * fade's end drawable.
     */
    public Drawable backgroundDrawable;
    public HomeGradientTarget gradientTarget;
    /**
     * Created once and reused, because unregisterReceiver needs the same instance that was
     * registered.
     */
    public CacheUpdateReceiver cacheReceiver;
    /**
     * Pairs the register in onStart with the unregister in onPageStop.
     */
    public boolean receiverRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = requireContext().getApplicationContext();
        // Presenters and listeners are created here, once per fragment, because the view from
        // onCreateView is kept and reused on every return.
        selectListener = new MenuListener(this);
        kindAdapter = new ArrayObjectAdapter(new HomeKindPresenter(selectListener));
        rowLoaderState = new RowLoaderState(this);
        // The header tile presenters differ only in their dimension resources: top, grid, slide
        // and poster sizes.
        topRowLayout = new HeaderPresenter(R.dimen.home_tile_top_width, R.dimen.home_tile_top_height);
        gridRowLayout = new HeaderPresenter(R.dimen.home_tile_grid_width, R.dimen.home_tile_grid_height);
        slideRowLayout = new HeaderPresenter(R.dimen.home_tile_slide_width, R.dimen.home_tile_slide_height);
        posterRowLayout = new HeaderPresenter(R.dimen.home_tile_poster_width, R.dimen.home_tile_poster_height);
        movieLayout = new HeaderPresenter(R.dimen.home_tile_poster_width, R.dimen.home_tile_poster_height);
        // Kinds and channels both show as name tiles.
        kindLayout = new NameTilePresenter();
        chalLayout = new NameTilePresenter();
        // Separate instances per role let movie rows zoom focused items by ZOOM_FACTOR_SMALL,
        // while kind rows do not zoom.
        mMovieRowPresenter = new MovieRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        moviePresenter = new MovieRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        kindPresenter = new MovieRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE);
        rowsGridConfig = new RowsListener(this);
        rowsAdapter = new ItemBridgeAdapter();
        // Every rows adapter in mainGrid gets RowsListener, which wires each row's click, select
        // and long-click listeners when the row attaches.
        rowsAdapter.setAdapterListener(rowsGridConfig);
        // The same handler class, in modes 1 and 2, fills the ChalHandler and ChalListener roles;
        // mode 0 handles the kinds in loadKinds.
        chalHandler = new DetailsEventHandler(this, 1);
        chalListener = new DetailsEventHandler(this, 2);
        chalRemoveListener = new ChalRemoveListener(this);
        clickListener = new ClickListener(this);
        // panelHider and promptHider are kept so that showKind can remove them and post them
        // again, restarting their timers.
        panelHider = new PageActionRunnable(this, 1);
        promptHider = new PageActionRunnable(this, 3);
        rowOffsetDefault = getResources().getDimensionPixelSize(R.dimen.home_ex_layout_movies_row_offset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once. Back from another page it is reused, and the view that opened
        // that page takes the focus again.
        if (rootView != null) {
            // Posting delays the refocus until the reused view is back in the window.
            rootView.post(new PageActionRunnable(this, 0));
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.home_page_layout, container, false);
        titleView = rootView.findViewById(R.id.home_page_title);
        rowContainer = rootView.findViewById(R.id.home_page_menu);
        rowList = rootView.findViewById(R.id.home_page_kinds);
        headerView = rootView.findViewById(R.id.home_page_header);
        rowTitleView = rootView.findViewById(R.id.home_page_row_title);
        rowMoreView = rootView.findViewById(R.id.home_page_row_more);
        contentView = rootView.findViewById(R.id.home_page_content);
        mainGrid = rootView.findViewById(R.id.home_page_rows);
        nextGrid = rootView.findViewById(R.id.home_page_next_rows);
        promptView = rootView.findViewById(R.id.home_page_prompt);
        bottomBar = rootView.findViewById(R.id.home_page_bottom);
        leftPanel = rootView.findViewById(R.id.home_page_left);
        rightPanel = rootView.findViewById(R.id.home_page_right);
        // The layout's own background is the starting drawable of the first cross-fade.
        backgroundDrawable = rootView.getBackground();

        rowList.setAdapter(new ItemBridgeAdapter(kindAdapter));
        // Every selection change in the menu, whether by key or by code, goes to RowLoaderState.
        rowList.setOnChildViewHolderSelectedListener(rowLoaderState);
        rowMoreView.setOnClickListener(clickListener);
        // Stays hidden until showKind finds a server kind.
        rowMoreView.setVisibility(View.GONE);

        // The intro: the bars wait off their places and the rows hidden, under the loading dialog,
        // until the kinds are there (PageActionRunnable then FadeInListener).
        animating = true;
        int offset = getResources().getDimensionPixelSize(R.dimen.home_page_intro_offset);
        titleView.setTranslationY(-offset);
        rowContainer.setTranslationY(-offset);
        bottomBar.setTranslationY(offset);
        headerView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        // The dialog cannot be cancelled, so it stays up until the intro ends.
        loadingDialogHolder = new LoadingDialogHolder(inflater.getContext());
        loadingDialogHolder.dialog.show();
        // Both loads start at once: the kept kinds show first, and the server load's broadcast
        // updates the page later.
        loadKinds();
        loadHomeData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            if (cacheReceiver == null) {
                cacheReceiver = new CacheUpdateReceiver(this);
            }
            requireContext().registerReceiver(cacheReceiver, new IntentFilter("action.op.home.cache.updated"));
            receiverRegistered = true;
        }
        // dirty is set by openPage; on return, the selected kind's rows are rebuilt so that
        // changes made on the other page show.
        if (dirty) {
            dirty = false;
            refreshContent();
        }
    }

    @Override
    public void onPageStop() {
        if (receiverRegistered) {
            // unregisterReceiver throws for a receiver that is not registered, which is why the
            // flag is checked.
            requireContext().unregisterReceiver(cacheReceiver);
            receiverRegistered = false;
        }
        if (popupHolder != null) {
            popupHolder.window.dismiss();
        }
    }

    @Override
    public void onPageDestroy() {
        // Every asynchronous part is stopped here so that no callback reaches the page's views
        // afterwards.
        if (kindsObserver != null) {
            kindsObserver.dispose();
            kindsObserver = null;
        }
        if (dataObserver != null) {
            dataObserver.dispose();
            dataObserver = null;
        }
        cancelRowLoad();
        if (rowLoaderState != null) {
            // Cleared so that any RowLoadTask still posted stops at its loading check.
            rowLoaderState.loading = false;
        }
        if (rowAnimator != null) {
            rowAnimator.cancel();
        }
        if (gradientTarget != null) {
            // Clearing the target cancels a pending picture, so it does not reach
            // crossFadeBackground.
            Glide.with(appContext).clear(gradientTarget);
            gradientTarget = null;
        }
        if (loadingDialogHolder != null) {
            loadingDialogHolder.dialog.dismiss();
        }
        if (rootView != null) {
            // Pending hide tasks are removed so they do not run after the page is destroyed.
            rootView.removeCallbacks(panelHider);
            rootView.removeCallbacks(promptHider);
        }
    }

    /**
     * Fills the kind menu with the kinds kept from the last load (HomeKindsLoader, then
     * DetailsEventHandler 0).
     */
    public final void loadKinds() {
        if (kindsObserver != null) {
            // Any previous kinds load is disposed first, so two loads never fill the menu
            // together.
            kindsObserver.dispose();
        }
        Observable kinds = Observable.create(new HomeKindsLoader(this))
                .subscribeOn(Schedulers.io()).observeOn(o6.b_2.a());
        IntroEnd end = new IntroEnd(this);
        // Each kind goes to DetailsEventHandler 0, while completion and error both go to IntroEnd,
        // so a failed load still ends the intro.
        LambdaObserver observer = new LambdaObserver<>(new DetailsEventHandler(this, 0), end, end, Functions.emptyConsumer());
        kinds.subscribe(observer);
        kindsObserver = observer;
    }

    /**
     * Loads the home data from the server; once it is stored, its broadcast refreshes the page
     * (CacheUpdateReceiver). Without the server the kept kinds stay.
     */
    public final void loadHomeData() {
        // Results go to an empty consumer and errors to ErrorIgnorer: the page reacts only to the
        // broadcast that the load sends.
        dataObserver = new LambdaObserver<>(Functions.emptyConsumer(), new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // The observer is kept so that onPageDestroy can dispose a load still running.
        HomeDataHelper.getInstance().load(appContext).subscribe(dataObserver);
    }

    /**
     * Reloads the rows of the selected kind, as if it had just been selected.
     */
    public final void refreshContent() {
        // With no view yet, or an empty menu, there is nothing to reload.
        if (rowList == null || kindAdapter.size() == 0) {
            return;
        }
        // Posted so that the re-sent selection runs after the current event; it reaches
        // MenuListener.onItemSelected, which rebuilds even rows that are already shown.
        rowList.post(new SwitchRunnable(new MenuCallback(this), 15));
    }

    /**
     * The home cache changed (the cache-update broadcast). reloadKinds (a first run, or nothing
     * cached) reloads the kind menu and its first kind; otherwise the shown rows are reloaded.
     */
    public static void onHomeCacheUpdated(HomeFragment home, boolean reloadKinds) {
        // Without a view, onCreateView will load the kinds itself later.
        if (home.rootView == null) {
            return;
        }
        if (reloadKinds) {
            // The menu is emptied first so that the reload does not add the kinds a second time.
            home.kindAdapter.clear();
            home.loadKinds();
        } else {
            home.refreshContent();
        }
    }

    /**
     * Shows the selected kind's name over the rows, the "all" button for a server kind, the side
     * arrows for a while, and for a live kind with no kept channels the prompt.
     */
    public final void showKind(int position, RecyclerView.ViewHolder tab) {
        VodKind kind = (VodKind) kindAdapter.get(position);
        // Only one tab is activated at a time: the old tab is cleared before the new one is
        // marked.
        if (activeTab != null) {
            activeTab.setActivated(false);
        }
        // A null tab leaves no tab activated, while the kind's name still shows.
        activeTab = tab == null ? null : tab.itemView;
        if (activeTab != null) {
            activeTab.setActivated(true);
        }
        rowTitleView.setText(kind.getUiName());
        rowTitleView.setVisibility(View.VISIBLE);
        rowMoreView.setVisibility(KindHelper.Ins().kindFromSer(kind) ? View.VISIBLE : View.GONE);
        // An arrow shows only where there is a kind to move to: none to the left of position 0 and
        // none to the right of the last.
        leftPanel.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        rightPanel.setVisibility(position < kindAdapter.size() - 1 ? View.VISIBLE : View.GONE);
        rootView.removeCallbacks(panelHider);
        // Posting again restarts the 2 s timer, so the arrows stay while the user keeps moving and
        // hide 2 s after the last move.
        rootView.postDelayed(panelHider, 2000L);
        rootView.removeCallbacks(promptHider);
        // Layout type 4 is the type for which MenuListener opens live TV; with no kept channel
        // groups, the prompt shows for 3 s.
        if (kind.getContentLayoutType() == 4 && KindCache.entries.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
            rootView.postDelayed(promptHider, 3000L);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /** The kind whose rows are shown, or null. */
    public final VodKind shownKind() {
        // The range check also covers DEFAULT_VALUE (-1) and a menu that shrank on reload,
        // returning null for both.
        return shownPosition >= 0 && shownPosition < kindAdapter.size() ? (VodKind) kindAdapter.get(shownPosition) : null;
    }

    public final void cancelRowLoad() {
        if (rowLoadObserver != null) {
            rowLoadObserver.dispose();
            rowLoadObserver = null;
        }
    }

    public final void applyTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainGrid.getLayoutParams();
        params.topMargin = topMargin;
        // The params are set again so that the new margin triggers a layout.
        mainGrid.setLayoutParams(params);
    }

    /**
     * After a slide the rows grid takes the incoming rows' adapter: it gets the page's row
     * listener, and the incoming grid's spacing and the new kind's top margin.
     */
    public final void setupRowsGrid(ItemBridgeAdapter.AdapterListener listener) {
        ((ItemBridgeAdapter) mainGrid.getAdapter()).setAdapterListener(listener);
        mainGrid.setVerticalSpacing(nextGrid.getVerticalSpacing());
        applyTopMargin(contentTopMargin);
    }

    /**
     * Shows the kept live channel groups (KindCache) as rows of the kind at position; reset
     * selects the first row.
     */
    public final void loadCachedRows(boolean reset, int position) {
        // One row per KindCache group, in index order; each group is copied, so later edits to the
        // cache do not change the shown row.
        ArrayList<HomeListRow> rows = new ArrayList<>();
        for (int i = 0; i < KindCache.entries.size(); i++) {
            // The channel rows bring no row presenter: HomeRowPresenter's own shows them.
            addRow(new ArrayList<>(KindCache.entries.valueAt(i)), null, chalLayout, KindCache.entries.keyAt(i), rows);
        }
        // A new adapter every time, with one HomeRowPresenter shared by all channel rows.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new HomeRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE));
        adapter.addAll(0, rows);
        // Empty groups are dropped before the grid gets the rows.
        prepareRowsAdapter(this, adapter);
        // Set before the adapter, so that shownKind and clicks refer to this kind.
        shownPosition = position;
        rowsAdapter.setAdapter(adapter);
        // The same bridge adapter gets the new rows, so RowsListener stays attached.
        mainGrid.setAdapter(rowsAdapter);
        if (reset) {
            mainGrid.setSelectedPosition(0);
        }
    }

    /**
     * A channel left a kept group (FavoriteRemoveListener): the live kind's rows are shown again.
     */
    public final void refreshChannelList() {
        VodKind kind = shownKind();
        if (kind != null && kind.getContentLayoutType() == 4) {
            // Passing false skips the jump to row 0.
            loadCachedRows(false, shownPosition);
        }
    }

    /**
     * Opens live TV on chal, with the other channels of its group after it (the live page plays
     * the first one it is given); recordHistory puts it first in the channel history at once.
     */
    public final void openChal(Chal chal, boolean recordHistory) {
        if (recordHistory) {
            // The history is kept in two places, the saved name list under HIS-LIST and the
            // history group in ChannelCache, and both are updated the same way.
            ArrayList<String> names = (ArrayList) AppAdapter.getInstance().getObj("HIS-LIST");
            if (names == null) {
                names = new ArrayList<>();
            }
            // Remove and then insert at 0 moves an existing entry to the front instead of
            // duplicating it: history [B, A] and then A gives [A, B].
            names.remove(chal.getName());
            names.add(0, chal.getName());
            AppAdapter.getInstance().saveObj("HIS-LIST", names);
            String group = getString(R.string.hist_tv);
            ArrayList<Chal> cached = ChannelCache.groups.get(group);
            if (cached == null) {
                cached = new ArrayList<>();
            }
            // Finding the old entry relies on Chal.equals.
            cached.remove(chal);
            cached.add(0, chal);
            ChannelCache.groups.put(group, cached);
        }
        // The chosen channel goes first and the rest of its group follows in order without it:
        // group [X, Y, Z] with Y chosen gives [Y, X, Z].
        ArrayList<Chal> channels = new ArrayList<>();
        channels.add(chal);
        ArrayList<Chal> group = KindCache.entries.get(chal.getGroup());
        // A group missing from KindCache leaves only the chosen channel in the list.
        for (int i = 0; group != null && i < group.size(); i++) {
            if (!group.get(i).equals(chal)) {
                channels.add(group.get(i));
            }
        }
        Intent intent = new Intent(requireContext(), LivePage.class);
        intent.putParcelableArrayListExtra("extra.action.op.data", channels);
        startActivity(intent);
    }

    /**
     * Asks whether to remove chal from the favourite (isFavorite) or history channel group.
     */
    public final void showRemoveDialog(Chal chal, boolean isFavorite) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.home_chal_remove_layout);
        ((TextView) dialog.findViewById(R.id.home_chal_remove_text)).setText(getString(R.string.home_chal_remove_fmt, chal.getName()));
        // The listener receives the dialog, the channel and which group to remove it from.
        dialog.findViewById(R.id.home_chal_remove_ok).setOnClickListener(new FavoriteRemoveListener(this, isFavorite, chal, dialog));
        dialog.show();
    }

    /**
     * An item of the rows was chosen: a movie opens its details (noting the kind in its history
     * remarks), a child kind the movies of the shown kind and that child, a channel live TV.
     */
    public final void onRowItemClicked(View view, Object item, HomeListRow row) {
        if (item instanceof VodMovie) {
            VodMovie movie = (VodMovie) item;
            VodKind kind = shownKind();
            if (kind != null) {
                // Records which kind the movie was opened from; with no shown kind, nothing is
                // recorded.
                movie.addReMark(kind.getName());
            }
            openPage(view, new MovieDetailsFragment(movie));
        } else if (item instanceof VodKind) {
            openPage(view, new MoviesFragment(shownKind(), (VodKind) item));
        } else if (item instanceof Chal) {
            // The row title picks the handler: channels of the history row go to chalHandler, and
            // all others to chalListener.
            if (getString(R.string.hist_tv).equals(row.title)) {
                chalHandler.showChal((Chal) item);
            } else {
                chalListener.showChal((Chal) item);
            }
        }
    }

    public final void openPage(View from, BaseFragment page) {
        // Both are read on return: firstFocusView by the refocus in onCreateView, and dirty by the
        // reload in onStart.
        firstFocusView = from;
        dirty = true;
        ((BaseActivity) requireActivity()).changeFragmentAnim(page);
    }

    /**
     * Down (KeyRouter) or OK in the kind menu: the selected item of the selected row takes the
     * focus.
     */
    public final void onRowKeyDown() {
        // The selected row may have no view holder; then focus falls back to the grid itself.
        RecyclerView.ViewHolder row = mainGrid.findViewHolderForAdapterPosition(mainGrid.getSelectedPosition());
        if (row != null) {
            ItemBridgeAdapter.ViewHolder rowHolder = (ItemBridgeAdapter.ViewHolder) row;
            // Assumes every row presenter gives a MovieRowPresenter.Holder; any other holder
            // throws ClassCastException.
            MovieRowPresenter.Holder movieRow = (MovieRowPresenter.Holder) ((RowPresenter) rowHolder.getPresenter())
                    .getRowViewHolder(rowHolder.getViewHolder());
            RecyclerView.ViewHolder item = movieRow.gridView.findViewHolderForAdapterPosition(movieRow.gridView.getSelectedPosition());
            if (item != null) {
                Presenter.ViewHolder itemHolder = ((ItemBridgeAdapter.ViewHolder) item).getViewHolder();
                if (itemHolder instanceof HeaderPresenter.Holder) {
                    mainGrid.post(new FocusRequestTask((HeaderPresenter.Holder) itemHolder, 0));
                } else {
                    item.itemView.requestFocus();
                }
                return;
            }
        }
        mainGrid.requestFocus();
    }

    /**
     * The background takes the colours of the focused movie's picture (HomeGradientTarget).
     */
    public final void loadBackground(VodMovie movie) {
        // Only the latest picture may win: clearing the previous target cancels its load.
        if (gradientTarget != null) {
            Glide.with(appContext).clear(gradientTarget);
        }
        gradientTarget = new HomeGradientTarget(this, backgroundDrawable);
        // Loaded as a bitmap because HomeGradientTarget takes its colours from the picture.
        Glide.with(appContext).asBitmap().load(ImageUrls.resolve(movie.getBgImg())).into(gradientTarget);
    }

    public final void crossFadeBackground(Drawable from, Drawable to) {
        // A picture that arrives after the page is gone is dropped.
        if (rootView == null || !isAdded()) {
            return;
        }
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{from, to});
        // In cross-fade mode the first layer fades out while the second fades in, instead of the
        // second being drawn over a fully shown first.
        td.setCrossFadeEnabled(true);
        rootView.setBackground(td);
        td.startTransition(300);
        // The end drawable becomes the start of the next fade, so one fade follows another without
        // a jump.
        backgroundDrawable = to;
    }

    /**
     * Dims the rows, then shows the menu popup (PopupShowAnimatorListener); not while an
     * animation runs or the popup shows.
     */
    public final void showPopup() {
        // Also blocked during the intro, because onCreateView sets animating.
        if (animating || (popupHolder != null && popupHolder.window.isShowing())) {
            return;
        }
        // The popup is built once and reused; ClickListener serves its items, and its dismiss
        // restores the rows' alpha.
        if (popupHolder == null) {
            popupHolder = new PopupWindowHolder(requireContext(), R.layout.home_popup_layout);
            popupHolder.window.getContentView().findViewById(R.id.home_popup_clear_memory).setOnClickListener(clickListener);
            popupHolder.window.getContentView().findViewById(R.id.home_popup_settings).setOnClickListener(clickListener);
            popupHolder.window.setOnDismissListener(clickListener);
        }
        animating = true;
        // The dim starts from the current alpha, so it does not jump if a restore is still
        // running.
        ObjectAnimator dim = ObjectAnimator.ofFloat(contentView, "alpha", contentView.getAlpha(), 0.3F);
        dim.setDuration(200L);
        dim.addListener(new PopupShowAnimatorListener(this));
        dim.start();
    }

    // ---- row building (off the main thread, called by HomeRowsLoader / HomeRowsReloader) ----

    public final void addRow(List items, Presenter rowPresenter, Presenter itemPresenter, String title, ArrayList<HomeListRow> rows) {
        // Each build fills its own list, which the caller passes in.
        rows.add(new HomeListRow(items, rowPresenter, itemPresenter, title));
    }

    /**
     * The movies the request of kind, narrowed by filter when there is one, gets from the server
     * (the newest first). The answer is stored; without the server the stored one is returned.
     */
    public static List<VodMovie> scanMovies(HomeFragment host, VodKind kind, VodKind filter) {
        KeyBuilder request = new KeyBuilder();
        request.pageCode = HomeDataHelper.PAGE_CODE;
        request.pageName = PAGE_NAME;
        request.cacheable = true;
        request.requestMode = 3;
        request.paged = true;
        request.pageSize = PAGE_SIZE;
        // The kind's field and group parameters go in first, and a filter adds its own on top, so
        // a child or an area narrows the kind.
        request.put(kind.getJsonFieldName(), kind.getJsonFieldValue());
        kind.restoreGroupParamsToCfg(request);
        if (filter != null) {
            request.put(filter.getJsonFieldName(), filter.getJsonFieldValue());
            filter.restoreGroupParamsToCfg(request);
        }
        try {
            // blockingFirst waits on the build's thread, and a failed request comes out as a
            // RuntimeException.
            return MovieTagHelper.getInstance().scanMovies(AuthManager.getInstance(), host.appContext, request).blockingFirst();
        } catch (RuntimeException e) {
            // The stored answer is looked up by this request's query key.
            return VodTagDBMgr.init(host.appContext).queryMovies(request.buildQueryKey());
        }
    }

    /** The kind's movies of the current build (fetched when the build has not fetched them). */
    public static List<VodMovie> kindMovies(HomeFragment host, VodKind kind) {
        // The first caller for a kind fetches its movies and stores them; later callers in the
        // same build reuse them, so new releases and latest updates share one request.
        List<VodMovie> movies = host.kindMovies.get(kind.getName());
        if (movies == null) {
            movies = scanMovies(host, kind, null);
            host.kindMovies.put(kind.getName(), movies);
        }
        return movies;
    }

    /**
     * The header rows: the kind's first movies, columnCounts[i] in row i, each row with its own
     * row presenter and tile presenter. {2, 4, 4} over 12 movies gives rows of movies 0-1, 2-5 and
     * 6-9; with fewer movies the rows end early.
     */
    public static void addHeaderRows(HomeFragment host, VodKind kind, int[] columnCounts, RowPresenter[] rowPresenters,
                                     Presenter[] rowLayouts, ArrayList<HomeListRow> rows) {
        // Always fetched fresh, and the result replaces the kindMovies entry so that later rows of
        // this build reuse it.
        List<VodMovie> movies = scanMovies(host, kind, null);
        host.kindMovies.put(kind.getName(), movies);
        int start = 0;
        // With {2, 4} and 3 movies: row 0 gets 0-1, row 1 gets only 2 because end is capped at 3,
        // then start reaches the size and the loop stops.
        for (int i = 0; i < columnCounts.length && start < movies.size(); i++) {
            int end = Math.min(movies.size(), start + columnCounts[i]);
            HomeListRow row = new HomeListRow(new ArrayList<>(movies.subList(start, end)), rowPresenters[i], rowLayouts[i], null);
            // setColumns gets the planned count even when the slice is shorter.
            row.setColumns(columnCounts[i]);
            rows.add(row);
            start = end;
        }
    }

    /** One row per child kind of kind: the kind's movies of that child, titled with its name. */
    public static void addMovieRows(HomeFragment host, VodKind kind, Presenter rowPresenter, Presenter itemPresenter,
                                    ArrayList<HomeListRow> rows) {
        for (VodKind child : KindHelper.Ins().getCKinds(kind.getName())) {
            // One request per child kind, fetched fresh rather than through kindMovies.
            host.addRow(scanMovies(host, kind, child), rowPresenter, itemPresenter, child.getUiName(), rows);
        }
    }

    /** One row per area of kind: the kind's movies of that area, titled with its name. */
    public static void addMoreMovieRows(HomeFragment host, VodKind kind, Presenter rowPresenter, Presenter itemPresenter,
                                        ArrayList<HomeListRow> rows) {
        for (VodKind area : KindHelper.Ins().getAreaCache(kind.getName())) {
            host.addRow(scanMovies(host, kind, area), rowPresenter, itemPresenter, area.getUiName(), rows);
        }
    }

    /** The kind's movies of its newest year. */
    public static List getNewReleases(HomeFragment host, VodKind kind) {
        List<VodMovie> movies = kindMovies(host, kind);
        List<VodMovie> result = new ArrayList<>();
        for (VodMovie movie : movies) {
            // Each movie is compared with the first movie's year. With years Y1, Y1, Y2 the first
            // two are kept. An empty list never reaches get(0), because the loop body does not
            // run.
            if (movie.getYear().equals(movies.get(0).getYear())) {
                result.add(movie);
            }
        }
        return result;
    }

    /** The kind's titles of more than one episode (series still being added to), the newest first. */
    public static List getLatestUpdates(HomeFragment host, VodKind kind) {
        List<VodMovie> result = new ArrayList<>();
        for (VodMovie movie : kindMovies(host, kind)) {
            // Keeps titles with more than one episode; a total of 1 or 0 leaves the title out.
            if (movie.getVideoTotal() > 1) {
                result.add(movie);
            }
        }
        return result;
    }

    /** One row per list, lists[i] titled titles[i]. */
    public static void addTopicRows(HomeFragment host, List[] lists, Presenter rowPresenter, Presenter itemPresenter,
                                    String[] titles, ArrayList<HomeListRow> rows) {
        for (int i = 0; i < lists.length; i++) {
            host.addRow(lists[i], rowPresenter, itemPresenter, titles[i], rows);
        }
    }

    /**
     * Drops the rows with no items (no history yet, a child kind with no movies ...) and notes how
     * many rows are left.
     */
    public static void prepareRowsAdapter(HomeFragment host, ArrayObjectAdapter adapter) {
        // The loop walks from the end so that a removal does not shift indexes still to visit:
        // rows [a, empty, b, empty] lose index 3, then index 1.
        for (int i = adapter.size() - 1; i >= 0; i--) {
            if (((HomeListRow) adapter.get(i)).items.isEmpty()) {
                adapter.removeItems(i, 1);
            }
        }
        host.cachedCount = adapter.size();
    }

    // ---- helpers ----

    /**
     * Watches the kind menu's selection: each selection is noted and, once it has rested, its
     * rows are loaded (RowLoadTask, KindRowLoader).
     */
    public static final class RowLoaderState extends OnChildViewHolderSelectedListener {
        public final HomeFragment fragment;
        /** The tab whose rows were loaded last. */
        public ItemBridgeAdapter.ViewHolder holder;
        /** A selection waits for its rows; KindRowLoader clears it when it starts loading them. */
        public boolean loading;

        public RowLoaderState(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            loadRow(parent, child, position, subposition);
        }

        public void loadRow(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // An emptied menu selects no position.
            if (position < 0) {
                return;
            }
            HomeFragment f = fragment;
            // Position and time are recorded before posting, so the task can tell whether its
            // selection is still the latest.
            f.pendingPosition = position;
            f.lastSelectTime = System.currentTimeMillis();
            loading = true;
            // The name, arrows and prompt show at once; only the rows wait.
            f.showKind(position, child);
            // forceReload is false, so the task skips a tab whose rows were already loaded.
            parent.postDelayed(new RowLoadTask(f, position, child, false), SELECT_DELAY);
        }
    }

    /**
     * Runs the KindRowLoader of a selection, and again a little later while the selection still
     * waits for its rows (loading): the loader measures the rest on the wall clock, the posting
     * on the main thread's clock, and it loads only once both agree 140 ms have passed.
     */
    public static final class RowLoadTask implements Runnable {
        public final HomeFragment fragment;
        public final int position;
        public final RecyclerView.ViewHolder holder;
        public final boolean forceReload;

        public RowLoadTask(HomeFragment fragment, int position, RecyclerView.ViewHolder holder, boolean forceReload) {
            this.fragment = fragment;
            this.position = position;
            this.holder = holder;
            this.forceReload = forceReload;
        }

        @Override
        public void run() {
            HomeFragment f = fragment;
            RowLoaderState state = f.rowLoaderState;
            // A newer selection, or rows already loaded for this tab, end the waiting.
            if (!state.loading || f.pendingPosition != position || (!forceReload && state.holder == holder)) {
                return;
            }
            // KindRowLoader clears loading once it starts a build; while loading is still set, the
            // task posts itself again.
            new KindRowLoader(f, position, holder, forceReload).run();
            if (state.loading) {
                // For example, a selection at time 0 runs at about 150 ms; if the loader still
                // measures under 140 ms of rest, it runs again 150 ms later.
                f.rowList.postDelayed(this, SELECT_DELAY);
            }
        }
    }

    /**
     * The kind menu's events. A selection sent here reloads the kind's rows even when they are
     * shown; OK on the live kind opens live TV, on another kind moves into the rows (as Down does,
     * through KeyRouter); Menu and a long OK open the popup.
     */
    public static final class MenuListener implements OnAdapterItemListener {
        public final HomeFragment fragment;

        public MenuListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View view, int position) {
            if (position < 0) {
                return;
            }
            HomeFragment f = fragment;
            f.pendingPosition = position;
            f.lastSelectTime = System.currentTimeMillis();
            // The same waiting as in RowLoaderState but without showKind, and with forceReload
            // true so that the shown kind's rows are built again.
            f.rowLoaderState.loading = true;
            // The holder may be null when the tab has no view; it is used only in the comparison,
            // which forceReload skips.
            f.rowList.postDelayed(new RowLoadTask(f, position, f.rowList.findViewHolderForAdapterPosition(position), true), SELECT_DELAY);
        }

        @Override
        public void onItemClick(View view, int position) {
            if (position < 0) {
                return;
            }
            // OK on the live kind starts live TV directly instead of moving into its rows.
            if (((VodKind) fragment.kindAdapter.get(position)).getContentLayoutType() == 4) {
                PlaybackLauncher.startLive(view.getContext());
            } else {
                fragment.onRowKeyDown();
            }
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                fragment.showPopup();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            fragment.showPopup();
        }
    }

    /** Re-sends the menu's selection to its listener (SwitchRunnable 15). */
    public static final class MenuCallback {
        public final HomeFragment fragment;

        public MenuCallback(HomeFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The rows grid's adapter listener (rowsGridConfig): every row gets the page's click and
     * focus listeners, and its long clicks go to the channel removal.
     */
    public static final class RowsListener extends ItemBridgeAdapter.AdapterListener
            implements BaseOnItemViewClickedListener, BaseOnItemViewSelectedListener {
        public final HomeFragment fragment;

        public RowsListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder viewHolder) {
            // Set each time a row view attaches, which covers the rows of every adapter given to
            // this bridge.
            RowPresenter.ViewHolder row = ((RowPresenter) viewHolder.getPresenter()).getRowViewHolder(viewHolder.getViewHolder());
            row.setOnItemViewClickedListener(this);
            row.setOnItemViewSelectedListener(this);
            ((MovieRowPresenter.Holder) row).longClickListener = fragment.chalRemoveListener;
        }

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            fragment.onRowItemClicked(itemViewHolder.view, item, (HomeListRow) row);
        }

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            // Only movies change the background; kinds and channels keep the current one.
            if (item instanceof VodMovie) {
                fragment.loadBackground((VodMovie) item);
            }
        }
    }

    /** A long OK on a channel of the favourite or history group asks to remove it from there. */
    public static final class ChalRemoveListener implements BaseOnItemViewClickedListener {
        public final HomeFragment fragment;

        public ChalRemoveListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            String group = ((HomeListRow) row).title;
            // Groups are told apart by comparing the row title with the favourite and history
            // strings; a long OK in any other row does nothing.
            boolean favorite = fragment.getString(R.string.sc_tv).equals(group);
            if (item instanceof Chal && (favorite || fragment.getString(R.string.hist_tv).equals(group))) {
                fragment.showRemoveDialog((Chal) item, favorite);
            }
        }
    }

    /** The "all" button (the shown server kind's movies) and the popup's clear-memory and settings items. */
    public static final class ClickListener implements View.OnClickListener, PopupWindow.OnDismissListener {
        public final HomeFragment fragment;

        public ClickListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            HomeFragment f = fragment;
            // One listener serves three views, told apart by id; the last branch is the "all"
            // button.
            if (v.getId() == R.id.home_popup_clear_memory) {
                ToastHelper.clearMemory(f.requireContext(), new DetailsEventHandler(f, 1));
                f.popupHolder.window.dismiss();
            } else if (v.getId() == R.id.home_popup_settings) {
                // Dismissing first starts the rows' alpha restore before the settings page opens.
                f.popupHolder.window.dismiss();
                f.openPage(f.rowList, new SettingsFragment());
            } else if (f.serverKind != null) {
                f.openPage(v, new MoviesFragment(f.serverKind, null));
            }
        }

        @Override
        public void onDismiss() {
            // Undoes the dim from showPopup, back to full alpha over the same 200 ms.
            fragment.contentView.animate().alpha(1.0F).setDuration(200L).start();
        }
    }

    /** The kinds are loaded (or failed): the intro ends (PageActionRunnable 4), once. */
    public static final class IntroEnd implements Action, Consumer<Throwable> {
        public final HomeFragment fragment;

        public IntroEnd(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.loadingDialogHolder.dialog.isShowing()) {
                // Posted to rootView so the intro end runs on the main thread after the current
                // callback.
                fragment.rootView.post(new PageActionRunnable(fragment, 4));
            }
        }

        @Override
        public void accept(Throwable throwable) {
            // An error ends the intro in the same way, so a failed load does not leave the dialog
            // showing.
            run();
        }
    }

    /** The loading dialog of the page's intro. */
    public static final class LoadingDialogHolder {
        public final Dialog dialog;

        public LoadingDialogHolder(Context context) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.home_loading_layout);
            dialog.setCancelable(false);
            // A transparent window background leaves only the layout's own content visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
