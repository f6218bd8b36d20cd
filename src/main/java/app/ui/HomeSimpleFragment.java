/*
 * Builds and drives a TV home screen: a banner pager of recommended movies, a grid of shortcut and
 * category tiles, and a status strip with network icon, clock, version and MAC text. onCreateView
 * inflates the layout once, wires tiles from KindHelper's parent kinds, and on each call restarts
 * the MAC observable, focus request and banner load. loadBanner fills the pager from a local
 * database query; each selected page triggers updateBackground, which derives a Palette gradient
 * from the page's image and cross-fades the root background to it. A main-thread handler reposts
 * autoScrollTask every 5 seconds between onResume and onPause. Two broadcast receivers and two Rx
 * observers are registered in onStart and onCreateView or loadKinds, then released in onPageStop
 * and onPageDestroy.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import app.adapter.BannerAdapter;
import base.BaseFragment;
import app.common.TransitionEndRunnable;
import app.data.HomeDataHelper;
import app.focus.FocusHelper;
import app.vod.key.KeyBuilder;
import io.reactivex.Observable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HomeSimpleFragment extends BaseFragment {
    /**
     * Number of category tiles in the second row; the kinds list needs at least _COUNT + 1 entries
     * because index 0 goes to the movie tile and indices 1 to 10 go to itemViews.
     */
    private static final int _COUNT = 10;
    /**
     * The SDK level the app runs on.
     */
    public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Created in onCreate, registered in onStart, unregistered in onPageStop; its homePage back
     * reference is cleared in onPageDestroy so late broadcasts do nothing.
     */
    public StatusReceiver statusReceiver;

    public ImageView ethView;
    public ImageView headView;
    public TextView timeView;
    public TextView versionView;
    public TextView macView;
    public LinearLayout infoLayout;

    public View bannerRoot;
    public ViewPager2 bannerPager;
    public TextView indicatorView;
    public BannerAdapter bannerAdapter;

    public View liveItem;
    public View movieItem;
    public View playbackItem;
    public View favItem;
    public View searchItem;
    /**
     * Filled in onCreateView from item_2_1 through item_2_10, in that order, so itemViews[i]
     * matches kinds.get(i + 1).
     */
    public View[] itemViews = new View[_COUNT];

    /**
     * Bound to the main looper so autoScrollTask runs on the UI thread, where ViewPager2 may be
     * changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Advances the banner one page with wraparound and reposts itself, so one post keeps a
     * 5-second chain going until removeCallbacks; e.g. count 5, current 4 gives next (4 + 1) % 5 =
     * 0. With fewer than two items it returns without reposting, ending the chain.
     */
    public final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (bannerAdapter == null || bannerPager == null) return;
            int count = bannerAdapter.getItemCount();
            if (count <= 1) return;
            int current = bannerPager.getCurrentItem();
            int next = (current + 1) % count;
            bannerPager.setCurrentItem(next, true);
            handler.postDelayed(this, 5000L);
        }
    };

    public CacheUpdateReceiver cacheReceiver;
    /**
     * True between registering cacheReceiver in onStart and unregisterNetworkReceiver, so repeated
     * onStart calls register it only once.
     */
    public boolean receiverRegistered;

    /**
     * When set, it gets the initial focus request after view creation; otherwise liveItem does.
     */
    public View anchorView;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusReceiver = new StatusReceiver(this);
    }

    @Override
    public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        //缓存，不再刷新界面
        if (bannerAdapter == null || bannerAdapter.getItemCount() <= 0)
            loadKinds();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_simple_page_layout, container, false);
            ethView = rootView.findViewById(R.id.eth);
            headView = rootView.findViewById(R.id.head);
            timeView = rootView.findViewById(R.id.time);
            versionView = rootView.findViewById(R.id.version);
            macView = rootView.findViewById(R.id.mac);
            infoLayout = rootView.findViewById(R.id.info);

            bannerPager = rootView.findViewById(R.id.banner);
            bannerAdapter = new BannerAdapter();
            bannerPager.setAdapter(bannerAdapter);
            // Keeps one neighbouring page bound on each side so the next banner page is ready when
            // the pager scrolls to it.
            bannerPager.setOffscreenPageLimit(1);
            indicatorView = rootView.findViewById(R.id.banner_indicator);
            // Fires for user swipes and for autoScrollTask alike, keeping the "n/total" indicator
            // and the page background in step with the shown movie.
            bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    //切换Banner
                    updateIndicator(position);
                    VodMovie item = null;
                    if (bannerAdapter != null) {
                        item = bannerAdapter.getItem(position);
                    }
                    //更新背景
                    updateBackground(item);
                }
            });

            bannerRoot = rootView.findViewById(R.id.banner_root);
            // Clips the banner's children to the view's outline so pager content cannot draw
            // outside the background shape.
            bannerRoot.setClipToOutline(true);
            // Tab listeners get the numbers 0 to 5 across banner, info, live, playback, favourites
            // and search; kind tiles get 5 to 10 and then 0 to 4 in tile order.
            bannerRoot.setOnClickListener(new TabClickListener(this, 0));

            liveItem = rootView.findViewById(R.id.item_1_1);
            movieItem = rootView.findViewById(R.id.item_1_2);
            playbackItem = rootView.findViewById(R.id.item_1_3);
            favItem = rootView.findViewById(R.id.item_1_4);
            searchItem = rootView.findViewById(R.id.item_1_5);
            itemViews[0] = rootView.findViewById(R.id.item_2_1);
            itemViews[1] = rootView.findViewById(R.id.item_2_2);
            itemViews[2] = rootView.findViewById(R.id.item_2_3);
            itemViews[3] = rootView.findViewById(R.id.item_2_4);
            itemViews[4] = rootView.findViewById(R.id.item_2_5);
            itemViews[5] = rootView.findViewById(R.id.item_2_6);
            itemViews[6] = rootView.findViewById(R.id.item_2_7);
            itemViews[7] = rootView.findViewById(R.id.item_2_8);
            itemViews[8] = rootView.findViewById(R.id.item_2_9);
            itemViews[9] = rootView.findViewById(R.id.item_2_10);

            // All tiles share FocusHelper's listener, including tiles left unconfigured when the
            // kinds list is too short.
            bindFocus(liveItem);
            bindFocus(movieItem);
            bindFocus(favItem);
            bindFocus(playbackItem);
            bindFocus(searchItem);
            bindFocus(bannerRoot);

            for (View item : itemViews)
                bindFocus(item);

            infoLayout.setOnClickListener(new TabClickListener(this, 1));

            List<VodKind> kinds = KindHelper.Ins().getPKinds();
            // Needs at least 11 kinds: e.g. with 11, kinds.get(0) fills the movie tile and
            // kinds.get(1) to kinds.get(10) fill the ten grid tiles; with 10 or fewer the whole
            // block is skipped and the tiles keep their layout defaults and get no click listener.
            if (null != kinds && !kinds.isEmpty() && kinds.size() >= _COUNT + 1/* 第一个电影排除了 */) {
                //直播
                liveItem.setBackgroundResource(R.drawable.concise_14_background);
                ((ImageView) liveItem.findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_live);
                ((TextView) liveItem.findViewById(R.id.name)).setText(R.string.home_class_ui_live);
                liveItem.setOnClickListener(new TabClickListener(this, 2));

                //电影
                VodKind movieKind = kinds.get(0);
                movieItem.setBackgroundResource(R.drawable.concise_15_background);
                ((ImageView) movieItem.findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_movie);
                ((TextView) movieItem.findViewById(R.id.name)).setText(movieKind.getUiName());
                movieItem.setOnClickListener(new KindClickListener(this, movieKind, 5));

                //点播、收藏
                playbackItem.setBackgroundResource(R.drawable.concise_16_background);
                ((ImageView) playbackItem.findViewById(R.id.img))
                        .setImageResource(R.drawable.home_sp_kind_playback);
                ((TextView) playbackItem.findViewById(R.id.name))
                        .setText(R.string.home_class_ui_playback);
                playbackItem.setOnClickListener(new TabClickListener(this, 3));

                favItem.setBackgroundResource(R.drawable.concise_17_background);
                ((ImageView) favItem.findViewById(R.id.img))
                        .setImageResource(R.drawable.ic_fav);
                ((TextView) favItem.findViewById(R.id.name))
                        .setText(R.string.fav_his);
                favItem.setOnClickListener(new TabClickListener(this, 4));

                searchItem.setBackgroundResource(R.drawable.concise_18_background);
                ((ImageView) searchItem.findViewById(R.id.img)).setImageResource(R.drawable.ic_search);
                ((TextView) searchItem.findViewById(R.id.name)).setText(R.string.search);
                searchItem.setOnClickListener(new TabClickListener(this, 5));

                //剧集
                VodKind kind = kinds.get(1);
                ((ImageView) itemViews[0].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_darma);
                ((TextView) itemViews[0].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[0].setOnClickListener(new KindClickListener(this, kind, 6));

                kind = kinds.get(2);
                ((ImageView) itemViews[1].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_cantonese);
                ((TextView) itemViews[1].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[1].setOnClickListener(new KindClickListener(this, kind, 7));

                kind = kinds.get(3);
                ((ImageView) itemViews[2].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_variety);
                ((TextView) itemViews[2].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[2].setOnClickListener(new KindClickListener(this, kind, 8));

                kind = kinds.get(4);
                ((ImageView) itemViews[3].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_netflix);
                ((TextView) itemViews[3].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[3].setOnClickListener(new KindClickListener(this, kind, 9));

                kind = kinds.get(5);
                ((ImageView) itemViews[4].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_dolby);
                ((TextView) itemViews[4].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[4].setOnClickListener(new KindClickListener(this, kind, 10));

                kind = kinds.get(6);
                ((ImageView) itemViews[5].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_disney);
                ((TextView) itemViews[5].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[5].setOnClickListener(new KindClickListener(this, kind, 0));

                kind = kinds.get(7);
                ((ImageView) itemViews[6].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_animation);
                ((TextView) itemViews[6].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[6].setOnClickListener(new KindClickListener(this, kind, 1));

                kind = kinds.get(8);
                ((ImageView) itemViews[7].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_children);
                ((TextView) itemViews[7].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[7].setOnClickListener(new KindClickListener(this, kind, 2));

                kind = kinds.get(9);
                ((ImageView) itemViews[8].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_documentary);
                ((TextView) itemViews[8].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[8].setOnClickListener(new KindClickListener(this, kind, 3));

                kind = kinds.get(10);
                ((ImageView) itemViews[9].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_bdx);
                ((TextView) itemViews[9].findViewById(R.id.name)).setText(kind.getUiName());
                itemViews[9].setOnClickListener(new KindClickListener(this, kind, 4));
            }
            // Starts with the default gradient so the root has a background before any banner
            // image has loaded.
            updateBackground(null);
            versionView.setText(getString(R.string.home_simple_page_version_fmt, Utils.getVerName(getContext())));
        }
        // onCreateView can run again with the retained rootView, so the previous macDisposable is
        // handed off and the field cleared before a new observer is assigned.
        if (null != macDisposable) {
            DisposableHelper.dispose(macDisposable);
            macDisposable = null;
        }
        // The source runs on the computation scheduler and results are delivered on the scheduler
        // from o6.b_2.a(); both ends are MacTextSubscriber instances told apart by their second
        // argument.
        Observable macObservable = Observable.create(new MacTextSubscriber(this, 1))
                .subscribeOn(Schedulers.computation())
                .observeOn(o6.b_2.a());
        // With Functions.ON_ERROR_MISSING, an error from the source is not handled here and goes
        // to RxJava's global error handler as OnErrorNotImplementedException.
        LambdaObserver macObserver = new LambdaObserver<>(
                new MacTextSubscriber(this, 2),
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION, Functions.emptyConsumer());
        macObservable.subscribe(macObserver);
        // The observer doubles as the Disposable, so storing it lets the next onCreateView or
        // onPageDestroy cancel the subscription.
        macDisposable = macObserver;
        Glide.with(getContext())
                .load(R.mipmap.icon_round)
                .override(headView.getWidth() * 2)
                .into(headView);

        // Posted so the focus request runs after the view is attached and laid out.
        if (null != anchorView) anchorView.post(new FocusRequestRunnable(this, 0));
        else liveItem.post(new FocusRequestRunnable(this, 1));
        // Runs on every onCreateView, so the banner is rebuilt from the database even when
        // rootView is reused.
        loadBanner();
        return rootView;
    }

    @Override
    public final void onStart() {
        // Every registration step is wrapped so that a failure (for example a missing context)
        // leaves the fragment running without status updates.
        super.onStart();
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            statusReceiver.homePage.getContext().registerReceiver(statusReceiver, filter);
        } catch (Exception ignored) {
        }
        try {
            // Sets the clock at once, since ACTION_TIME_TICK arrives only at the next minute
            // boundary.
            statusReceiver.homePage.timeView.setText(statusReceiver.timeFormat.format(new Date()));
        } catch (Exception ignored) {
        }
        Context context = getContext();
        // cacheReceiver is made lazily and reused; receiverRegistered stops a second registration
        // of the same instance.
        if (!receiverRegistered && null != context) {
            if (null == cacheReceiver) {
                cacheReceiver = new CacheUpdateReceiver(this);
            }
            IntentFilter intentFilter = new IntentFilter("action.op.home.cache.updated");
            context.registerReceiver(cacheReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming restarts the 5-second banner chain; onPause removes it so no page change
        // happens while the fragment is not in front.
        startAutoScroll();
    }

    @Override
    public final void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    @Override
    public final void onPageStop() {
        try {
            statusReceiver.homePage.getContext().unregisterReceiver(statusReceiver);
        } catch (Exception ignored) {
        }
        stopAutoScroll();
        unregisterNetworkReceiver();
    }

    @Override
    public final void onPageDestroy() {
        if (null != statusReceiver) {
            statusReceiver.homePage = null;
            statusReceiver = null;
        }
        stopAutoScroll();
        unregisterNetworkReceiver();
        if (null != movieDisposable) {
            DisposableHelper.dispose(movieDisposable);
            movieDisposable = null;
        }
        if (null != macDisposable) {
            DisposableHelper.dispose(macDisposable);
            macDisposable = null;
        }

        if (bannerTarget != null) {
            Glide.with(this).clear(bannerTarget);
            bannerTarget = null;
        }
    }

    /**
     * 网络和时间刷新广播
     */
    public static final class StatusReceiver extends BroadcastReceiver {
        /**
         * 24-hour clock text such as "09:05"; reused for every tick instead of being rebuilt each
         * minute.
         */
        public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        public HomeSimpleFragment homePage;

        public StatusReceiver(HomeSimpleFragment homePage) {
            this.homePage = homePage;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Becomes null after onPageDestroy, so broadcasts that arrive after that point are
            // dropped.
            if (null == homePage) return;
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info != null) {
                    // Any active network that is not Wi-Fi shows the eth_connect icon.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        homePage.ethView.setVisibility(View.VISIBLE);
                        homePage.ethView.setBackgroundResource(homePage.getWifiIconRes());
                    } else {
                        homePage.ethView.setVisibility(View.VISIBLE);
                        homePage.ethView.setBackgroundResource(R.drawable.eth_connect);
                    }
                } else {
                    // No active network hides the icon but keeps its space in the layout.
                    homePage.ethView.setVisibility(View.INVISIBLE);
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                // An RSSI broadcast makes the icon visible again even if the last connectivity
                // broadcast hid it.
                if (!homePage.ethView.isShown()) {
                    homePage.ethView.setVisibility(View.VISIBLE);
                }
                homePage.ethView.setBackgroundResource(homePage.getWifiIconRes());
            } else if (Intent.ACTION_TIME_TICK.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                try {
                    homePage.timeView.setText(timeFormat.format(new Date()));
                } catch (Exception ignored) {
                }
            }
        }
    }

    //<editor-fold desc="网络状态显示">
    public final int getWifiIconRes() {
        // Four signal icons from weakest to strongest; the level returned by
        // Utils.getWifiSingleLevel for 4 levels is used directly as the array index, so it must
        // fall in 0 to 3.
        final int[] wifiIcons = {
                R.drawable.wifi0,
                R.drawable.wifi1,
                R.drawable.wifi2,
                R.drawable.wifi3
        };
        return wifiIcons[Utils.getWifiSingleLevel(getContext(), wifiIcons.length)];
    }
    //</editor-fold>

    public LambdaObserver movieDisposable;
    /**
     * Same pattern as movieDisposable: the observer held so the MAC subscription can be disposed.
     */
    public LambdaObserver macDisposable;

    /**
     * 推荐位
     */
    public final void loadBanner() {
        Context context = getContext();
        if (null == context) {
            return;
        }
        // Stops the scroll chain first so a pending step does not run while the adapter items are
        // being replaced.
        stopAutoScroll();
        List<VodMovie> list = new ArrayList<>();
        KeyBuilder params = new KeyBuilder();
        params.pageCode = "1-1-33";
        // The page name is the plain class name, "HomeDataHelper".
        params.pageName = HomeDataHelper.class.getSimpleName();
        params.cacheable = true;
        params.sort = getString(R.string.topic_ser_recommend);
        params.kindName = getString(R.string.kind_val_dy);
        // KeyBuilder turns the page code, page name, recommended sort and film kind set above into
        // the SQL string passed to VodTagDBMgr.
        String sql = params.toSql();

        List<VodMovie> previews = VodTagDBMgr.Ins().queryMovies(sql);
        if (previews != null && !previews.isEmpty()) {
            // Removes duplicates by vod id and skips null rows; e.g. ids A, A, B, C, D, E, F give
            // A, B, C, D, E and stop at the cap of five.
            final Set<Object> uniqueIds = new HashSet<>();
            for (int i = 0; i < previews.size(); i++) {
                if (list.size() >= 5) break;
                VodMovie item = previews.get(i);
                if (item != null && uniqueIds.add(item.getVodId())) {
                    list.add(item);
                }
            }
        }
        if (bannerAdapter != null) {
            bannerAdapter.items.clear();
            bannerAdapter.items.addAll(list);
            bannerAdapter.notifyDataSetChanged();
        }
        if (null != bannerPager) {
            // An empty list shows the default background on the pager; otherwise the pager's own
            // background is removed and it jumps to the first page without animation.
            if (list.isEmpty()) {
                bannerPager.setBackgroundResource(R.drawable.vod_background_default);
            } else {
                bannerPager.setBackground(null);
                bannerPager.setCurrentItem(0, false);
            }
            // After the jump to page 0 with, say, three items, this shows "1/3".
            updateIndicator(bannerPager.getCurrentItem());
        } else if (indicatorView != null) {
            // Without a pager the indicator would never be updated, so it is hidden.
            indicatorView.setVisibility(View.GONE);
        }
        if (!list.isEmpty()) {
            // Uses the pager's current page and falls back to the first list item when the adapter
            // returns no movie for that index.
            int index = bannerPager != null ? bannerPager.getCurrentItem() : 0;
            VodMovie movie = bannerAdapter != null ? bannerAdapter.getItem(index) : null;
            if (null == movie)
                movie = list.get(0);
            updateBackground(movie);
        } else updateBackground(null);
        // startAutoScroll itself checks for at least two items, so a single-item banner stays
        // still.
        if (!list.isEmpty()) startAutoScroll();
    }

    /**
     * Replaces any earlier subscription with a new one to HomeDataHelper's load, delivered on the
     * o6.b_2.a() scheduler; errors go to ErrorIgnorer rather than the global handler.
     */
    public final void loadKinds() {
        Context context = getContext();
        if (null == context) {
            return;
        }
        if (null != movieDisposable) {
            DisposableHelper.dispose(movieDisposable);
            movieDisposable = null;
        }
        Observable movieObservable = HomeDataHelper.getInstance().load(context)
                .observeOn(o6.b_2.a());
        LambdaObserver movieObserver = new LambdaObserver<>(
                new MacTextSubscriber(this, 0), new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        movieObservable.subscribe(movieObserver);
        movieDisposable = movieObserver;
    }

    /**
     * Converts the 0-based pager position to 1-based text, e.g. position 2 of 5 shows "3/5"; an
     * empty adapter hides the indicator.
     */
    public final void updateIndicator(int position) {
        if (indicatorView == null || bannerAdapter == null) return;
        int count = bannerAdapter.getItemCount();
        if (count > 0) {
            indicatorView.setText(String.format(Locale.getDefault(),
                    "%d/%d", position + 1, count));
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
    }

    //<editor-fold desc="Banner">
    public GradientDrawable defaultGradient;
    /**
     * The Glide request still in flight for the banner background; cleared before a new request
     * and in onPageDestroy.
     */
    public CustomTarget bannerTarget;

    /**
     * Cross-fades the root background from whatever it shows now (or transparent) to either a
     * Palette gradient from the movie's background image or the default gradient when there is no
     * movie or image.
     */
    public final void updateBackground(VodMovie movie) {
        Context context = getContext();
        if (null == context) return;
        if (null == rootView) return;
        Drawable currentDrawable = rootView.getBackground();
        if (null == currentDrawable) {
            currentDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        // Cancels the previous image request so a slow load for an earlier page cannot replace the
        // background of the page now shown.
        if (bannerTarget != null) {
            Glide.with(this).clear(bannerTarget);
            bannerTarget = null;
        }
        if (null != movie && !TextUtils.isEmpty(movie.getBgImg())) {
            String bgUrl = movie.getBgImg();
            // Relative image paths are resolved against the current VOD host from HostUtil; paths
            // beginning with "http" are used as given.
            if (!bgUrl.startsWith("http")) {
                bgUrl = HostUtil.Ins().getCurVodHost() + bgUrl;
            }
            final Drawable oldDrawable = currentDrawable;
            bannerTarget = new CustomTarget() {

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Bitmap resBitmap = (Bitmap) resource;
                    // The callback can arrive after the view is gone, so it returns without
                    // touching anything in that case.
                    if (getContext() == null || rootView == null) return;
                    Palette palette = new Palette.
                            Builder(resBitmap).generate();
                    int color = palette.getDominantColor(Color.BLACK);
                    int vibrantColor = palette.getVibrantColor(color);
                    int mutedColor = palette.getMutedColor(color);
                    // Palette returns the fallback when a swatch is missing, so an equal colour
                    // means no distinct swatch: vibrant is then blended 30% towards white and
                    // muted 20% towards black to keep three different stops.
                    if (color == vibrantColor) {
                        vibrantColor = ColorUtils.blendARGB(color, 0xFFFFFFFF, 0.3f);
                    }
                    if (color == mutedColor) {
                        mutedColor = ColorUtils.blendARGB(color, 0xFF000000, 0.2f);
                    }
                    // Alpha 102 of 255 is about 40% opacity, keeping the gradient translucent.
                    int startColor = ColorUtils.setAlphaComponent(vibrantColor, 102);
                    int centerColor = ColorUtils.setAlphaComponent(color, 102);
                    int endColor = ColorUtils.setAlphaComponent(mutedColor, 102);
                    int[] colors = new int[]{startColor, centerColor, endColor};
                    // AppMain.getRandomOrientation() picks the gradient direction, so the same
                    // image can produce a different direction on each load.
                    GradientDrawable gd = new GradientDrawable(AppMain.getRandomOrientation(), colors);

                    crossFadeBackground(oldDrawable, gd);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            Glide.with(context)
                    .asBitmap()
                    .load(bgUrl)
                    .into(bannerTarget);
        } else {
            if (null == defaultGradient) {
                defaultGradient = AppMain.getDefGradientBg(102);
            }
            // A new Drawable is created from the cached gradient's constant state, so each fade
            // gets its own instance instead of reusing defaultGradient itself.
            crossFadeBackground(currentDrawable, defaultGradient.getConstantState().newDrawable());
        }
    }

    /**
     * Puts a two-layer TransitionDrawable on the root and fades over 300 ms; if a new update
     * arrives inside that window, the current background passed as from is itself the unfinished
     * TransitionDrawable.
     */
    public final void crossFadeBackground(Drawable from, Drawable to) {
        if (rootView == null) return;
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{from, to});
        td.setCrossFadeEnabled(true);
        rootView.setBackground(td);
        td.startTransition(300);
        // After the 300 ms fade, TransitionEndRunnable receives the transition and its target
        // drawable with mode 2.
        rootView.postDelayed(new TransitionEndRunnable(this, td, to, 2), 300L);
    }

    public final void startAutoScroll() {
        // Removing first means repeated calls (onResume, loadBanner) never leave two chains
        // posting at once.
        handler.removeCallbacks(autoScrollTask);
        if (null != bannerAdapter && bannerAdapter.getItemCount() > 1) {
            handler.postDelayed(autoScrollTask, 5000L);
        }
    }

    public final void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }
    //</editor-fold>

    public final void unregisterNetworkReceiver() {
        // Unregisters cacheReceiver only while receiverRegistered is set, and clears the flag even
        // when unregistering throws, so the next onStart registers it again.
        Context context = getContext();
        if (receiverRegistered && null != context) {
            try {
                context.unregisterReceiver(cacheReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    public final void bindFocus(View v) {
        // Every tile shares the single FocusHelper.FOCUS_LISTENER instance rather than getting its
        // own.
        v.setOnFocusChangeListener(FocusHelper.FOCUS_LISTENER);
    }


}
