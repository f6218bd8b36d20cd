/*
 * Full-screen live player activity. onCreate inflates the views, wires the channel list, group
 * popup and selection listener, and starts ChannelSource on an IO thread; its list reaches
 * ChannelLoadCallback, which hands it to setChannels. play then drives the video view, the
 * information bar, the guide load (GuideSource into EpgCallback) and the history. Shared state is
 * channels (the group on view), playing and epgCallback; LiveHandler's two timers hide the bar and
 * redraw the guide. Keys do nothing until the first channel plays, and onDestroy disposes both
 * loads and releases the player.
 */
package com.models.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.models.live.datas.Chal;
import com.models.live.datas.SamedayEpgBean;
import com.models.vod.views.medias.IjkVideoView;
import com.renbevia.MainActivity;
import com.timi.tv.s703.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import appcore.AppCore;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import live.ChannelCache;
import presenters.MenuItemPresenter;
import presenters.RowItemPresenter;
import tasks.SwitchRunnable;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import v4.DataPanel;
import v4.ListPanel;
import v4.ListPopup;

/**
 * The live TV page. Its channels come from the intent's "extra.action.op.data" list when it has
 * one, else from the server; with none it says so and closes. It plays the first channel and
 * shows the channel list with today's guide of the focused channel; OK in the list plays a
 * channel, UP / DOWN switch channels while the list is hidden, LEFT (or MENU) opens the channel
 * groups. A page MainActivity started by itself (EXTRA_RETURN_FROM_AUTO_LIVE) goes back to it
 * with that extra when it closes, so the home page is restored.
 */
public class LivePage extends Activity {
    public static final String EXTRA_DATA = "extra.action.op.data";
    public static final String PATH_CHANNELS = "/live/channels";
    public static final String PATH_EPG = "/live/epg";
    /**
     * AppAdapter key of an ArrayList<String> of channel names, most recent first, each name once.
     */
    public static final String HISTORY_KEY = "HIS-LIST";
    public static final int MSG_HIDE_INFO = 1;
    public static final int MSG_REFRESH_EPG = 2;
    /**
     * The information bar hides 5000 ms after the latest play.
     */
    public static final long INFO_SHOW_MS = 5000L;
    /**
     * The guide is redrawn every 60000 ms so the on-air programme moves on.
     */
    public static final long EPG_REFRESH_MS = 60000L;

    public Binding binding;
    public SamedayEpgAdapter epgAdapter;
    public AnimationDrawable loadingAnim;
    public RowItemPresenter channelPresenter;
    public ArrayObjectAdapter channelItems;
    public ArrayObjectAdapter groupItems;
    /**
     * Insertion order follows the loaded list, so the first group is that of the first channel and
     * the popup lists groups in that order.
     */
    public LinkedHashMap<String, ArrayList<Chal>> groups = new LinkedHashMap<>();
    /**
     * Same order as groupItems, so a popup position is also an index here.
     */
    public ArrayList<String> groupNames = new ArrayList<>();
    /** The channels of the group on view. */
    public ArrayList<Chal> channels = new ArrayList<>();
    /**
     * Null until the first channel plays; onKeyDown and onResume act only once it is set.
     */
    public Chal playing;
    public ListPanel channelPanel;
    public ListPopup groupPopup;
    public DataPanel infoPanel;
    public LiveHandler handler;
    /**
     * The latest guide request; loadGuide reuses it for the same channel and LiveHandler redraws
     * from it.
     */
    public EpgCallback epgCallback;
    /**
     * True while the page must return to MainActivity on finish; cleared there so that happens
     * once.
     */
    public boolean autoStarted;
    /**
     * Both loads are kept so that onDestroy, and loadGuide for the guide, can cancel them.
     */
    public Disposable channelLoad;
    public Disposable epgLoad;

    /**
     * The page's views.
     */
    public static final class Binding {
        public final FrameLayout root;
        public final IjkVideoView videoView;
        public final LinearLayout listPanel;
        public final VerticalGridView channelList;
        public final RecyclerView epgList;
        public final LinearLayout infoPanel;
        public final TextView infoName;
        public final TextView infoProgram;
        public final ImageView loadingView;

        public Binding(View root) {
            // The layout's root must be a FrameLayout, or this cast fails.
            this.root = (FrameLayout) root;
            videoView = root.findViewById(R.id.live_video);
            listPanel = root.findViewById(R.id.live_list_panel);
            channelList = root.findViewById(R.id.live_channel_list);
            epgList = root.findViewById(R.id.live_epg_list);
            infoPanel = root.findViewById(R.id.live_info_panel);
            infoName = root.findViewById(R.id.live_info_name);
            infoProgram = root.findViewById(R.id.live_info_program);
            loadingView = root.findViewById(R.id.live_loading);
        }

