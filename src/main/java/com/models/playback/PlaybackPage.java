/*
 * Runs the catch-up screen. onCreate wires four lists and the player, then loads kinds, channels
 * and days on an io thread through CatchupSource; the result reaches LoadCallback and then
 * setData. Every change of kind, channel or day funnels into loadPrograms, which cancels any
 * earlier programme request, and ProgramsCallback fills the list only if the browsed channel and
 * day still match. The page keeps the browsed channel and day (selectedPosition, dayIndex) apart
 * from the playing ones (currentPosition, playingDay), and chooseProgram and OverlayCallback
 * compare the two. onDestroy disposes both loads, detaches LoadCallback and releases the player.
 */
package com.models.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.models.live.LivePage;
import com.models.live.SamedayEpgAdapter;
import com.models.vod.views.medias.IjkVideoView;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.db.datas.VodKind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.playback.model.Channel;
import app.playback.model.Program;
import app.playback.model.WeekDay;
import app.playback.ui.ChannelAdapter;
import app.playback.ui.EpgAdapter;
import app.playback.ui.KindAdapter;
import app.playback.ui.WeekAdapter;
import appcore.AppCore;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import tasks.SwitchRunnable;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import viewutil.ViewStates;

/**
 * The catch-up page: channel kinds, the channels of a kind, the days of the week up to today and
 * the programmes of the chosen channel on the chosen day, over the player. OK on a programme that
 * has started plays it; OK on the playing one again shows it full screen, and OK or Back there
 * brings the lists (the overlay) back. A programme played to its end is followed by the next one.
 */
public class PlaybackPage extends Activity {
    /**
     * Paths passed to AppCore's request. The channels answer also carries the days; the EPG
     * request is sent with a channel id and a date.
     */
    public static final String PATH_CHANNELS = "/live/channels";
    public static final String PATH_EPG = "/live/epg";

    public View overlay;
    public View loadingView;
    public AnimationDrawable loadingAnim;
    public IjkVideoView videoView;
    public ListView kindList;
    public ListView channelList;
    public RecyclerView weekList;
    public ListView epgList;
    public KindAdapter kindAdapter;
    public ChannelAdapter channelAdapter;
    public WeekAdapter weekAdapter;
    public EpgAdapter epgAdapter;
    /**
     * Null until the first load arrives; showKind ignores calls before then.
     */
    public CatchupData data;
    /** The day on view and the day of the playing programme (positions in the week). */
    public int dayIndex;
    /**
     * Starts at -1 so it matches no day, which means neither the full-screen shortcut nor
     * auto-next applies before the first play.
     */
    public int playingDay = -1;
    /**
     * Starts at -1 so the first kind selection always differs from it and loads.
     */
    public int kindIndex = -1;
    public LoadCallback loadCallback;
    /**
     * Kept so onDestroy can cancel the requests; programLoad is replaced on each loadPrograms
     * call.
     */
    public Disposable dataLoad;
    public Disposable programLoad;

    public static AnimationDrawable getLoadingAnim(PlaybackPage page) {
        return page.loadingAnim;
    }

    public static View getLoadingView(PlaybackPage page) {
        return page.loadingView;
    }

    public static View getOverlay(PlaybackPage page) {
        return page.overlay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_page);
        overlay = findViewById(R.id.playback_overlay);
        loadingView = findViewById(R.id.playback_loading);
        // The loading view must be an ImageView whose drawable is an AnimationDrawable, or these
        // casts throw.
        loadingAnim = (AnimationDrawable) ((ImageView) loadingView).getDrawable();
        videoView = findViewById(R.id.playback_video);
        kindList = findViewById(R.id.playback_kind_list);
        channelList = findViewById(R.id.playback_channel_list);
        weekList = findViewById(R.id.playback_week_list);
        epgList = findViewById(R.id.playback_epg_list);
        // The lists start visible, with the spinner running until data arrives.
        ViewStates.setActive(overlay, true);
        showLoading();

