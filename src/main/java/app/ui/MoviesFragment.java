/*
 * Runs a TV movie-browsing page with three parts: a column of first-level kinds, a second-kind
 * list or a menu of filter rows, and a five-column grid of movies. Selecting a first kind loads
 * its second kinds and filter rows asynchronously. Selecting a second kind or a filter option
 * rebuilds queryParams and calls loadVideos, which fetches movies through MovieTagHelper into
 * videoAdapter. Each async load is held in a LambdaObserver field that is disposed before a new
 * one starts, and onPageRelease disposes all of them. Static listener classes keep a reference to
 * the fragment and move D-pad focus between the toolbar, the lists and the grid, shaking views at
 * the edges. Pressing DOWN near the last loaded grid row requests the next page.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.tag.MovieTagHelper;
import base.BaseFragment;
import config.EventBus;
import app.vod.key.KeyBuilder;
import auth.AuthManager;
import effects.ShakeHelper;
import launcher.PlaybackLauncher;
import presenter.FilterFocusListener;
import presenter.FirstKindPresenter;
import presenter.KindItemPresenter;
import presenter.KindPresenter;
import presenter.LeanMenuItemPresenter;
import presenter.LeanMenuPresenter;
import presenter.SecondKindPresenter;
import presenter.VideoSelectPresenter;
import tasks.SwitchRunnable;
import app.common.TransitionEndRunnable;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.models.vod.base.BaseActivity;
import com.owen.widget.TvHorizontalScrollView;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.ViewHolderHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

public final class MoviesFragment extends BaseFragment {

    public static final int DEFAULT_STATE = 0;
    /**
     * True when the page has no second kind to show. The constructor and onCreate derive it from
     * the second kind, a user pick of a first kind forces it true, and backToKindList loads videos
     * at once when it is set.
     */
    public boolean noSecondKind;
    public VodKind currentFirstKind;
    public VodKind currentSecondKind;
    public AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Stays -1 until a first kind is selected. Comparing against it stops a repeated selection of
     * the same position from reloading, and it also gives the position that firstList scrolls back
     * to and the kind name added to a clicked movie.
     */
    public AtomicInteger selectedFirstIndex = new AtomicInteger(-1);
    /**
     * -1 means the filter rows in leanMenu supply the query fields. Any other value means
     * currentSecondKind supplies them. backToKindList sets it back to -1.
     */
    public AtomicInteger selectedSecondIndex = new AtomicInteger(-1);
    /**
     * Maps each leanMenu row position to the index of the option chosen in that row.
     * LeanMenuListener.onItemClick reads it to find the option it must deselect.
     */
    public SparseIntArray selectedPositions = new SparseIntArray();
    /**
     * Holds the VodKind chosen in each filter row. loadVideos walks it when selectedSecondIndex is
     * -1.
     */
    public SparseArray<VodKind> selectedKinds = new SparseArray<>();
    /**
     * Number of five-item grid rows loaded so far, rounded up. Paging compares it with the focused
     * row.
     */
    public AtomicInteger pageCount = new AtomicInteger(0);
    public ToolbarClickListener toolbarClickListener;
    public FilterKeyListener filterKeyListener;
    /**
     * Shared request state. loadVideos rebuilds it, paging advances its page field, and the grid
     * callbacks read its count and page limits.
     */
    public KeyBuilder queryParams;
    public TextView currentNameView;
    public ShakeHelper edgeShaker;
    public GradientDrawable defaultBg;
    public boolean focusingVideos = false;
    /**
     * Each of these five observers holds the load currently in flight for its purpose. They are
     * disposed and set to null before a replacement starts, so only the latest result reaches the
     * views.
     */
    public LambdaObserver titleSubscription;
    public LambdaObserver movieSubscription;
    public LambdaObserver secondKindSubscription;
    public LambdaObserver firstKindSubscription;
    public LambdaObserver kindListSubscription;
    public VideoScrollListener videoScrollListener;
    public FirstKindListener firstKindListener;
    public SecondKindListener secondKindListener;
    /**
     * While set, the selection callbacks of the kind lists return without loading anything.
     */
    public boolean ignoreSelection;
    /**
     * The second-kind item view that most recently took a key or a selection. Other code resets
     * that view's status through it.
     */
    public View lastKindView;
    /**
     * The pending Glide background load. It is cleared before the next one starts, so an image for
     * an earlier selection cannot land late.
     */
    public KindGradientTarget bgTarget;
    /**
     * View to focus again when onCreateView runs once more. A toolbar click sets it, and so does
     * opening a movie.
     */
    public View lastFocusedView;
    public int pendingIndex = -1;
    public boolean pendingRefresh = false;
    public androidx.leanback.widget.ArrayObjectAdapter firstKindAdapter;
    public androidx.leanback.widget.ArrayObjectAdapter secondKindAdapter;
    public VideoSelectPresenter.VideoRow videoRow;
    public androidx.leanback.widget.ArrayObjectAdapter videoAdapter;
    public androidx.leanback.widget.ItemBridgeAdapter firstKindRow;
    public LeanMenuPresenter leanMenuPresenter;
    public androidx.leanback.widget.ItemBridgeAdapter leanMenuRow;
    public androidx.leanback.widget.ArrayObjectAdapter leanMenuAdapter;
    public VideoSelectPresenter videoSelectPresenter;
    public KindItemPresenter kindItemPresenter;
    public androidx.leanback.widget.ItemBridgeAdapter secondKindRow;
    public TvHorizontalScrollView scrollView;
    public LinearLayout searchLayout;
    public LinearLayout filterLayout;
    public VerticalGridView firstList;
    public VerticalGridView secondList;
    public LinearLayout leftMenu;
    public VerticalGridView leanMenu;
    public VerticalGridView leanVideoList;
    public LVCircularRing spinView;
    public TextView resultsView;
    public TextView videoNumView;
    public RelativeLayout resultsRoot;
    public LVCircularRing classSpinView;
    public ImageView bgImage;
    public KindPresenter kindPresenter;
    public FirstKindPresenter firstKindPresenter;


    /**
     * Bundle keys under which the constructor stores the kinds and onCreate reads them back.
     */
    public static final String ARG_FIRST_KIND = "firstKind";
    public static final String ARG_SECOND_KIND = "secondKind";

    /**
     * For Android re-creating the page; the kinds come back from the arguments in onCreate.
     */
    public MoviesFragment() {
    }

    public MoviesFragment(VodKind firstKind, VodKind secondKind) {
        this.currentFirstKind = firstKind;
        this.currentSecondKind = secondKind;
        this.noSecondKind = secondKind == null || secondKind.getName().isEmpty();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FIRST_KIND, firstKind);
        args.putSerializable(ARG_SECOND_KIND, secondKind);
        setArguments(args);
    }

    /**
     * Disposes any earlier second-kind load before starting a new one. leanMenu loses its adapter
     * at once, so the old filter rows vanish while SecondKindLoader runs on an io thread. Its
     * results go to MovieListConsumer. The observer is stored so that the next call, or
     * onPageRelease, can cancel it.
     */
    public static void loadSecondKinds(MoviesFragment fragment) {
        if (fragment.secondKindSubscription != null) {
            DisposableHelper.dispose(fragment.secondKindSubscription);
            fragment.secondKindSubscription = null;
        }
        fragment.leanMenu.setAdapter(null);
        final SecondKindLoader loadLogic = new SecondKindLoader(fragment);
        final Observable loadOb = Observable.create(loadLogic);
        final Observable observable = loadOb
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a());

        final MovieListConsumer handleLogic = new MovieListConsumer(fragment);

        final Action onComplete = Functions.EMPTY_ACTION;
        final Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;

        final LambdaObserver cancelable = new LambdaObserver<>(handleLogic, onError, onComplete, Functions.emptyConsumer());
        observable.subscribe(cancelable);

        fragment.secondKindSubscription = cancelable;
    }

    /**
     * Hides at most one spinner per call, and spinView is checked first. loadVideos shows only one
     * of the two at a time, so a single call is enough after a load ends.
     */
    public static void hideLoadingSpinners(MoviesFragment fragment) {
        if (fragment.spinView.getVisibility() == View.VISIBLE) {
            fragment.spinView.stopAnim();
            fragment.spinView.setVisibility(View.GONE);
        } else if (fragment.classSpinView.getVisibility() == View.VISIBLE) {
            fragment.classSpinView.stopAnim();
            fragment.classSpinView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The null check lets kinds passed to the two-argument constructor win over the bundle.
        // The bundle is only read after the no-argument constructor was used.
        if (this.currentFirstKind == null && getArguments() != null) {
            this.currentFirstKind = (VodKind) getArguments().getSerializable(ARG_FIRST_KIND);
            this.currentSecondKind = (VodKind) getArguments().getSerializable(ARG_SECOND_KIND);
            this.noSecondKind = currentSecondKind == null || currentSecondKind.getName().isEmpty();
        }
        final Context context = this.getContext();

        edgeShaker = new ShakeHelper(12);

        firstKindPresenter = new FirstKindPresenter(context);
        firstKindAdapter = new androidx.leanback.widget.ArrayObjectAdapter(firstKindPresenter);
        firstKindRow = new androidx.leanback.widget.ItemBridgeAdapter(firstKindAdapter);

        kindPresenter = new KindPresenter(context);
        kindItemPresenter = new KindItemPresenter(context);
        secondKindAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new SecondKindPresenter(1));
        secondKindRow = new androidx.leanback.widget.ItemBridgeAdapter(secondKindAdapter);

        final LeanMenuItemPresenter itemPresenter = new LeanMenuItemPresenter(context);
        leanMenuAdapter = new androidx.leanback.widget.ArrayObjectAdapter(itemPresenter);
        leanMenuRow = new androidx.leanback.widget.ItemBridgeAdapter(leanMenuAdapter);
        leanMenuPresenter = new LeanMenuPresenter(context);

        videoSelectPresenter = new VideoSelectPresenter(context);
        videoAdapter = new androidx.leanback.widget.ArrayObjectAdapter(videoSelectPresenter);
        videoRow = new VideoSelectPresenter.VideoRow(videoSelectPresenter);
        videoRow.setAdapter(videoAdapter);

        videoSelectPresenter.addListener(new VideoItemListener(this));
        videoScrollListener = new VideoScrollListener(this);
        leanMenuPresenter.addListener(new LeanMenuListener(this));

        firstKindListener = new FirstKindListener(this);
        secondKindListener = new SecondKindListener(this);

        // One SecondKindListener serves both kindPresenter and kindItemPresenter, so items from
        // either presenter update the same second-kind state.
        firstKindPresenter.addListener(firstKindListener);
        kindPresenter.addListener(secondKindListener);
        kindItemPresenter.addListener(secondKindListener);

        filterKeyListener = new FilterKeyListener(this);
        toolbarClickListener = new ToolbarClickListener(this);
        queryParams = new KeyBuilder();
        initQueryParams();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.movies_page_layout, viewGroup, false);
            scrollView = rootView.findViewById(R.id.movies_page_layout_scrollView);
            searchLayout = rootView.findViewById(R.id.movies_page_layout_search);
            filterLayout = rootView.findViewById(R.id.movies_page_layout_filter);
            firstList = rootView.findViewById(R.id.movies_page_layout_first_list);
            secondList = rootView.findViewById(R.id.movies_page_layout_second_list);
            currentNameView = rootView.findViewById(R.id.movies_page_layout_current_first_name);

            leftMenu = rootView.findViewById(R.id.movies_page_layout_left_menu);
            leanMenu = rootView.findViewById(R.id.movies_page_layout_lean_menu);
            leanVideoList = rootView.findViewById(R.id.movies_page_layout_lean_video_list);
            spinView = rootView.findViewById(R.id.movies_page_layout_spin);
            classSpinView = rootView.findViewById(R.id.movies_page_layout_class_spin);

            resultsRoot = rootView.findViewById(R.id.movies_page_layout_screen_results_root);
            resultsView = rootView.findViewById(R.id.movies_page_layout_screen_results);
            videoNumView = rootView.findViewById(R.id.movies_page_layout_video_num);
            bgImage = rootView.findViewById(R.id.movies_page_layout_bg_v);

            final Resources resources = getResources();

            spinView.setViewColor(resources.getColor(R.color.movies_page_kind_item_f_text_color));
            classSpinView.setViewColor(resources.getColor(R.color.movies_page_kind_item_f_text_color));
            leanMenu.setVerticalSpacing((int) resources.getDimension(R.dimen.movies_page_lean_menu_vertical_spacing));
            firstList.setVerticalSpacing((int) resources.getDimension(R.dimen.movies_page_layout_first_list_vertical_spacing));
            // The grid has five columns. The row and column math in VideoItemListener and the
            // pageCount rounding in loadVideos both depend on this number.
            leanVideoList.setNumColumns(5);
            leanVideoList.setVerticalSpacing((int) resources.getDimension(R.dimen.movies_page_video_item_vertical_spacing));

            final VideoSelectPresenter presenter = videoSelectPresenter;
            final VerticalGridView gridView = leanVideoList;
            final androidx.leanback.widget.ItemBridgeAdapter row = videoRow;

            // One-time setup of the shadow overlay and focus highlight for the video grid
            if (!presenter.h) {
                // The flag is kept on the presenter, so the shadow and focus-highlight setup runs
                // once for this presenter even if the layout is inflated again.
                presenter.h = true;
                final Context context = gridView.getContext();
                if (presenter.b == null) {
                    final androidx.leanback.widget.ShadowOverlayHelper.Builder builder = new androidx.leanback.widget.ShadowOverlayHelper.Builder();
                    builder.needsOverlay(presenter.e);
                    builder.needsShadow(presenter.f);
                    builder.needsRoundedCorner(presenter.g);
                    builder.preferZOrder(!androidx.leanback.system.Settings.getInstance(context).preferStaticShadows());
                    builder.keepForegroundDrawable(false);
                    builder.options(androidx.leanback.widget.ShadowOverlayHelper.Options.DEFAULT);
                    presenter.b = builder.build(context);
                    if (presenter.b.needsWrapper()) {
                        presenter.c = new androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper(presenter.b);
                    }
                }
                row.setWrapper(presenter.c);
                presenter.b.prepareParentForShadow(gridView);
                gridView.setFocusDrawingOrderEnabled(presenter.b.getShadowType() != androidx.leanback.widget.ShadowOverlayHelper.SHADOW_DYNAMIC);
                androidx.leanback.widget.FocusHighlightHelper.setupBrowseItemFocusHighlight(row, presenter.d, presenter.e);
            }

            searchLayout.setOnClickListener(toolbarClickListener);
            searchLayout.setOnKeyListener(filterKeyListener);
            filterLayout.setOnClickListener(toolbarClickListener);
            filterLayout.setOnKeyListener(filterKeyListener);
            filterLayout.setOnFocusChangeListener(new FilterFocusListener(this, 2));
            rootView.setBackground(AppMain.getDefGradientBg(102));
            scrollView.post(new ScrollFocusRunnable(this, 0));
            leanVideoList.addOnChildViewHolderSelectedListener(videoScrollListener);

        }

        // This sits outside the inflate block, so a reused view also shows the current first
        // kind's name.
        currentNameView.setText(currentFirstKind.getUiName());
        // Any kind-list load still pending from an earlier onCreateView is cancelled before the
        // new one, which starts after a 150 ms delay on an io thread.
        if (kindListSubscription != null) {
            DisposableHelper.dispose(kindListSubscription);
            kindListSubscription = null;
        }
        final KindListLoader loadLogic = new KindListLoader(this);
        final Observable loadOb = Observable.create(loadLogic);
        final Observable observable = loadOb
                .delay(150L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a());

        final KindListConsumer handleLogic = new KindListConsumer(this);

        final Action onComplete = Functions.EMPTY_ACTION;
        final Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;

        final LambdaObserver cancelable = new LambdaObserver<>(handleLogic, onError, onComplete, Functions.emptyConsumer());
        observable.subscribe(cancelable);

        kindListSubscription = cancelable;

        Objects.toString(lastFocusedView);
        // Posting the focus request lets it run after the views attached above have been laid out.
        if (lastFocusedView != null) {
            lastFocusedView.post(new ScrollFocusRunnable(this, 1));
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clears the flag set in onPageLeave, so selection callbacks load data again once the page
        // is back in front.
        ignoreSelection = false;
    }

    @Override
    public final void onPageRelease() {
        EventBus.getInstance().unregister(this);
        if (kindListSubscription != null) {
            DisposableHelper.dispose(kindListSubscription);
            kindListSubscription = null;
        }
        if (firstKindSubscription != null) {
            DisposableHelper.dispose(firstKindSubscription);
            firstKindSubscription = null;
        }
        if (secondKindSubscription != null) {
            DisposableHelper.dispose(secondKindSubscription);
            secondKindSubscription = null;
        }
        disposeListLoad();
        disposeTitleLoad();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Set while the page is left; onResume() clears it again.
     */
    @Override
    public final void onPageLeave() {
        ignoreSelection = true;
    }

    /**
     * Called when the filter toolbar item is clicked. It puts the page into filter mode:
     * selectedSecondIndex is set to -1, the current second kind and its view get status 2, the
     * results strip is hidden and leanMenu is shown. Videos load at once if there is no second
     * kind or a filter option is already chosen. Otherwise pendingRefresh is set and nothing
     * loads.
     */
    public final void backToKindList() {
        selectedSecondIndex.set(-1);
        if (currentSecondKind != null) {
            currentSecondKind.setStatus(2);
        }
        if (lastKindView != null) {
            ViewHolderHelper.changeKindStatusForViewTag(lastKindView, 2);
            final KindPresenter.KindHolder holder = (KindPresenter.KindHolder) lastKindView.getTag();
            if (holder != null) {
                holder.updateStatus(2, kindPresenter);
            }
        }
        resultsRoot.setVisibility(View.GONE);
        leanMenu.setVisibility(View.VISIBLE);
        if (noSecondKind || selectedKinds.size() != 0) {
            loadVideos(true);
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Starts a movie load and cancels any earlier one first. With reset true the grid is emptied,
     * a title load starts and queryParams is rebuilt from the current kinds. With reset false the
     * caller has already advanced queryParams.page, and the new items are appended.
     */
    public final void loadVideos(boolean reset) {
        disposeListLoad();
        disposeTitleLoad();
        // The spinner follows the scroll position of scrollView. If it can scroll left, the grid
        // side is showing and spinView is used. If it can only scroll right, the kind side is
        // showing and classSpinView is used. If it can scroll neither way, no spinner is shown.
        if (scrollView.canScrollHorizontally(-1)) {
            if (spinView.getVisibility() != View.VISIBLE) {
                spinView.setVisibility(View.VISIBLE);
                spinView.startAnim();
            }
            if (classSpinView.getVisibility() == View.VISIBLE) {
                classSpinView.setVisibility(View.GONE);
            }
        } else if (scrollView.canScrollHorizontally(1)) {
            if (classSpinView.getVisibility() != View.VISIBLE) {
                classSpinView.setVisibility(View.VISIBLE);
                classSpinView.startAnim();
            }
            if (spinView.getVisibility() == View.VISIBLE) {
                spinView.setVisibility(View.GONE);
            }
        }
        if (reset) {
            // The grid adapter is detached here and attached again only in onNext, so stale items
            // are not shown while the new list loads.
            leanVideoList.setAdapter(null);
            disposeTitleLoad();
            resultsView.setText("");
            videoNumView.setText("");
            final KindTitleLoader loadLogic = new KindTitleLoader(this);
            final Observable loadOb = Observable.create(loadLogic);
            final Observable observable = loadOb
                    .subscribeOn(Schedulers.io())
                    .observeOn(o6.b_2.a());

            final KindTitleLoader handleLogic = new KindTitleLoader(this);

            final Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
            final Action onComplete = Functions.EMPTY_ACTION;

            final LambdaObserver cancelable = new LambdaObserver<>(handleLogic, onError, onComplete, Functions.emptyConsumer());
            observable.subscribe(cancelable);

            titleSubscription = cancelable;
        }


        // Nothing here calls subscribeOn, so this builder runs on the calling thread during
        // observable.subscribe below. queryParams is therefore complete before the call returns.
        final ObservableOnSubscribe<KeyBuilder> load = new ObservableOnSubscribe<KeyBuilder>() {
            @Override
            public final void subscribe(ObservableEmitter<KeyBuilder> emitter) {
                if (reset) {
                    // For a first kind whose name equals this literal, the field name is forced to
                    // vod_language and the value to the same literal, so the query filters on that
                    // field.
                    if (currentFirstKind.getName().equals("粤语")) {
                        currentFirstKind.setJsonFieldName("vod_language");
                        currentFirstKind.setJsonFieldValue("粤语");
                    }
                    initQueryParams();
                    // In filter mode, each chosen filter option adds its field and group
                    // parameters, unless the option is flagged isNoWithChild.
                    if (selectedSecondIndex.get() == -1) {
                        final int size = selectedKinds.size();
                        for (int i = 0; i < size; i++) {
                            final VodKind at = selectedKinds.get(i);
                            if (!at.isNoWithChild()) {
                                queryParams.put(at.getJsonFieldName(), at.getJsonFieldValue());
                                at.restoreGroupParamsToCfg(queryParams);
                            }
                        }
                    } else if (!TextUtils.isEmpty(currentSecondKind.getJsonFieldName()) && !TextUtils.isEmpty(currentSecondKind.getJsonFieldValue())) {
                        queryParams.put(currentSecondKind.getJsonFieldName(), currentSecondKind.getJsonFieldValue());
                        currentSecondKind.restoreGroupParamsToCfg(queryParams);
                    }
                    // A first kind flagged isNoWithChild adds its own field only when no
                    // type_class value was put above. A type_class chosen through a filter or
                    // second kind is then left alone.
                    if (currentFirstKind.isNoWithChild()) {
                        final List<String> typeClasses = queryParams.params.get("type_class");
                        if (!(typeClasses != null && typeClasses.size() > 0)) {
                            queryParams.put(currentFirstKind.getJsonFieldName(), currentFirstKind.getJsonFieldValue());
                        }
                    } else {
                        queryParams.put(currentFirstKind.getJsonFieldName(), currentFirstKind.getJsonFieldValue());
                    }
                    // The first kind's group parameters are applied last, after any second-kind or
                    // filter fields.
                    currentFirstKind.restoreGroupParamsToCfg(queryParams);
                }
                emitter.onNext(queryParams);
            }
        };

        final Observable source = Observable.create(load);
        final Observable observable = source
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object o) {
                        final KeyBuilder params = (KeyBuilder) o;
                        return MovieTagHelper.getInstance().scanMovies(AuthManager.getInstance(), MoviesFragment.this.getContext(), params);
                    }
                })
                .delay(100L, TimeUnit.MILLISECONDS)
                .observeOn(o6.b_2.a());
        final Consumer onNext = new Consumer() {
            @Override
            public final void accept(Object o) {
                final List<VodMovie> movies = (List<VodMovie>) o;
                // A reset replaces the whole list and attaches videoRow again. A page load appends
                // after the existing items, so earlier rows keep their positions.
                if (reset) {
                    videoAdapter.clear();
                    videoAdapter.addAll(0, movies);
                    leanVideoList.setAdapter(videoRow);
                } else {
                    videoAdapter.addAll(videoAdapter.size(), movies);
                }
                // pageCount is the number of loaded items divided by 5, rounded up. For example,
                // 33 loaded items give 6 with a remainder of 3, so pageCount becomes 7.
                final int loadedCount = queryParams.loadedCount;
                pageCount.set(loadedCount / 5);
                if (loadedCount % 5 != 0) {
                    pageCount.addAndGet(1);
                }
                hideLoadingSpinners(MoviesFragment.this);
                // This clears movieSubscription, so the DOWN paging check sees no load in flight.
                // Because the observer is disposed after the first emission, any later emission
                // from the same request is dropped.
                disposeListLoad();
            }
        };
        // On error the spinner is hidden, the page the paging caller advanced to is given back and
        // movieSubscription cleared, so paging can be retried by pressing DOWN again.
        final Consumer onErrorConsumer = new Consumer() {
            @Override
            public final void accept(Object o) {
                if (!reset) {
                    queryParams.page--;
                }
                hideLoadingSpinners(MoviesFragment.this);
                disposeListLoad();
            }
        };
        final Action onComplete = Functions.EMPTY_ACTION;

        final LambdaObserver cancelable = new LambdaObserver<>(onNext, onErrorConsumer, onComplete, Functions.emptyConsumer());
        observable.subscribe(cancelable);
        movieSubscription = cancelable;
    }

    /**
     * Brings queryParams back to a first-page request and sets the fixed page fields. pageSize
     * comes from an integer resource, so this needs an attached fragment.
     */
    public final void initQueryParams() {
        queryParams.reset();
        queryParams.pageCode = "1-1-33";
        queryParams.pageName = "MoviesPage";
        queryParams.paged = true;
        queryParams.requestMode = 3;
        queryParams.pageSize = getResources().getInteger(R.integer.video_item_count_in_page);
        queryParams.offset = 0;
    }

    /**
     * Builds a two-layer TransitionDrawable with cross-fading enabled, so the old background fades
     * out while the new one fades in over 300 ms.
     */
    public final void crossFadeBackground(Drawable from, Drawable to) {
        final TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{from, to});
        drawable.setCrossFadeEnabled(true);
        bgImage.setImageDrawable(drawable);
        drawable.startTransition(300);
        // Posted with the same 300 ms delay as the transition, so TransitionEndRunnable runs once
        // the fade has finished.
        bgImage.postDelayed(new TransitionEndRunnable(this, drawable, to, 3), 300L);
    }

    /**
     * Null-safe. Both the success and the error consumer of loadVideos call it, which marks the
     * movie load as finished.
     */
    public final void disposeListLoad(){
        if (movieSubscription != null) {
            DisposableHelper.dispose(movieSubscription);
            movieSubscription = null;
        }
    }
    /**
     * Cancels the pending title load held in titleSubscription and clears the field.
     */
    public final void disposeTitleLoad(){
        if (titleSubscription != null) {
            DisposableHelper.dispose(titleSubscription);
            titleSubscription = null;
        }
    }

    /**
     * Handles keys and clicks on the filter rows in leanMenu. Each row is a horizontal list of
     * VodKind options, and a click loads videos for the new combination.
     */
    public static final class LeanMenuListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public LeanMenuListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int i) {
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                // LEFT on the first option of a row moves focus to the filter toolbar item. UP
                // while the top row is selected moves it to the search item. In both cases
                // keyHandled is set on the presenter.
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (i == 0) {

                        fragment.filterLayout.requestFocus();
                        fragment.leanMenuPresenter.keyHandled = true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (fragment.leanMenu.getSelectedPosition() == 0) {
                        fragment.searchLayout.requestFocus();
                        fragment.leanMenuPresenter.keyHandled = true;
                    }
                }
            }
        }

        @Override
        public final void onItemSelected(View view, int i) {

        }

        @Override
        public final void onItemClick(View view, int i) {
            if (fragment == null) {
                return;
            }
            final int selectedPosition = fragment.leanMenu.getSelectedPosition();
            if (selectedPosition < 0) {
                return;
            }
            final androidx.leanback.widget.ArrayObjectAdapter adapter = (androidx.leanback.widget.ArrayObjectAdapter) fragment.leanMenuAdapter.get(selectedPosition);
            // SparseIntArray.get returns 0 for a row with no recorded choice, so the first option
            // of that row is treated as the old selection.
            final int selectedPos = fragment.selectedPositions.get(selectedPosition);
            final VodKind oldKind = (VodKind) adapter.get(selectedPos);
            oldKind.setStatus(2);
            oldKind.toString();
            final VodKind newData = (VodKind) view.getTag(R.id.vh_data);
            newData.setStatus(0);
            newData.toString();
            // The clicked item's parent is taken to be the row's RecyclerView. Both the old and
            // the new position are refreshed so their status change is drawn.
            final RecyclerView recyclerView = (RecyclerView) view.getParent();
            final RecyclerView.Adapter rowAdapter = recyclerView.getAdapter();
            if (rowAdapter != null) {
                rowAdapter.notifyItemChanged(selectedPos);
                rowAdapter.notifyItemChanged(i);
            }
            // setValueAt takes an index rather than a key. This relies on selectedKinds holding
            // one entry per row, stored in row order.
            fragment.selectedKinds.setValueAt(selectedPosition, newData);
            fragment.selectedPositions.put(selectedPosition, i);
            fragment.loadVideos(true);
        }

        @Override
        public final void onItemLongClick(View view, int i) {

        }
    }

    /**
     * Handles D-pad keys on the search and filter toolbar items. It acts only on ACTION_DOWN and
     * returns true only where it consumes the key.
     */
    public static final class FilterKeyListener implements View.OnKeyListener {
        public MoviesFragment owner;

        public FilterKeyListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (owner == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    final MoviesFragment fragment = owner;
                    // DOWN from search sets focusingVideos and posts a focus move to the filter
                    // item.
                    if (fragment.searchLayout == view) {
                        fragment.focusingVideos = true;
                        fragment.filterLayout.post(new FilterFocusRunnable(this, 0));
                    } else if (fragment.filterLayout == view) {
                        // A first kind with no area has no second list below the filter, so DOWN
                        // shakes the filter and consumes the key.
                        if (fragment.currentFirstKind.getArea().isEmpty()) {
                            fragment.edgeShaker.shakeVertical(fragment.filterLayout);
                            return true;
                        }
                        // Before focus goes to the second list, the current second kind and its
                        // view are set to status 2. The key then falls through to return false.
                        if (owner.currentSecondKind != null) {
                            owner.currentSecondKind.setStatus(2);
                        }
                        if (owner.lastKindView != null) {
                            ViewHolderHelper.changeKindStatusForViewTag(owner.lastKindView, 2);
                        }
                        owner.secondList.post(new FilterFocusRunnable(this, 1));
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    final MoviesFragment fragment = owner;
                    // UP from search consumes the key and shakes the item.
                    if (fragment.searchLayout == view) {
                        fragment.edgeShaker.shakeVertical(fragment.searchLayout);
                        return true;
                    }
                    if (fragment.filterLayout == view) {
                        // UP from filter shows a hint toast, posts focus to search and consumes
                        // the key.
                        Toast.makeText(fragment.getContext(), R.string.movies_page_enter_search_tip, Toast.LENGTH_SHORT).show();
                        owner.searchLayout.post(new FilterFocusRunnable(this, 2));
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Reacts to selection changes in the movie grid. It fades the page background to the selected
     * movie's image, or to the default gradient when there is no image, and updates the position
     * counter.
     */
    public static final class VideoScrollListener extends androidx.leanback.widget.OnChildViewHolderSelectedListener {
        public MoviesFragment fragment;

        public VideoScrollListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int sel, int subSel) {
            if (fragment == null) {
                return;
            }
            if (sel >= 0 && sel < fragment.videoAdapter.size()) {
                final Object item = fragment.videoAdapter.get(sel);
                if (item instanceof VodMovie) {
                    final VodMovie movie = (VodMovie) item;
                    final Context context = fragment.getContext();
                    if (context != null) {
                        Drawable oldDrawable = fragment.bgImage.getDrawable();
                        // A transparent ColorDrawable stands in when nothing is shown yet, so the
                        // transition always has a starting layer.
                        if (oldDrawable == null) {
                            oldDrawable = new ColorDrawable(0);
                        }
                        if (fragment.bgTarget != null) {
                            com.bumptech.glide.Glide.with(fragment).clear(fragment.bgTarget);
                            fragment.bgTarget = null;
                        }
                        fragment.bgImage.setVisibility(View.VISIBLE);
                        if (movie != null && !TextUtils.isEmpty(movie.getImg())) {
                            String imgUrl = movie.getImg();
                            // An image path that does not start with http gets the current VOD
                            // host in front of it. For example, /img/a.jpg becomes that host
                            // followed by /img/a.jpg.
                            if (!imgUrl.startsWith("http")) {
                                imgUrl = HostUtil.Ins().getCurVodHost() + imgUrl;
                            }
                            // The target receives the drawable that is showing now, presumably as
                            // the starting layer of a fade.
                            fragment.bgTarget = new KindGradientTarget(fragment, oldDrawable);
                            final com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context).asBitmap().load(imgUrl);
                            request.into(fragment.bgTarget);
                        } else {
                            if (fragment.defaultBg == null) {
                                fragment.defaultBg = AppMain.getDefGradientBg(102);
                            }
                            // newDrawable gives the transition its own instance, so the cached
                            // defaultBg is never placed inside a TransitionDrawable itself.
                            fragment.crossFadeBackground(oldDrawable, fragment.defaultBg.getConstantState().newDrawable());
                        }
                    }
                }
            }

            // sel counts from 0, so the counter shows it plus one. For example, sel 4 with a count
            // of 120 shows 5/120. This runs on every selection, whether or not the item was a
            // movie.
            fragment.videoNumView.setText((sel + 1) + "/" + fragment.queryParams.count);
        }
    }

    /**
     * Handles the first-kind column. RIGHT moves into the second list or the filter, UP on the top
     * item shakes it, and a selection loads that kind's second kinds and lists.
     */
    public static final class FirstKindListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public FirstKindListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int sel) {
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                // RIGHT shows leftMenu and scrolls scrollView fully right. Focus then goes to the
                // filter item when the kind has no area, and to the second list otherwise, in
                // which case the grid is also allowed to pass focus to its items.
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                    fragment.leftMenu.setVisibility(View.VISIBLE);
                    fragment.scrollView.fullScroll(View.FOCUS_RIGHT);
                    if (fragment.currentFirstKind.getArea().isEmpty()) {
                        fragment.filterLayout.requestFocus();
                    } else {
                        fragment.secondList.requestFocus();
                        fragment.leanVideoList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                    fragment.firstKindPresenter.keyHandled = true;
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                    break;
                }
                // UP on the first item shakes it and marks the key handled instead of
                // moving focus.
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (sel == 0) {
                        fragment.edgeShaker.shakeVertical(view);
                        fragment.firstKindPresenter.keyHandled = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemSelected(View view, int sel) {
            // Selection callbacks are ignored between onPageLeave and onResume(), so focus moves while
            // leaving the page do not start loads.
            if (fragment == null || fragment.ignoreSelection) {
                return;
            }
            if (view == null || fragment.selectedFirstIndex.get() != sel) {
                fragment.selectedFirstIndex.set(sel);
                fragment.currentFirstKind = (VodKind) fragment.firstKindAdapter.get(sel);
                fragment.currentNameView.setText(fragment.currentFirstKind.getUiName());
                if (view != null) {
                    fragment.currentSecondKind = null;
                    fragment.noSecondKind = true;
                }
                // Two loads start for the new kind: loadSecondKinds for the second-kind and filter
                // data, and KindListSubscriber on io with its result going to KindLoadConsumer.
                // Each one replaces any earlier load of the same kind.
                loadSecondKinds(fragment);
                if (fragment.firstKindSubscription != null) {
                    DisposableHelper.dispose(fragment.firstKindSubscription);
                    fragment.firstKindSubscription = null;
                }
                final KindListSubscriber subscriber = new KindListSubscriber(fragment);
                final Observable loadOb = Observable.create(subscriber);
                final Observable observable = loadOb
                        .subscribeOn(Schedulers.io())
                        .observeOn(o6.b_2.a());

                final KindLoadConsumer handleLogic = new KindLoadConsumer(fragment);

                final Action onComplete = Functions.EMPTY_ACTION;
                final Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;

                final LambdaObserver cancelable = new LambdaObserver<>(handleLogic, onError, onComplete, Functions.emptyConsumer());
                observable.subscribe(cancelable);
                fragment.firstKindSubscription = cancelable;
            }
        }

        @Override
        public final void onItemClick(View view, int i) {

        }

        @Override
        public final void onItemLongClick(View view, int i) {

        }
    }

    /**
     * Handles the second-kind list. Keys move focus into the grid, up to the filter or back to the
     * first-kind column. A selection loads videos for that kind.
     */
    public static final class SecondKindListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public SecondKindListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int i) {
            if (fragment == null) {
                return;
            }
            // Recorded on every key, so the other listeners can reset the status of whichever
            // second-kind view was last active.
            fragment.lastKindView = view;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Focus enters the grid only when it holds items. With an empty grid the key
                    // is not marked handled.
                    fragment.scrollView.setIgoreKeyEvent(true);
                    if (fragment.videoAdapter.size() > 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        fragment.leanVideoList.requestFocus();
                        fragment.kindPresenter.keyHandled = true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // UP on the first second kind resets its status in the view tag and in the
                    // holder, then moves focus to the filter item.
                    if (i == 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                        final KindPresenter.KindHolder holder = (KindPresenter.KindHolder) view.getTag();
                        if (holder != null) {
                            holder.updateStatus(2, fragment.kindPresenter);
                        }
                        fragment.filterLayout.requestFocus();
                        fragment.kindPresenter.keyHandled = true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // LEFT returns to the first-kind column. scrollView takes keys again, leftMenu
                    // is hidden and firstList scrolls to the selected first kind before a posted
                    // SwitchRunnable runs.
                    fragment.scrollView.setIgoreKeyEvent(false);
                    ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                    fragment.leftMenu.setVisibility(View.GONE);
                    fragment.firstList.scrollToPosition(fragment.selectedFirstIndex.get());
                    fragment.firstList.post(new SwitchRunnable(this, 20));
                    fragment.kindPresenter.keyHandled = false;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemSelected(View view, int sel) {
            if (fragment == null || fragment.ignoreSelection) {
                return;
            }
            // Since selectedSecondIndex becomes non-negative here, loadVideos builds the query
            // from currentSecondKind instead of the filter rows. The results strip and leanMenu
            // are hidden while the grid reloads.
            if (view == null || fragment.selectedSecondIndex.get() != sel) {
                fragment.selectedSecondIndex.set(sel);
                fragment.currentSecondKind = (VodKind) fragment.secondKindAdapter.get(sel);
                fragment.lastKindView = view;
                fragment.resultsRoot.setVisibility(View.GONE);
                fragment.leanMenu.setVisibility(View.GONE);
                fragment.loadVideos(true);
            }
        }

        @Override
        public final void onItemClick(View view, int i) {
            // A click on the item that is already selected does nothing, because its index has not
            // changed.
            onItemSelected(view, i);
        }

        @Override
        public final void onItemLongClick(View view, int i) {

        }
    }

    public static final class ToolbarClickListener implements View.OnClickListener {
        public MoviesFragment owner;

        public ToolbarClickListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            if (owner == null) {
                return;
            }
            final int viewId = view.getId();
            owner.lastFocusedView = view;
            if (R.id.movies_page_layout_search == viewId) {
                PlaybackLauncher.startSearch(view.getContext());
            } else if (R.id.movies_page_layout_filter == viewId) {
                owner.backToKindList();
            }
        }
    }

    /**
     * Handles keys and clicks in the five-column movie grid. It moves focus out at the edges,
     * shows or hides the results strip, pages in more movies and opens the details page.
     */
    public static final class VideoItemListener implements OnAdapterItemListener {
        public MoviesFragment fragment;

        public VideoItemListener(MoviesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int position) {
            // For example, position 12 is row 2, column 2.
            final int row = position / 5;
            final int col = position % 5;
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Positions 4, 9, 14 and so on are the last column; RIGHT there shakes the
                    // item sideways.
                    if ((position + 1) % 5 == 0) {
                        fragment.edgeShaker.shakeHorizontal(view);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // LEFT from the first column leaves the grid. In filter mode, or when the
                    // first kind has no area, focus goes to the filter item. Otherwise the last
                    // second-kind view gets status 2 and a posted SwitchRunnable moves focus.
                    if (col == 0) {
                        fragment.selectedSecondIndex.get();
                        fragment.scrollView.setIgoreKeyEvent(true);
                        fragment.videoSelectPresenter.leaveFocus = true;
                        if (fragment.selectedSecondIndex.get() == -1) {
                            fragment.focusingVideos = true;
                            fragment.filterLayout.requestFocus();
                        } else if (fragment.currentFirstKind.getArea().isEmpty()) {
                            fragment.filterLayout.requestFocus();
                        } else if (fragment.lastKindView != null) {
                            final VodKind lastKind = (VodKind) fragment.lastKindView.getTag(R.id.vh_data);
                            if (lastKind != null) {
                                lastKind.setStatus(2);
                            }
                            view.post(new SwitchRunnable(this, 21));
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // UP from the top row, positions 0 to 4, leaves the grid. In filter mode focus
                    // goes to the last leanMenu row, but only if its view holder is currently
                    // bound, because findViewHolderForAdapterPosition returns null otherwise. In
                    // second-kind mode focus goes to the filter item.
                    if (position < 5) {
                        fragment.videoSelectPresenter.leaveFocus = true;
                        if (fragment.selectedSecondIndex.get() == -1) {
                            final int itemCnt = fragment.leanMenu.getLayoutManager().getItemCount();
                            if (itemCnt > 0) {
                                final androidx.leanback.widget.ItemBridgeAdapter.ViewHolder holder = (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) fragment.leanMenu.findViewHolderForAdapterPosition(itemCnt - 1);
                                if (holder != null) {
                                    final LeanMenuItemPresenter.ItemHolder viewHolder = (LeanMenuItemPresenter.ItemHolder) holder.getViewHolder();
                                    viewHolder.contentView.post(new LeanMenuFocusRunnable(viewHolder, 1));
                                }
                            }
                        } else {
                            fragment.filterLayout.requestFocus();
                        }
                    }
                    // On rows 0 and 1 the results strip is hidden, and in filter mode leanMenu is
                    // shown again.
                    if (row <= 1) {
                        fragment.resultsRoot.setVisibility(View.GONE);
                        if (fragment.selectedSecondIndex.get() == -1) {
                            fragment.leanMenu.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Positions 0 to 5 only swap leanMenu for the results strip and never page.
                    // Paging starts with DOWN from position 6 onward.
                    if (position <= 5) {
                        fragment.leanMenu.setVisibility(View.GONE);
                        fragment.resultsRoot.setVisibility(View.VISIBLE);
                        break;
                    }
                    final LambdaObserver pageLoad = fragment.movieSubscription;
                    // A page load counts as in flight while movieSubscription is set and its isDisposed()
                    // check is false. Both the success and error consumers clear the field through
                    // disposeListLoad, so at most one paging request is started from here at a
                    // time.
                    final boolean loading = pageLoad != null && !pageLoad.isDisposed() ? true : false;
                    if (!loading) {
                        final int curPage = fragment.queryParams.page;
                        Objects.toString(fragment.pageCount);
                        // The next page is requested when the focused row is at most one row
                        // before the end of the loaded rows. For example, with pageCount 7, DOWN
                        // on row 6 gives 7 - 6 = 1 and loads, while row 5 gives 2 and does not.
                        final boolean shouldRequestMore = fragment.pageCount.get() - row <= 1;
                        if (shouldRequestMore) {
                            final int newPage = curPage + 1;
                            // Past queryParams.pageCount nothing is loaded; the item shakes and
                            // queryParams.page stays unchanged, so the next DOWN tries the same
                            // page again.
                            if (newPage > fragment.queryParams.pageCount) {
                                fragment.edgeShaker.shakeVertical(view);
                                break;
                            }
                            fragment.queryParams.page = newPage;
                            fragment.loadVideos(false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemSelected(View view, int i) {

        }

        @Override
        public final void onItemClick(View view, int i) {
            if (fragment == null) {
                return;
            }
            final VodMovie videoInfo = (VodMovie) fragment.videoAdapter.get(i);
            final int index = fragment.selectedFirstIndex.get();
            if (index >= 0 && index < fragment.firstKindAdapter.size()) {
                videoInfo.addReMark(((VodKind) fragment.firstKindAdapter.get(index)).getName());
            }
            final BaseActivity activity = (BaseActivity) fragment.getActivity();
            activity.changeFragmentAnim(new MovieDetailsFragment(videoInfo));
            fragment.lastFocusedView = fragment.leanVideoList;
        }

        @Override
        public final void onItemLongClick(View view, int i) {

        }
    }
}