        public static Binding inflate(LayoutInflater inflater) {
            return new Binding(inflater.inflate(R.layout.live_page, null));
        }
    }

    public static Binding getBinding(LivePage page) {
        return page.binding;
    }

    public static SamedayEpgAdapter getEpgAdapter(LivePage page) {
        return page.epgAdapter;
    }

    public static AnimationDrawable getLoadingAnim(LivePage page) {
        return page.loadingAnim;
    }

    public static View getLoadingView(LivePage page) {
        return page.binding.loadingView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = Binding.inflate(getLayoutInflater());
        setContentView(binding.root);
        autoStarted = getIntent().getBooleanExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, false);
        handler = new LiveHandler(this);
        // The loading view's drawable must be an AnimationDrawable; showLoading and onDestroy
        // start and stop it.
        loadingAnim = (AnimationDrawable) binding.loadingView.getDrawable();
        showLoading();

        epgAdapter = new SamedayEpgAdapter();
        binding.epgList.setLayoutManager(new LinearLayoutManager(this));
        binding.epgList.setAdapter(epgAdapter);

        channelPresenter = new RowItemPresenter();
        channelItems = new ArrayObjectAdapter(channelPresenter);
        ItemBridgeAdapter channelBridge = new ItemBridgeAdapter(channelItems);
        // true marks the channel list, where a click plays the channel; the group list below gets
        // false.
        channelBridge.setAdapterListener(new ClickBinder(this, true));
        binding.channelList.setAdapter(channelBridge);
        // Focusing a row loads that channel's guide without playing it.
        binding.channelList.setOnChildViewHolderSelectedListener(new ChannelSelectedListener(this));
        channelPanel = new ListPanel(binding.listPanel, binding.channelList);
        infoPanel = new DataPanel(binding.infoPanel, binding.infoName, binding.infoProgram);

        // The group list is built in code rather than taken from the layout.
        VerticalGridView groupList = new VerticalGridView(this);
        groupItems = new ArrayObjectAdapter(new MenuItemPresenter());
        ItemBridgeAdapter groupBridge = new ItemBridgeAdapter(groupItems);
        groupBridge.setAdapterListener(new ClickBinder(this, false));
        groupList.setAdapter(groupBridge);
        groupPopup = new ListPopup(groupList, groupList, getResources().getDimensionPixelSize(R.dimen.live_group_popup_width));