        kindAdapter = new KindAdapter();
        kindList.setAdapter(kindAdapter);
        // One listener serves the kind, channel and programme lists and tells them apart by the
        // list that fired.
        ListListener listListener = new ListListener(this);
        kindList.setOnItemSelectedListener(listListener);
        kindList.setOnItemClickListener(listListener);
        channelAdapter = new ChannelAdapter(this);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemSelectedListener(listListener);
        channelList.setOnItemClickListener(listListener);
        weekAdapter = new WeekAdapter();
        weekAdapter.setOnAdapterItemListener(new DayListener(this));
        weekList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        weekList.setAdapter(weekAdapter);
        epgAdapter = new EpgAdapter();
        epgAdapter.channelAdapter = channelAdapter;
        epgList.setAdapter(epgAdapter);
        epgList.setOnItemClickListener(listListener);

        // One LoadCallback serves both the data load and the player's prepared event; onDestroy
        // clears its page so late calls do nothing.
        loadCallback = new LoadCallback(this);
        videoView.setOnPreparedListener(loadCallback);
        videoView.setOnCompletionListener(new OverlayCallback(this));
        videoView.setOnKeyListener(new OverlayListener(this));
        // LambdaObserver is itself a Disposable, which is why it is kept in dataLoad after
        // subscribing.
        LambdaObserver observer = new LambdaObserver<>(loadCallback, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // The network request runs on an io thread. LoadCallback then changes views, so the
        // scheduler passed to observeOn has to deliver on the UI thread.
        Observable.create(new CatchupSource(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a())
                .subscribe(observer);
        dataLoad = observer;
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingAnim.start();
    }

    /**
     * Takes the loaded kinds, channels and days: today is the day on view, the first kind's
     * first channel the channel.
     */
    public void setData(CatchupData loaded) {
        data = loaded;
        // The shared AppMain.kindKeys list is replaced with the loaded kinds just before the kind
        // adapter is told its data changed.
        AppMain.kindKeys.clear();
        AppMain.kindKeys.addAll(loaded.kinds);
        kindAdapter.notifyDataSetChanged();
        weekAdapter.days = loaded.days;
        weekAdapter.dayCount = loaded.days.size();
        // Days run up to today, so the last one is today: with 3 days, dayIndex becomes 2. With no
        // days it becomes -1, SparseArray.get finds nothing there, and loadPrograms shows no
        // programmes.
        dayIndex = loaded.days.size() - 1;
        weekAdapter.selectedPosition = dayIndex;
        weekAdapter.notifyDataSetChanged();
        // Showing kind 0 also selects its first channel and starts that channel's programme load.
        showKind(0);
        channelList.requestFocus();
    }

    public void showKind(int position) {
        if (data == null || position < 0 || position >= data.kinds.size()) {
            return;
        }
        kindIndex = position;
        // Channels are looked up by the kind's name, which CatchupSource used as the map key.
        channelAdapter.setItems(data.channels.get(data.kinds.get(position).getName()));
        channelAdapter.selectedPosition = 0;
        // selectedItem is what loadPrograms loads for, so it has to be set before that call.
        channelAdapter.selectedItem = (Channel) channelAdapter.getItem(0);
        channelList.setSelection(0);
        loadPrograms();
    }

    /**
     * Browses channel position (the playing channel stays as it is) and shows its programmes.
     */
    public void browseChannel(int position) {
        Channel channel = (Channel) channelAdapter.getItem(position);
        if (channel == null) {
            return;
        }
        // Only the browsed selection moves; currentPosition and currentItem, the playing channel,
        // change only in chooseProgram.
        channelAdapter.selectedPosition = position;
        channelAdapter.selectedItem = channel;
        loadPrograms();
    }

    public void showDay(int position) {
        // Re-selecting the day already on view is ignored, so focus passing back over the same day
        // does not reload.
        if (position < 0 || position >= weekAdapter.dayCount || position == dayIndex) {
            return;
        }
        dayIndex = position;
        loadPrograms();
    }

    /**
     * Loads the programmes of the browsed channel on the day on view.
     */
    public void loadPrograms() {
        Channel channel = channelAdapter.selectedItem;
        // days is a SparseArray keyed by position, so an index with no entry gives null and stops
        // the load below.
        WeekDay day = weekAdapter.days == null ? null : weekAdapter.days.get(dayIndex);
        // Cancelling the earlier request keeps a slow answer for a previous channel or day from
        // landing; ProgramsCallback checks again for answers already on their way.
        if (programLoad != null) {
            programLoad.dispose();
        }
        // The list is emptied at once, so old programmes never show under the new channel or day
        // while the load runs.
        epgAdapter.programs = null;
        epgAdapter.count = 0;
        epgAdapter.notifyDataSetChanged();
        if (channel == null || day == null) {
            return;
        }
        // The callback records the channel and day it was asked for, so it can drop an answer that
        // no longer fits.
        LambdaObserver observer = new LambdaObserver<>(new ProgramsCallback(this, channel, dayIndex), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        Observable.create(new ProgramSource(getApplicationContext(), channel.id, day.date))
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a())
                .subscribe(observer);
        programLoad = observer;
    }

    /**
     * OK on a programme: the playing one goes full screen; one that has started plays.
     */
    public void chooseProgram(int position) {
        Program program = (Program) epgAdapter.getItem(position);
        if (program == null) {
            return;
        }
        // Same day, same channel and same programme as the one playing: the lists are hidden and
        // the player gets focus, without restarting playback.
        if (playingDay == dayIndex && channelAdapter.currentPosition == channelAdapter.selectedPosition
                && program.equals(epgAdapter.playingProgram)) {
            ViewStates.setActive(overlay, false);
            videoView.requestFocus();
            return;
        }
        // Only today can hold programmes that have not aired: at 20:15 (minute 1215), a 21:00
        // start (1260) is refused. An unreadable start (-1) never counts as in the future.
        if (dayIndex == weekAdapter.dayCount - 1 && SamedayEpgAdapter.minutes(program.startTime)
                > SamedayEpgAdapter.minuteOfDay(Calendar.getInstance())) {
            Toast.makeText(this, R.string.playback_not_aired, Toast.LENGTH_SHORT).show();
            return;
        }
        // The browsed channel and day become the playing ones before play, so the full-screen and
        // auto-next checks match them afterwards.
        channelAdapter.currentPosition = channelAdapter.selectedPosition;
        channelAdapter.currentItem = channelAdapter.selectedItem;
        playingDay = dayIndex;
        play(program, position);
        weekAdapter.setActivatedPosition(dayIndex);
    }

    public void play(Program program, int position) {
        // The programme list is told of the new playing row before the stream is opened.
        epgAdapter.playingProgram = program;
        epgAdapter.currentPosition = position;
        epgAdapter.lastPosition = position;
        epgAdapter.notifyDataSetChanged();
        showLoading();
        videoView.setVideoPath(LivePage.absolute(program.url));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // With the lists hidden, Back only brings them back, with focus on the programmes; only
        // while they are visible does Back leave the page.
        if (overlay.getVisibility() != View.VISIBLE) {
            ViewStates.setActive(overlay, true);
            epgList.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is only paused here; the player is released in onDestroy.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (dataLoad != null) {
            dataLoad.dispose();
        }
        if (programLoad != null) {
            programLoad.dispose();
        }
        // With the page cleared, LoadCallback ignores a data result or prepared event that arrives
        // after destruction.
        loadCallback.page = null;
        loadingAnim.stop();
        // The field is nulled after release so that no later code uses a released player.
        IMediaPlayer player = videoView.mediaPlayer;
        if (player != null) {
            player.release();
            videoView.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The page's data: the kinds (by name) with their channels, and the days of the week up to
     * today.
     */
    public static final class CatchupData {
        public final ArrayList<VodKind> kinds = new ArrayList<>();
        /**
         * The LinkedHashMap and the kinds list both keep kinds in the order their groups first
         * appear. Each SparseArray holds a kind's channels keyed 0..n-1 in server order.
         */
        public final LinkedHashMap<String, SparseArray<Channel>> channels = new LinkedHashMap<>();
        public final SparseArray<WeekDay> days = new SparseArray<>();
    }

    /**
     * Emits the server's channels, grouped by kind, and its days (nothing when they cannot be had).
     */
    public static final class CatchupSource implements ObservableOnSubscribe<CatchupData> {
        public final Context context;

        public CatchupSource(Context context) {
            this.context = context;
        }

        @Override
        public void subscribe(ObservableEmitter<CatchupData> emitter) {
            CatchupData result = new CatchupData();
            try {
                // The request runs on the io thread. An answer without a data object skips both
                // loops, and an empty result is emitted.
                JSONObject data = AppCore.getInstance().request(context, PATH_CHANNELS, null).optJSONObject("data");
                JSONArray channels = data == null ? null : data.optJSONArray("channels");
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    JSONObject json = channels.getJSONObject(i);
                    String group = json.optString("group");
                    // The first channel of a group creates both its map entry and its VodKind, so
                    // the kind list follows first appearance.
                    SparseArray<Channel> kind = result.channels.get(group);
                    if (kind == null) {
                        kind = new SparseArray<>();
                        result.channels.put(group, kind);
                        VodKind vodKind = new VodKind();
                        vodKind.setName(group);
                        result.kinds.add(vodKind);
                    }
                    // The key is the SparseArray's current size, so each kind's channels are
                    // numbered 0, 1, 2 as they arrive.
                    kind.put(kind.size(), Channel.fromJson(json));
                }
                JSONArray days = data == null ? null : data.optJSONArray("days");
                for (int i = 0; days != null && i < days.length(); i++) {
                    JSONObject day = days.getJSONObject(i);
                    // Days are keyed by their place in the server array, which setData treats as
                    // oldest first with today last.
                    result.days.put(i, new WeekDay(day.optInt("dayOfWeek"), day.optString("date")));
                }
            } catch (IOException | JSONException e) {
                // Any failure drops what was parsed so far, and the empty result makes
                // LoadCallback close the page.
                result = new CatchupData();
            }
            // If the page has disposed the load in the meantime, the result is dropped.
            if (!emitter.isDisposed()) {
                emitter.onNext(result);
                emitter.onComplete();
            }
        }
    }

    /**
     * Emits the programmes of a channel on a day, keyed 0..n-1 (none when they cannot be had).
     */
    public static final class ProgramSource implements ObservableOnSubscribe<SparseArray<Program>> {
        public final Context context;
        public final String channelId;
        public final String date;

        public ProgramSource(Context context, String channelId, String date) {
            this.context = context;
            this.channelId = channelId;
            this.date = date;
        }

        @Override
        public void subscribe(ObservableEmitter<SparseArray<Program>> emitter) {
            SparseArray<Program> programs = new SparseArray<>();
            try {
                JSONObject body = new JSONObject();
                body.put("channelId", channelId);
                body.put("date", date);
                // The body names the channel and the date, and each entry of the answer's programs
                // array is stored under its position.
                JSONObject data = AppCore.getInstance().request(context, PATH_EPG, body).optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("programs");
                for (int i = 0; array != null && i < array.length(); i++) {
                    programs.put(i, Program.fromJson(array.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                // On failure no programmes are emitted, so the list stays empty.
                programs.clear();
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(programs);
                emitter.onComplete();
            }
        }
    }

    /**
     * Takes the loaded data (with none the page says so and closes) and, as the player's prepared
     * listener, ends the loading state once a programme is ready.
     */
    public static final class LoadCallback implements Consumer<CatchupData>, IMediaPlayer.OnPreparedListener {
        /**
         * Not final, because onDestroy sets it to null so that late calls stop here.
         */
        public PlaybackPage page;

        public LoadCallback(PlaybackPage page) {
            this.page = page;
        }

        @Override
        public void accept(CatchupData loaded) {
            PlaybackPage page = this.page;
            if (page == null) {
                return;
            }
            // No kinds means no channel was grouped, which also covers a failed load.
            if (loaded.kinds.isEmpty()) {
                Toast.makeText(page, R.string.no_available_programs, Toast.LENGTH_LONG).show();
                page.finish();
                return;
            }
            page.setData(loaded);
            page.overlay.post(new SwitchRunnable(this, 8));
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The page check guards against a prepared event arriving after onDestroy.
            PlaybackPage page = this.page;
            if (page != null) {
                page.overlay.post(new SwitchRunnable(this, 8));
            }
        }
    }

    /**
     * Takes the programmes of a channel on a day, if that is still what the page shows.
     */
    public static final class ProgramsCallback implements Consumer<SparseArray<Program>> {
        public final PlaybackPage page;
        public final Channel channel;
        public final int day;

        public ProgramsCallback(PlaybackPage page, Channel channel, int day) {
            this.page = page;
            this.channel = channel;
            this.day = day;
        }

        @Override
        public void accept(SparseArray<Program> programs) {
            // Compared by reference, so any newer selection counts as different and a stale answer
            // is dropped.
            if (page.channelAdapter.selectedItem != channel || page.dayIndex != day) {
                return;
            }
            page.epgAdapter.programs = programs;
            // count is set together with programs, just as loadPrograms resets the two together.
            page.epgAdapter.count = programs.size();
            page.epgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * At the end of a programme the next one plays; after the day's last the lists come back.
     */
    public static final class OverlayCallback implements IMediaPlayer.OnCompletionListener {
        public final PlaybackPage page;

        public OverlayCallback(PlaybackPage page) {
            this.page = page;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            EpgAdapter epg = page.epgAdapter;
            // Auto-next applies only while the list on view shows the playing programme's day and
            // channel; otherwise next is null and the lists come back.
            Program next = page.playingDay == page.dayIndex
                    && page.channelAdapter.currentPosition == page.channelAdapter.selectedPosition
                    ? epg.getNextProgram() : null;
            // A next that equals the playing programme counts as none, so the same programme is
            // not played again.
            if (next != null && !next.equals(epg.playingProgram)) {
                // The next row is the playing row plus one, matching what play records in
                // currentPosition.
                page.play(next, epg.currentPosition + 1);
            } else {
                page.overlay.post(new SwitchRunnable(this, 9));
            }
        }
    }

    /**
     * Full screen, OK or Back on the player brings the lists back.
     */
    public static final class OverlayListener implements View.OnKeyListener {
        public final PlaybackPage outer;

        public OverlayListener(PlaybackPage outer) {
            this.outer = outer;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While the lists are on screen, keys pass on to normal handling.
            if (outer.overlay.getVisibility() == View.VISIBLE) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                    && keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Both key down and key up are consumed, but the lists come back only on key up, once
            // per press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                new SwitchRunnable(this, 10).run();
                outer.epgList.requestFocus();
            }
            return true;
        }
    }

    /**
     * Selection or OK in the kind list shows the kind; in the channel list browses the channel; OK
     * in the programme list chooses the programme.
     */
    public static final class ListListener implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
        public final PlaybackPage page;

        public ListListener(PlaybackPage page) {
            this.page = page;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skipping the current position stops repeated selection events from reloading the
            // same kind or channel.
            if (parent == page.kindList && position != page.kindIndex) {
                page.showKind(position);
            } else if (parent == page.channelList && position != page.channelAdapter.selectedPosition) {
                page.browseChannel(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == page.epgList) {
                page.chooseProgram(position);
            } else {
                // OK on a kind or channel does the same as moving onto it; because of the guard
                // above, OK on the current one does nothing.
                onItemSelected(parent, view, position, id);
            }
        }
    }

    /**
     * Focus or OK on a day shows that day's programmes.
     */
    public static final class DayListener implements OnAdapterItemListener {
        public final PlaybackPage page;

        public DayListener(PlaybackPage page) {
            this.page = page;
        }

        @Override
        public void onItemSelected(View view, int position) {
            // Focus and OK both go to showDay, which ignores the day already on view.
            page.showDay(position);
        }

        @Override
        public void onItemClick(View view, int position) {
            page.showDay(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
        }
    }
}
