/*
 * Shows a five-column grid of movies for one of two tabs, history (tabType 1) or collect (tabType
 * 2), and reloads the grid when a tab gains focus or is clicked. Tab events go through loadMovies,
 * which runs MovieLoader in the background and passes the new ArrayObjectAdapter to
 * MovieResultConsumer. MovieLoader also writes tabType, lastPageOffset and positionMap back on
 * this fragment. The nested listeners hold an owner reference, and every callback returns early
 * once onPageDestroy clears it. Each background task is kept in its own LambdaObserver field, and
 * the earlier task is disposed before a new one is stored.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentResultListener;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.R;
import com.vod.db.datas.VodMovie;

import java.util.Objects;

import base.BaseFragment;
import effects.ShakeHelper;
import io.reactivex.Observable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import presenter.MoviePresenter;
import tasks.SwitchRunnable;

public final class FavHistoryFragment extends BaseFragment {
    /**
     * Selected tab: 1 for history, 2 for collect, 0 until the constructor or the arguments set it.
     * MovieLoader and ClickListener also write it.
     */
    public int tabType;
    public TextView historyTab;
    public TextView collectTab;
    public VerticalGridView movieGrid;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public AdapterItemListener adapterListener;
    public ScrollListener scrollListener;
    public int focusedTextColor = Color.WHITE;
    /**
     * Read from resources in onCreate; updateTextColors picks between this and focusedTextColor.
     */
    public int unfocusedTextColor;
    /**
     * True between onPagePause and onResume. FocusListener ignores focus changes while it is set,
     * so focus moving during a pause starts no load.
     */
    public boolean paused;
    /**
     * Tab or grid to refocus after onCreateView; FocusListener sets it on tab focus and
     * ScrollListener sets it on grid selection.
     */
    public View lastFocusedView;
    /**
     * Shakes an item when a D-pad move hits the grid edge; onPagePause stops and resets it.
     */
    public ShakeHelper shakeHelper;
    /**
     * Index of the first item in the grid's last row, computed by MovieLoader; DOWN on any index
     * at or past it shakes instead of moving.
     */
    public int lastPageOffset;
    /**
     * Maps a movie's vodId to its last selected grid position; ScrollListener fills it and
     * MovieLoader clears it on every reload that goes past its early return.
     */
    public ArrayMap<Integer, Integer> positionMap = new ArrayMap<>();

    public MoviePresenter dataHelper;
    /**
     * Bridge adapter set on movieGrid; its wrapper and focus highlight are set up once in
     * onCreateView.
     */
    public MoviePresenter.ItemAdapter gridAdapter;
    /**
     * Current item list, replaced by MovieLoader on each reload and read by the item listeners by
     * grid index.
     */
    public ArrayObjectAdapter movieAdapter;

    /**
     * Handles for the background tasks; each is disposed and set to null before it is replaced.
     */
    public LambdaObserver loadDisposable;
    public LambdaObserver resultDisposable;
    public LambdaObserver longClickDisposable;

    /**
     * Arguments key that carries tabType across recreation.
     */
    public static final String ARG_TAB_TYPE = "tabType";

    /**
     * For Android re-creating the page; the tab comes back from the arguments in onCreate.
     */
    public FavHistoryFragment() {
    }

    /**
     * Stores the tab both in the field and in the arguments, so a fragment rebuilt through the
     * no-argument constructor gets the same tab back.
     */
    public FavHistoryFragment(int tabType)
    {
        this.tabType = tabType;
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_TYPE, tabType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tabType is still 0 only after the no-argument constructor; then the tab is read from the
        // arguments.
        if (0 == tabType && getArguments() != null) {
            tabType = getArguments().getInt(ARG_TAB_TYPE);
        }

        Context context = getContext();
        shakeHelper = new ShakeHelper(12);

        adapterListener = new AdapterItemListener(this);

        dataHelper = new MoviePresenter(context);
        // Registered on the presenter with addListener; onPageDestroy clears that list and this
        // listener's owner.
        dataHelper.addListener(adapterListener);

        gridAdapter = new MoviePresenter.ItemAdapter(dataHelper);

        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        Resources resources = getResources();
        unfocusedTextColor = resources.getColor(R.color.fav_history_page_nof_text_color, context.getTheme());
        scrollListener = new ScrollListener(this);

        /* 监听页面返回的结果 */
        getParentFragmentManager().setFragmentResultListener("KEY_CALLBACK_FAV_HISTORY", this, new FragmentResultListener() {
            @Override
            public final void onFragmentResult(String key, Bundle bundle)
            {
                Objects.toString(bundle);
                // The tab is read when the result arrives, not when the listener was set up. Any
                // result task still running is disposed first, and the new ResultMovieLoader runs
                // on the io scheduler with an empty onNext handler.
                int tempTabType = tabType;
                if (resultDisposable != null) {
                    DisposableHelper.dispose(resultDisposable);
                    resultDisposable = null;
                }
                Observable observable = Observable.create(new ResultMovieLoader(FavHistoryFragment.this, tempTabType, bundle)).subscribeOn(Schedulers.io());
                LambdaObserver observer = new LambdaObserver<>(Functions.emptyConsumer(), new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
                observable.subscribe(observer);
                resultDisposable = observer;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and wired only once; when the view is created again the same
        // rootView is returned, and only the color and focus steps below run again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fav_history_page_layout,
                    container, false);
            historyTab = rootView.findViewById(R.id.fav_history_page_history);
            collectTab = rootView.findViewById(R.id.fav_history_page_collect);
            movieGrid = rootView.findViewById(R.id.fav_history_page_account_recycle);

            historyTab.setOnClickListener(clickListener);
            collectTab.setOnClickListener(clickListener);
            historyTab.setOnKeyListener(keyListener);
            collectTab.setOnKeyListener(keyListener);
            historyTab.setOnFocusChangeListener(focusListener);
            collectTab.setOnFocusChangeListener(focusListener);

            /* 首次绑定列表时初始化阴影和焦点高亮 */
            MoviePresenter moviePresenter = dataHelper;
            VerticalGridView gridView = movieGrid;
            ItemBridgeAdapter bridgeAdapter = gridAdapter;
            // gridPrepared is kept on the presenter, so this setup runs once per presenter even if
            // onCreateView runs again, and the shadow helper is built only once.
            if (!moviePresenter.gridPrepared) {
                moviePresenter.gridPrepared = true;
                Context context = gridView.getContext();
                if (moviePresenter.shadowHelper == null) {
                    ShadowOverlayHelper.Builder builder = new ShadowOverlayHelper.Builder();
                    builder.needsOverlay(moviePresenter.dimmerEnabled);
                    builder.needsShadow(moviePresenter.shadowEnabled);
                    builder.needsRoundedCorner(moviePresenter.roundedCornerEnabled);
                    // Z-order shadows are preferred unless the leanback settings ask for static
                    // shadows.
                    builder.preferZOrder(!androidx.leanback.system.Settings.getInstance(context).preferStaticShadows());
                    builder.keepForegroundDrawable(false);
                    builder.options(ShadowOverlayHelper.Options.DEFAULT);
                    ShadowOverlayHelper shadowHelper = builder.build(context);
                    moviePresenter.shadowHelper = shadowHelper;
                    if (shadowHelper.needsWrapper()) {
                        moviePresenter.shadowWrapper = new ItemBridgeAdapterShadowOverlayWrapper(shadowHelper);
                    }
                }
                // shadowWrapper is assigned above only when the built helper needs a wrapper.
                bridgeAdapter.setWrapper(moviePresenter.shadowWrapper);
                moviePresenter.shadowHelper.prepareParentForShadow(gridView);
                // Focused-child drawing order is enabled unless the shadow type is dynamic.
                gridView.setFocusDrawingOrderEnabled(moviePresenter.shadowHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
                FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, moviePresenter.zoomFactor, moviePresenter.dimmerEnabled);
            }
            // Five columns: the index % 5 checks in AdapterItemListener and the last-row math in
            // MovieLoader assume this count, so they must change together.
            movieGrid.setNumColumns(5);
            movieGrid.addOnChildViewHolderSelectedListener(scrollListener);
            Resources resources = getResources();
            int value = (int)resources.getDimension(R.dimen.fav_history_page_item_vertical_spacing);
            movieGrid.setVerticalSpacing(value);
            movieGrid.setAdapter(gridAdapter);
        }

        // Resets the current tab's text to the unfocused color; the other tab's color is left as
        // is.
        updateTextColors(false);

        // With no earlier focus target, the tab matching tabType is chosen; for any other tabType
        // nothing is posted.
        if (null == lastFocusedView) {
            if (2 == tabType) {
                lastFocusedView = collectTab;
            } else if (1 == tabType) {
                lastFocusedView = historyTab;
            }
        }
        if (null != lastFocusedView) {
            // Posted so it runs on the UI thread after the view is attached.
            lastFocusedView.post(new SwitchRunnable(this, 14));
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again by onPagePause.
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Breaks the links from listeners and presenter handlers back to this fragment: each owner is
     * set to null, and every callback checks it and returns early.
     */
    @Override
    public void onPageDestroy() {
        /* 取消事件注册 */
        config.EventBus.getInstance().unregister(this);

        if (null != resultDisposable) {
            DisposableHelper.dispose(resultDisposable);
            resultDisposable = null;
        }
        if (null != longClickDisposable) {
            DisposableHelper.dispose(longClickDisposable);
            longClickDisposable = null;
        }
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.owner = null;
            focusListener = null;
        }
        if (scrollListener != null) {
            scrollListener.owner = null;
            scrollListener = null;
        }
        // clickHandler, keyHandler and focusHandler must be non-null here; each one's owner is
        // cleared before the field is dropped.
        if (dataHelper != null) {
            dataHelper.listeners.clear();
            dataHelper.listeners = null;
            dataHelper.clickHandler.owner = null;
            dataHelper.clickHandler = null;
            dataHelper.keyHandler.owner = null;
            dataHelper.keyHandler = null;
            dataHelper.focusHandler.owner = null;
            dataHelper.focusHandler = null;
            dataHelper = null;
        }
        if (adapterListener != null) {
            adapterListener.owner = null;
            adapterListener = null;
        }
    }

    /**
     * Stops any running shake, marks the page paused so tab focus no longer loads, and cancels an
     * in-flight load.
     */
    @Override
    public void onPagePause() {
        shakeHelper.stopShake();
        shakeHelper.resetShake();
        paused = true;

        if (null != loadDisposable) {
            DisposableHelper.dispose(loadDisposable);
            loadDisposable = null;
        }
    }

    /**
     * Cancels the previous load and starts MovieLoader for tempTabType on the computation
     * scheduler, with results delivered to MovieResultConsumer on the o6.b_2.a() scheduler. When
     * the grid already shows that tab, MovieLoader completes without emitting and the consumer is
     * not called.
     */
    public static void loadMovies(FavHistoryFragment owner, int tempTabType) {
        if (null != owner.loadDisposable) {
            DisposableHelper.dispose(owner.loadDisposable);
            owner.loadDisposable = null;
        }
        Observable observable = Observable.create(new MovieLoader(owner, tempTabType)).subscribeOn(Schedulers.computation()).observeOn(o6.b_2.a());
        LambdaObserver observer = new LambdaObserver<>(new MovieResultConsumer(owner), new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        owner.loadDisposable = observer;
    }

    /**
     * Loads a tab's list when the tab gains focus; losing focus does nothing. Repeated focus on
     * the shown tab only costs the early-return check in MovieLoader.
     */
    public static final class FocusListener implements View.OnFocusChangeListener {
        public FavHistoryFragment owner;

        public FocusListener(FavHistoryFragment _owner) {
            owner = _owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == owner) {
                return;
            }
            if (owner.paused)
            {
                return;
            }
            int id = v.getId();
            if (hasFocus) {
                owner.lastFocusedView = v;
                ((TextView)v).setTextColor(owner.focusedTextColor);
                if (R.id.fav_history_page_history == id) {
                    FavHistoryFragment.loadMovies(owner, 1);
                } else if (R.id.fav_history_page_collect == id) {
                    FavHistoryFragment.loadMovies(owner, 2);
                }
            }
        }
    }

    /**
     * On a DPAD_RIGHT press from a tab, resets the current tab's color to unfocused. It always
     * returns false, so the key is not consumed and the default focus move still happens.
     */
    public static final class KeyListener implements View.OnKeyListener {
        public FavHistoryFragment owner;

        public KeyListener(FavHistoryFragment _owner) {
            owner = _owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (null == owner) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
                {
                    owner.updateTextColors(false);
                }
            }
            return false;
        }
    }

    /**
     * Sets tabType and reloads the clicked tab. updateTextColors(true) runs before tabType
     * changes, so it colors the tab that was selected before the click.
     */
    public static final class ClickListener implements View.OnClickListener {
        public FavHistoryFragment owner;

        public ClickListener(FavHistoryFragment _owner) {
            owner = _owner;
        }

        @Override
        public void onClick(View v) {
            if (null == owner) {
                return;
            }
            int id = v.getId();
            owner.updateTextColors(true);
            if (R.id.fav_history_page_history == id) {
                owner.tabType = 1;
                FavHistoryFragment.loadMovies(owner, 1);
            } else if (R.id.fav_history_page_collect == id) {
                owner.tabType = 2;
                FavHistoryFragment.loadMovies(owner, 2);
            }
        }
    }

    /**
     * Colors only the tab matching tabType: focusedTextColor when colorState is true,
     * unfocusedTextColor otherwise. For tabType 0 or any other value nothing changes.
     */
    public final void updateTextColors(boolean colorState) {
        switch (tabType) {
            case 1:
                historyTab.setTextColor(colorState ? focusedTextColor : unfocusedTextColor);
                break;
            case 2:
                collectTab.setTextColor(colorState ? focusedTextColor : unfocusedTextColor);
                break;
        }
    }

    /**
     * On each grid selection, records the movie's vodId against its position and marks the grid as
     * the view to refocus. Positions past the end of the adapter are skipped, and any exception
     * from the lookup or the cast is swallowed.
     */
    public static final class ScrollListener extends OnChildViewHolderSelectedListener {
        public FavHistoryFragment owner;
        public ScrollListener(FavHistoryFragment _owner) {
            owner = _owner;
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            if (null == owner) {
                return;
            }
            if (null == owner.movieAdapter) {
                return;
            }
            if (owner.movieAdapter.size() > 0) {
                try {
                    if (position < owner.movieAdapter.size()) {
                        VodMovie currentMovie = (VodMovie)owner.movieAdapter.get(position);
                        owner.positionMap.put(currentMovie.getVodId(), position);
                        owner.lastFocusedView = owner.movieGrid;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static final class AdapterItemListener implements OnAdapterItemListener {
        public FavHistoryFragment owner;
        public AdapterItemListener(FavHistoryFragment _owner) {
            owner = _owner;
        }

        /**
         * Opens MovieDetailsFragment for the clicked movie through the hosting BaseActivity;
         * nothing happens before the first load has set movieAdapter.
         */
        @Override
        public void onItemClick(View view, int index) {
            if (null != owner) {
                if (null != owner.movieAdapter) {
                    VodMovie movie = (VodMovie)owner.movieAdapter.get(index);
                    ((BaseActivity)(owner.getActivity())).changeFragmentAnim(new MovieDetailsFragment(movie));
                }
            }
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int index) {
            if (null == owner) {
                return;
            }
            // Grid edges with five columns: LEFT from column 0 (index 0, 5, 10...) moves focus
            // back to the current tab; RIGHT from column 4 (index 4, 9...) shakes horizontally;
            // DOWN at or past lastPageOffset shakes; UP shakes only at index 0.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (0 == (index % 5))
                    {
                        if (2 == owner.tabType)
                        {
                            owner.collectTab.requestFocus();
                        }
                        else if (1 == owner.tabType)
                        {
                            owner.historyTab.requestFocus();
                        }
                    }
                } break;

                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (0 == ((index + 1) % 5)) {
                        owner.shakeHelper.shakeHorizontal(view);
                    }
                } break;

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // With 12 items lastPageOffset is 10, so DOWN on items 10 and 11 shakes.
                    if (owner.lastPageOffset <= index) {
                        owner.shakeHelper.shakeVertical(view);
                    }
                } break;

                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (index <= 0) {
                        owner.shakeHelper.shakeVertical(view);
                    }
                } break;
            }
        }

        /**
         * Starts LongPressMovieLoader on the io scheduler with the tab, index and movie as they
         * are at the moment of the press.
         */
        @Override
        public void onItemLongClick(View view, int index) {
            if (null == owner) {
                return;
            }
            VodMovie movie = (VodMovie)owner.movieAdapter.get(index);
            int tempTabType = owner.tabType;
            // Any earlier long-press task is disposed, so one runs at a time. subscribe() subscribes
            // without result or error handlers.
            if (null != owner.longClickDisposable) {
                DisposableHelper.dispose(owner.longClickDisposable);
                owner.longClickDisposable = null;
            }
            owner.longClickDisposable = (LambdaObserver) Observable.create(new LongPressMovieLoader(owner, tempTabType, index, movie)).subscribeOn(Schedulers.io()).subscribe();
        }

        @Override
        public void onItemSelected(View view, int index) {
        }
    }

    /**
     * Factory for the collect tab (tabType 2).
     */
    public static FavHistoryFragment newCollectPage() {
        FavHistoryFragment newPage = new FavHistoryFragment(2);
        return newPage;
    }

    /**
     * Factory for the history tab (tabType 1).
     */
    public static FavHistoryFragment newHistoryPage() {
        FavHistoryFragment newPage = new FavHistoryFragment(1);
        return newPage;
    }
}