        // One callback object serves twice: as the consumer of the loaded list and, through
        // LoadListener, as the owner of the prepared listener.
        ChannelLoadCallback callback = new ChannelLoadCallback(this);
        binding.videoView.setOnPreparedListener(new ChannelLoadCallback.LoadListener(callback));
        // Null when the intent carries no list, which makes ChannelSource ask the server.
        ArrayList<Chal> given = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        // ChannelSource reports IO and JSON failures as an empty list, never through the error
        // path.
        LambdaObserver observer = new LambdaObserver<>(callback, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // The subscription runs ChannelSource, and so any server request, on an IO thread; the
        // observer is kept in channelLoad so onDestroy can dispose it.
        Observable.create(new ChannelSource(getApplicationContext(), given))
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a())
                .subscribe(observer);
        channelLoad = observer;
    }

    public void showLoading() {
        binding.loadingView.setVisibility(View.VISIBLE);
        loadingAnim.start();
    }

    /**
     * Takes the loaded channels: groups them (also into ChannelCache for the home page), shows the
     * first group and plays its first channel.
     */
    public void setChannels(List<Chal> list) {
        // Rebuilds the grouping from scratch; a channel whose group is null joins the group named
        // "".
        groups.clear();
        // Example: channels A (news), B (sport), C (news) give news = [A, C] and sport = [B], with
        // groupNames [news, sport].
        for (Chal chal : list) {
            String name = chal.getGroup() == null ? "" : chal.getGroup();
            ArrayList<Chal> group = groups.get(name);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(name, group);
            }
            group.add(chal);
        }
        groupNames = new ArrayList<>(groups.keySet());
        groupItems.clear();
        groupItems.addAll(0, groupNames);
        for (String name : groupNames) {
            ChannelCache.groups.put(name, groups.get(name));
        }
        // Needs a non-empty list, which ChannelLoadCallback ensures: the first group is shown and
        // its first channel played.
        showGroup(groupNames.get(0));
        play(channels.get(0));
        channelPanel.show(0);
    }

    public void showGroup(String name) {
        // channels becomes the group's own list, which ChannelSelectedListener, ClickBinder and
        // switchChannel index into; name must be a key of groups.
        channels = groups.get(name);
        channelItems.clear();
        channelItems.addAll(0, channels);
        binding.channelList.setSelectedPosition(0);
    }

    /**
     * Plays chal, names it in the information bar and records it in the channel history.
     */
    public void play(Chal chal) {
        playing = chal;
        // The presenter draws the playing mark from this field and no item data changes, so every
        // row is notified to redraw.
        channelPresenter.playing = chal;
        channelItems.notifyArrayItemRangeChanged(0, channelItems.size());
        showLoading();
        binding.videoView.setVideoPath(absolute(chal.getUrl()));
        binding.videoView.start();
        // Cleared before render so the bar does not show the previous channel's programme;
        // EpgCallback fills it when this channel's guide arrives.
        infoPanel.guide = null;
        infoPanel.render(chal);
        // Removing the pending hide restarts the 5000 ms count: switching at 0 s and again at 3 s
        // hides the bar at 8 s, not 5 s.
        handler.removeMessages(MSG_HIDE_INFO);
        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, INFO_SHOW_MS);
        loadGuide(chal);
        addToHistory(chal);
    }

    /**
     * Switches to the channel step places away in the group on view, wrapping at both ends.
     */
    public void switchChannel(int step) {
        int size = channels.size();
        if (size == 0) {
            return;
        }
        // indexOf is -1 when the playing channel is not in the group on view, so step 1 then plays
        // the first channel.
        int index = channels.indexOf(playing);
        // The double modulo keeps the index in range for negative sums: size 5, index 0, step -1
        // gives (-1 % 5 + 5) % 5 = 4, the last channel.
        play(channels.get(((index + step) % size + size) % size));
    }

    /**
     * Shows today's guide of chal; a guide already there for chal is shown again.
     */
    public void loadGuide(Chal chal) {
        EpgCallback last = epgCallback;
        // Same channel as the latest request: its guide is redrawn without a new request, or,
        // while that request is still running, nothing is done.
        if (last != null && chal.equals(last.channel)) {
            if (last.guide != null) {
                last.accept(last.guide);
            }
            return;
        }
        // The previous request is disposed so a late reply for another channel cannot overwrite
        // this one.
        if (epgLoad != null) {
            epgLoad.dispose();
        }
        epgCallback = new EpgCallback(this, chal);
        LambdaObserver observer = new LambdaObserver<>(epgCallback, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // Loaded on an IO thread like the channels and kept in epgLoad for the next call and
        // onDestroy to dispose.
        Observable.create(new GuideSource(getApplicationContext(), chal))
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a())
                .subscribe(observer);
        epgLoad = observer;
    }

    /**
     * Puts chal first in the channel history (its names under "HIS-LIST" and the history group).
     */
    public void addToHistory(Chal chal) {
        // Unchecked cast: the entry must hold what saveObj stored here, a list of names; a missing
        // or unreadable entry starts an empty history.
        ArrayList<String> names = (ArrayList<String>) AppAdapter.getInstance().getObj(HISTORY_KEY);
        if (names == null) {
            names = new ArrayList<>();
        }
        // Removing before adding keeps each name once: [B, A, C] with A played becomes [A, B, C].
        names.remove(chal.getName());
        names.add(0, chal.getName());
        AppAdapter.getInstance().saveObj(HISTORY_KEY, names);
        // The in-memory history group is keyed by the localized hist_tv string and kept in the
        // same most-recent-first order, matching channels by Chal equality.
        String key = getString(R.string.hist_tv);
        ArrayList<Chal> cached = ChannelCache.groups.get(key);
        if (cached == null) {
            cached = new ArrayList<>();
        }
        cached.remove(chal);
        cached.add(0, chal);
        ChannelCache.groups.put(key, cached);
    }

    /**
     * A server path is made absolute with the data host.
     */
    public static String absolute(String url) {
        // "http" also matches "https"; null is returned as it is.
        if (url == null || url.startsWith("http")) {
            return url;
        }
        // A path such as /live/a.m3u8 is appended to the data host; while that host is still ""
        // the path comes back unchanged.
        return HostUtil.Ins().getCurDataHost() + url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the first channel plays, every key goes to the default handling.
        if (playing != null) {
            // Channel keys and OK act only while the list is hidden; with it shown they fall
            // through to the check below and the default handling.
            if (!channelPanel.isShown()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                        switchChannel(-1);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        switchChannel(1);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Opens the list on the playing channel's row, or the first row when that
                        // channel is in another group.
                        channelPanel.show(Math.max(0, channels.indexOf(playing)));
                        binding.channelList.setSelectedPosition(channelPanel.scrollPosition);
                        return true;
                }
            }
            // MENU works with the list shown or hidden, LEFT only with it shown; the key is
            // consumed even when there is only one group and no popup appears.
            if (keyCode == KeyEvent.KEYCODE_MENU
                    || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && channelPanel.isShown())) {
                if (groupNames.size() > 1) {
                    // The popup opens on the playing channel's group, or on the first when it is
                    // not found.
                    groupPopup.show(binding.root, Math.max(0, groupNames.indexOf(playing.getGroup())));
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the channel list and returns focus to the video; only with the list
        // hidden does it close the page.
        if (channelPanel.isShown()) {
            channelPanel.hide();
            binding.videoView.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Closing a page MainActivity started by itself returns to MainActivity, telling it so.
     */
    @Override
    public void finish() {
        if (autoStarted) {
            // Cleared first so a second finish call does not start MainActivity again.
            autoStarted = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_RETURN_FROM_AUTO_LIVE, true);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers
            // this intent to it instead of making a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is started before the first channel has been chosen.
        if (playing != null) {
            binding.videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // null removes all pending messages and runnables, so no hide or guide redraw runs on a
        // destroyed page.
        handler.removeCallbacksAndMessages(null);
        // Disposing stops the loads from delivering into the destroyed page's views.
        if (channelLoad != null) {
            channelLoad.dispose();
        }
        if (epgLoad != null) {
            epgLoad.dispose();
        }
        // A popup still showing would leak its window once the activity is gone.
        if (groupPopup.isShowing()) {
            groupPopup.dismiss();
        }
        loadingAnim.stop();
        // The player is released here and the field cleared, before super.onDestroy.
        IMediaPlayer player = binding.videoView.mediaPlayer;
        if (player != null) {
            player.release();
            binding.videoView.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The page's messages: MSG_HIDE_INFO hides the information bar, MSG_REFRESH_EPG draws the guide
     * again as of now (every EPG_REFRESH_MS).
     */
    public static final class LiveHandler extends Handler {
        public final LivePage page;

        public LiveHandler(LivePage page) {
            // Bound to the main looper, so both messages are handled on the main thread.
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_INFO:
                    page.infoPanel.hide();
                    break;
                case MSG_REFRESH_EPG:
                    EpgCallback callback = page.epgCallback;
                    // Redraws from the latest callback; accept schedules the next refresh, so this
                    // repeats every 60000 ms while a guide is held.
                    if (callback != null && callback.guide != null) {
                        callback.accept(callback.guide);
                    }
                    break;
            }
        }
    }

    /**
     * Emits the channels: the given list, else the server's (none when it cannot be had).
     */
    public static final class ChannelSource implements ObservableOnSubscribe<ArrayList<Chal>> {
        public final Context context;
        public final ArrayList<Chal> given;

        public ChannelSource(Context context, ArrayList<Chal> given) {
            this.context = context;
            this.given = given;
        }

        @Override
        public void subscribe(ObservableEmitter<ArrayList<Chal>> emitter) {
            // A given list is used as it is, even when empty, which then counts as no channels.
            ArrayList<Chal> list = given;
            if (list == null) {
                list = new ArrayList<>();
                try {
                    // The reply's data.channels array is read; a missing data or array yields an
                    // empty list.
                    JSONObject data = AppCore.getInstance().request(context, PATH_CHANNELS, null).optJSONObject("data");
                    JSONArray array = data == null ? null : data.optJSONArray("channels");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(Chal.fromJson(array.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    // On a failure midway the channels already parsed are dropped, so the page
                    // gets all or none.
                    list.clear();
                }
            }
            // A disposed subscription, as after onDestroy, receives nothing.
            if (!emitter.isDisposed()) {
                emitter.onNext(list);
                emitter.onComplete();
            }
        }
    }

    /**
     * Emits today's guide of a channel (empty when it cannot be had).
     */
    public static final class GuideSource implements ObservableOnSubscribe<List<SamedayEpgBean>> {
        public final Context context;
        public final Chal channel;

        public GuideSource(Context context, Chal channel) {
            this.context = context;
            this.channel = channel;
        }

        @Override
        public void subscribe(ObservableEmitter<List<SamedayEpgBean>> emitter) {
            List<SamedayEpgBean> guide = new ArrayList<>();
            try {
                JSONObject body = new JSONObject();
                body.put("channelId", channel.getId());
                // Locale.US keeps the date in ASCII digits whatever the device language; the day
                // is today in the device's time zone.
                body.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                JSONObject data = AppCore.getInstance().request(context, PATH_EPG, body).optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("programs");
                for (int i = 0; array != null && i < array.length(); i++) {
                    guide.add(SamedayEpgBean.fromJson(array.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                // A failure after some programmes were parsed drops them too, so the guide is
                // complete or empty.
                guide.clear();
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(guide);
                emitter.onComplete();
            }
        }
    }

    /**
     * Takes the loaded channels; with none the page says so and closes.
     */
    public static final class ChannelLoadCallback implements Consumer<ArrayList<Chal>> {
        public final LivePage page;

        public ChannelLoadCallback(LivePage page) {
            this.page = page;
        }

        @Override
        public void accept(ArrayList<Chal> list) {
            // An empty list stops here, so setChannels never sees one; the follow-up step is
            // posted to the root view and so runs on the main thread.
            if (list.isEmpty()) {
                page.binding.root.post(new SwitchRunnable(this, 4));
                return;
            }
            page.setChannels(list);
        }

        /**
         * Hides the loading view once the channel's stream is prepared.
         */
        public static final class LoadListener implements IMediaPlayer.OnPreparedListener {
            public final ChannelLoadCallback outer;

            public LoadListener(ChannelLoadCallback outer) {
                this.outer = outer;
            }

            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Posting to the root view runs the step on the main thread, whatever thread the
                // player calls from.
                outer.page.binding.root.post(new SwitchRunnable(this, 5));
            }
        }
    }

    /**
     * Takes a channel's guide of today: the list shows it from the programme on air on, and the
     * information bar names that programme when the channel is the one playing.
     */
    public static final class EpgCallback implements Consumer<List<SamedayEpgBean>> {
        public final LivePage page;
        public final Chal channel;
        public List<SamedayEpgBean> guide;

        public EpgCallback(LivePage page, Chal channel) {
            this.page = page;
            this.channel = channel;
        }

        @Override
        public void accept(List<SamedayEpgBean> guide) {
            // Kept so loadGuide and LiveHandler can redraw the same guide later without a new
            // request.
            this.guide = guide;
            int now = SamedayEpgAdapter.nowIndex(guide, SamedayEpgAdapter.minuteOfDay(Calendar.getInstance()));
            // From a positive index on, the list starts at the on-air programme; at 0 or below the
            // whole guide is shown; subList is a view of guide, not a copy.
            page.epgAdapter.setList(now > 0 ? guide.subList(now, guide.size()) : guide);
            // The focused channel may differ from the playing one; only the playing channel's
            // guide reaches the information bar.
            if (channel.equals(page.playing)) {
                page.infoPanel.guide = guide;
                page.binding.root.post(new SwitchRunnable(page.infoPanel, 2));
            }
            page.binding.epgList.post(new SwitchRunnable(this, 3));
            // Removing first keeps a single pending refresh, timed from the latest delivery.
            page.handler.removeMessages(MSG_REFRESH_EPG);
            page.handler.sendEmptyMessageDelayed(MSG_REFRESH_EPG, EPG_REFRESH_MS);
        }
    }

    /**
     * Shows the guide of the channel focused in the list.
     */
    public static final class ChannelSelectedListener extends OnChildViewHolderSelectedListener {
        public final LivePage page;

        public ChannelSelectedListener(LivePage page) {
            this.page = page;
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // position is -1 when nothing is selected and can lie outside channels just after
            // showGroup replaced the list, so both ends are checked.
            if (position >= 0 && position < page.channels.size()) {
                page.loadGuide(page.channels.get(position));
            }
        }
    }

    /**
     * OK on a channel plays it and hides the list; on a group shows that group's channels.
     */
    public static final class ClickBinder extends ItemBridgeAdapter.AdapterListener implements View.OnClickListener {
        public final LivePage page;
        public final boolean channelList;

        public ClickBinder(LivePage page, boolean channelList) {
            this.page = page;
            this.channelList = channelList;
        }

        @Override
        public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            // The listener is attached once per created holder; the position is looked up at click
            // time, so recycled rows need no rebinding.
            viewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The item view's parent is the RecyclerView, whose adapter position for it is
            // NO_POSITION while the row is being removed or rebound.
            int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (channelList) {
                page.play(page.channels.get(position));
                page.channelPanel.hide();
                page.binding.videoView.requestFocus();
            } else {
                page.showGroup(page.groupNames.get(position));
                page.groupPopup.dismiss();
                page.channelPanel.show(0);
            }
        }
    }
}
