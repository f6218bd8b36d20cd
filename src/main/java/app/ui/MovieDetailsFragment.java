/*
 * Shows a movie's detail page with an embedded player and an episode picker, driven by
 * remote-control keys. The movie comes from the constructor or the arguments. loadMovieInfo
 * restores the saved episode and favourite flag and binds the text. loadMovieDetail fetches the
 * detail, builds the page tabs and the episode row, and then calls reloadPlayUrl, which writes
 * history, scans the play url and hands it to VodUrlConsumer after an optional delay. Player
 * callbacks drive the loading overlay, the resume seek, 20-second retry loads and the step to the
 * next episode, while PlaybackHandler runs the timed UI work (hiding panels, refreshing the seek
 * bar, saving progress every 10 seconds, seeking) through numbered messages. onPageExit saves
 * progress, stops the pending loads, releases the player and reports the history entry to the
 * parent page through a fragment result.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.datas.DetailsRvItem;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.models.vod.views.FlowLayout;
import com.models.vod.views.medias.IjkVideoView;
import com.models.vod.views.medias.MediaPlayerService;
import com.models.vod.views.medias.RenderView;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.views.MSeekBar;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VODDetail;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;
import com.widget.subtitle.widget.SimpleSubtitleView;

import app.vod.tag.FavoriteMovieSubscriber;
import app.vod.tag.MovieTagHelper;
import auth.AuthManager;
import base.BaseFragment;
import util.CommonUtils;
import effects.EdgeHint;
import images.ImageUrls;
import launcher.PlaybackLauncher;
import listeners.NameClickListener;
import subtitle.SubtitlePrefs;
import presenters.EpisodePresenter;
import presenters.GridFocusListener;
import presenters.OptionPresenter;
import presenters.PagePresenter;
import presenters.RecommendPresenter;
import speed.NetSpeedSource;
import subtitles.SubtitleLoader;
import subtitles.SubtitleRequest;
import config.EventBus;
import support.PlayerSettings;
import app.vod.key.KeyBuilder;
import support.TimeText;
import support.TitlePatterns;
import tasks.SwitchRunnable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class MovieDetailsFragment extends BaseFragment {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Bundle key under which the one-argument constructor stores the movie; onCreate reads it back
     * when the system recreates the page through the empty constructor and movie is still null.
     */
    public static final String ARG_MOVIE = "movie";

    /**
     * The movie on screen; its playPos (0-based) picks the episode, and picking a recommendation
     * replaces the whole object.
     */
    public VodMovie movie;
    /**
     * Whether the movie is a favourite: set from the database in loadMovieInfo, flipped by the
     * collect button, and used to choose the collect icon.
     */
    public boolean favorited;
    /**
     * Episodes of the current detail, replaced when a detail arrives; pageItems is filled with
     * page-sized slices of this list.
     */
    public List<VODPlayUrl> playUrls = new ArrayList<>();
    public VODPlayUrl playUrl;
    public VODDetail detail;
    /**
     * True only between a successful prepare and the next release or player error;
     * savePlayProgress, the seek listener and several handler messages skip their work while it is
     * false.
     */
    public boolean playerReady;
    /**
     * Length of the current stream in ms, read at prepare; 0 stands for no prepared stream, which
     * blocks progress saving and makes completion retry instead of advancing.
     */
    public long duration;
    public KeyBuilder requestParams;
    public HorizontalGridView recommendationGrid, pagingGrid;
    public TextView speedText, titleText, scoreText, typeText, introText, audioTag, dolbyTag, subtitleTag, resolutionTag, nameText, currentTimeText, totalTimeText, previousButton, pauseButton, nextButton, settingButton, audioShortcut, optionName;
    public LinearLayout fullButton, collectButton, backButton;
    public RelativeLayout infoPanel, controlPanel, settingsPanel;
    public FlowLayout tagLayout;
    public MSeekBar seekBar;
    public PagePresenter pagingList;
    /**
     * Each slot holds the running load of one kind, and the method that starts a new one disposes
     * the old one first, so at most one of each runs at a time. recommendSub holds the
     * loadMovieInfo load.
     */
    public LambdaObserver recommendSub, delayedSub, detailSub, loadSub, playUrlSub, optionsSub;
    public EdgeHint cache;
    public SimpleSubtitleView subtitleView;
    /**
     * infoHidden: message 0 has hidden the info panel, so postHideControls stops queueing it.
     * favLoaded: the info panel has been bound with a title. wasVisibleOnStop and reloadPending
     * ask onAuthRefreshed for a play url reload.
     */
    public boolean infoHidden, showingPrompt, wasVisibleOnStop, favLoaded, reloadPending;
    /**
     * True while the settings panel was opened from the audio shortcut, so Back closes the whole
     * panel instead of returning to the settings list.
     */
    public boolean showAudioMenu = false;
    public boolean seekEnabled;
    /**
     * Time of the last Back press on the player view, used for the two-second double-press exit.
     */
    public long lastBackPress;
    public EpisodePresenter channelList;
    public RecommendPresenter recommendSource;
    public OptionPresenter speedList, decodeList, aspectList, subtitleList, audioList;
    public RelativeLayout speedPanel, decodePanel, aspectPanel, subtitlePanel, audioPanel;
    public VerticalGridView channelGrid, speedGrid, decodeGrid, aspectGrid, subtitleGrid, audioGrid;
    public ImageView collectImage, backgroundImage;
    public LVCircularRing loadingSpinner;
    public LinearLayout loadingLayout, optionLayout;
    /**
     * Row of the current choice in each settings list; the matching listener resets the old row's
     * status and marks the new one.
     */
    public int speedIndex, decodeIndex, aspectIndex, audioIndex, subtitleIndex;
    public ArrayObjectAdapter speedItems, decodeItems, aspectItems, subtitleItems, audioItems, recommendationAdapter, pageItems;
    public IjkVideoView playerView;
    public ItemBridgeAdapter speedRowAdapter, decodeRowAdapter, aspectRowAdapter, subtitleRowAdapter, audioRowAdapter, pageRowAdapter;
    public ScrollView scrollView;
    public LinearLayout recommendationLayout;
    /**
     * Result data carrying KEY_FAV_ADD_DEL and, after a collect click, KEY_FAV_MOVIE.
     */
    public Bundle favResult = new Bundle();
    /**
     * Episode page currently loaded into pageItems; a newly selected page rebuilds the row only
     * when it differs from this one.
     */
    public int currentPage = 0;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;
    public PlayerSettings playerSettings;
    public SeekListener seekListener;
    public PlaybackHandler messageHandler;
    public SpeedListener speedListener;
    public DecodeListener decodeListener;
    public TrackListener trackListener;
    public EpisodeListener episodeListener;
    public AspectRatioListener aspectListener;
    public PageListener pageListener;
    public ClickListener clickListener;
    public KeyListener keyListener;

    /**
     * For Android re-creating the page; the movie comes back from the arguments in onCreate.
     */
    public MovieDetailsFragment() {
    }

    /**
     * Keeps the movie both in the field and in the arguments, so the same movie is found again if
     * the page is recreated with the empty constructor.
     */
    public MovieDetailsFragment(VodMovie m) {
        this.movie = m;
        Bundle args = new Bundle();
        args.putParcelable(ARG_MOVIE, m);
        setArguments(args);
    }

    /**
     * Queues message 0 (hide the info panel) 5000 ms out, unless the panel is already marked
     * hidden; key handlers call this on most presses.
     */
    public static void postHideControls(MovieDetailsFragment fragment) {
        if (!fragment.infoHidden) {
            Utils.sendMsg(fragment.messageHandler, 0, 5000L);
        }
    }

    /**
     * Binds the info panel once per movie: while favLoaded is false it fills title, background,
     * collect icon, type line and feature tags. favLoaded takes the result of bindTitle, which is
     * false for a movie without a title, so a later call made after the detail supplies the title
     * binds again.
     */
    public static void bindMovieInfo(MovieDetailsFragment fragment, VodMovie vodMovie) {
        if (!fragment.favLoaded) {
            fragment.favLoaded = fragment.bindTitle();
            fragment.updateBackground(false);
            int i = 0;
            ImageView imageView = fragment.collectImage;
            if (fragment.favorited) {
                i = R.drawable.id_collect;
            } else {
                i = R.drawable.lean_vod_play_collect_src;
            }
            imageView.setImageResource(i);
            // Type line from year, area, language and genre, each non-empty part after the year
            // followed by a space, with commas in the genre turned into slashes. Example: year
            // 2020, area "US", empty language, genre "Action,Drama" gives "2020 US Action/Drama".
            StringBuilder sb = new StringBuilder();
            sb.append(vodMovie.getYear());
            sb.append(" ");
            String area = vodMovie.getArea();
            if (!TextUtils.isEmpty(area)) {
                sb.append(area);
                sb.append(" ");
            }
            String language = vodMovie.getLang();
            if (!TextUtils.isEmpty(language)) {
                sb.append(language);
                sb.append(" ");
            }
            String genre = vodMovie.getVClass();
            if (!TextUtils.isEmpty(genre)) {
                sb.append(genre.replace(",", "/"));
            }
            fragment.typeText.setText(sb);
            // Each feature tag shows only for a movie that has the feature.
            fragment.audioTag.setVisibility(vodMovie.haveAudio() ? View.VISIBLE : View.GONE);
            fragment.subtitleTag.setVisibility(vodMovie.haveSubtitle() ? View.VISIBLE : View.GONE);
            fragment.dolbyTag.setVisibility(vodMovie.haveDolby() ? View.VISIBLE : View.GONE);
            String resolution = vodMovie.resolution();
            // A resolution of "-1" hides the resolution tag.
            if (!resolution.equals("-1")) {
                fragment.resolutionTag.setVisibility(View.VISIBLE);
                fragment.resolutionTag.setText(resolution);
            } else {
                fragment.resolutionTag.setVisibility(View.GONE);
            }
        }
    }

    // Loads the subtitle chosen for this movie and episode.
    public static void loadPlayUrls(MovieDetailsFragment fragment) {
        // Only one subtitle request is kept; a new choice disposes the one still running.
        LambdaObserver previous = fragment.playUrlSub;
        if (previous != null) {
            DisposableHelper.dispose(previous);
            fragment.playUrlSub = null;
        }
        Context context = fragment.getContext();
        int vodId = fragment.movie.getVodId();
        SubtitleLoader.getInstance();
        // The subtitle url last chosen for this vod id, as stored by the subtitle list's click
        // handler.
        String curUrl = SubtitlePrefs.getInstance().getSubtitle(vodId);
        // The request takes a 1-based episode number: playPos 0 is sent as 1.
        int source = fragment.movie.getPlayPos() + 1;
        Map<String, String> headers = AuthManager.getInstance().getHeaders(context, false);
        SubtitleRequest request = new SubtitleRequest(curUrl, source, vodId, context, headers);
        Observable observable = new ObservableCreate<>(request).subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a());
        // Results go to DetailsOptionsLoader and errors to IgnoreErrorConsumer.
        LambdaObserver newSub = new LambdaObserver<>(new DetailsOptionsLoader(fragment), new IgnoreErrorConsumer(),
                Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(newSub);
        fragment.playUrlSub = newSub;
    }

    /**
     * Closes the loading overlay and stops the net-speed stream that showLoading started; both
     * steps are guarded, so calling it when nothing is showing is harmless.
     */
    public static void hideLoading(MovieDetailsFragment fragment) {
        if (fragment.loadingLayout.getVisibility() == View.VISIBLE) {
            fragment.loadingSpinner.stopAnim();
            fragment.loadingLayout.setVisibility(View.GONE);
        }
        LambdaObserver sub = fragment.loadSub;
        if (sub != null) {
            DisposableHelper.dispose(sub);
            fragment.loadSub = null;
        }
    }

    /**
     * True when the current episode is the last: with 12 play urls, playPos 11 gives 11 + 1 == 12.
     * False until both the detail and the movie are present.
     */
    public static boolean isLastEpisode(MovieDetailsFragment fragment) {
        VODDetail detail = fragment.detail;
        return detail != null && fragment.movie != null && detail.getPlayUrlNum() == fragment.movie.getPlayPos() + 1;
    }

    /**
     * true reads position and length from the player, false uses 0 for both. Either way the
     * subtitle view is hidden, seeking is cleared so message 6 may move the thumb again, and the
     * play button label follows z.
     */
    public final void updateProgressDisplay(boolean z) {
        int position;
        int total;
        if (z) {
            position = this.playerView.getCurrentPosition();
            total = this.playerView.getDuration();
        } else {
            position = 0;
            total = 0;
        }
        this.subtitleView.setVisibility(View.GONE);
        // The total is shown in whole seconds: 5400500 ms is divided down to 5400 before
        // formatting.
        this.totalTimeText.setText(new StringBuilder("/").append(TimeText.format(total / 1000)).toString());
        this.seekListener.seeking = false;
        updateSeekBar(position);
        updatePlayButton(z);
    }

    /**
     * Builds everything that does not need a view: player settings, presenters, listener objects
     * and the message handler. onCreateView wires views to these objects, so it depends on this
     * having run first.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.movie == null && getArguments() != null) {
            this.movie = getArguments().getParcelable(ARG_MOVIE);
        }
        Context context = getContext();
        // Loads the player's native libraries before any player in this page can be created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        playerSettings = new PlayerSettings(context);
        cache = new EdgeHint(12);
        // Request parameters for the detail scan; loadMovieDetail passes them to
        // MovieTagHelper.scanVODTagDetail.
        KeyBuilder params = new KeyBuilder();
        requestParams = params;
        params.pageName = "MovieDetailsPage";
        params.pageCode = "1-1-33";
        params.detailEnabled = true;
        params.urlsEnabled = true;
        pagingList = new PagePresenter(context);
        channelList = new EpisodePresenter(context);
        recommendSource = new RecommendPresenter(context);
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        messageHandler = new PlaybackHandler(this);
        PageRowListener rowListener = new PageRowListener(this);
        pageListener = new PageListener(this);
        // The page-tab row reports to PageRowListener and the episode row (channelList) to
        // PageListener.
        pagingList.addListener(rowListener);
        channelList.addListener(pageListener);
        seekListener = new SeekListener(this);
        speedList = new OptionPresenter(context);
        decodeList = new OptionPresenter(context);
        aspectList = new OptionPresenter(context);
        subtitleList = new OptionPresenter(context);
        audioList = new OptionPresenter(context);
        speedRowAdapter = new ItemBridgeAdapter();
        decodeRowAdapter = new ItemBridgeAdapter();
        aspectRowAdapter = new ItemBridgeAdapter();
        subtitleRowAdapter = new ItemBridgeAdapter();
        audioRowAdapter = new ItemBridgeAdapter();
        speedListener = new SpeedListener(this);
        speedList.addListener(speedListener);
        decodeListener = new DecodeListener(this);
        decodeList.addListener(decodeListener);
        aspectListener = new AspectRatioListener(this);
        aspectList.addListener(aspectListener);
        trackListener = new TrackListener(this);
        audioList.addListener(trackListener);
        episodeListener = new EpisodeListener(this);
        // The subtitle option list reports to EpisodeListener.
        subtitleList.addListener(episodeListener);
        // Registered with this fragment as lifecycle owner, so the callback only takes Back while
        // the page is at least started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new SettingsBackCallback(this));
    }

    /**
     * true reads the duration in ms into duration and into the play url, then restarts the options
     * load on the io scheduler. false sets duration to 0, which stops saves and makes completion reload
     * instead of advancing.
     */
    public final void setPlayerReady(boolean z) {
        this.playerReady = z;
        if (z) {
            // duration is stored before the options load starts, and the play url takes the same
            // value as its total, so later saves use the new stream's length.
            long total = this.duration = this.playerView.getDuration();
            this.playUrl.setPlayTotalProgress((int) total);
            LambdaObserver sub = this.optionsSub;
            if (sub != null) {
                DisposableHelper.dispose(sub);
                this.optionsSub = null;
            }
            DetailsOptionsLoader task = new DetailsOptionsLoader(this);
            Observable observable = new ObservableCreate<>(task).subscribeOn(Schedulers.io())
                    .observeOn(o6.b_2.a());
            RefreshAdaptersConsumer consumer = new RefreshAdaptersConsumer(this);
            // Errors of this load go to RxJava's missing-error handler, which forwards them to the
            // global RxJavaPlugins error hook.
            LambdaObserver observer = new LambdaObserver<>(consumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            observable.subscribe(observer);
            this.optionsSub = observer;
        } else {
            this.duration = 0L;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Views are looked up and wired only while rootView is null; when a kept rootView is
        // reused, only the movie info load, the channel focus listener and the recommendation row
        // below are set up again.
        if (this.rootView == null) {
            this.rootView = (ViewGroup) inflater.inflate(R.layout.movie_details_page_layout, container, false);
            this.playerView = this.rootView.findViewById(R.id.vod_ijkPlayView);
            this.backgroundImage = this.rootView.findViewById(R.id.backGround_img);
            this.loadingLayout = this.rootView.findViewById(R.id.load_root);
            this.loadingSpinner = this.rootView.findViewById(R.id.spin);
            this.speedText = this.rootView.findViewById(R.id.tv_speed);
            this.infoPanel = this.rootView.findViewById(R.id.info_root);
            this.titleText = this.rootView.findViewById(R.id.video_name);
            this.scoreText = this.rootView.findViewById(R.id.video_score);
            this.typeText = this.rootView.findViewById(R.id.video_type);
            this.tagLayout = this.rootView.findViewById(R.id.video_director_actor);
            this.introText = this.rootView.findViewById(R.id.video_introduction);
            this.audioTag = this.rootView.findViewById(R.id.audio_tag);
            this.subtitleTag = this.rootView.findViewById(R.id.subtitle_tag);
            this.dolbyTag = this.rootView.findViewById(R.id.dolby_tag);
            this.resolutionTag = this.rootView.findViewById(R.id.resolution_tag);
            this.fullButton = this.rootView.findViewById(R.id.full);
            this.collectButton = this.rootView.findViewById(R.id.collect);
            this.collectImage = this.rootView.findViewById(R.id.collect_img);
            this.backButton = this.rootView.findViewById(R.id.back);
            this.pagingGrid = this.rootView.findViewById(R.id.paging);
            this.channelGrid = this.rootView.findViewById(R.id.channel);
            this.settingsPanel = this.rootView.findViewById(R.id.set);
            this.optionName = this.rootView.findViewById(R.id.option_name);
            this.optionLayout = this.rootView.findViewById(R.id.option);
            this.speedPanel = this.rootView.findViewById(R.id.speed);
            this.decodePanel = this.rootView.findViewById(R.id.decode);
            this.aspectPanel = this.rootView.findViewById(R.id.movie_details_page_aspect_ratio_v);
            this.subtitlePanel = this.rootView.findViewById(R.id.subtitle);
            this.audioPanel = this.rootView.findViewById(R.id.audio);
            this.speedGrid = this.rootView.findViewById(R.id.speed_grid);
            this.decodeGrid = this.rootView.findViewById(R.id.decode_grid);
            this.aspectGrid = this.rootView.findViewById(R.id.movie_details_page_aspect_ratio_grid_v);
            this.subtitleGrid = this.rootView.findViewById(R.id.subtitle_grid);
            this.audioGrid = this.rootView.findViewById(R.id.audio_grid);
            this.controlPanel = this.rootView.findViewById(R.id.control);
            this.nameText = this.rootView.findViewById(R.id.name);
            this.seekBar = this.rootView.findViewById(R.id.seek_bar);
            this.previousButton = this.rootView.findViewById(R.id.previous);
            this.pauseButton = this.rootView.findViewById(R.id.pause);
            this.nextButton = this.rootView.findViewById(R.id.next);
            this.settingButton = this.rootView.findViewById(R.id.setting);
            this.audioShortcut = this.rootView.findViewById(R.id.control_audio_shortcut);
            this.currentTimeText = this.rootView.findViewById(R.id.current_time);
            this.totalTimeText = this.rootView.findViewById(R.id.total_time);
            this.subtitleView = this.rootView.findViewById(R.id.subtitle_view);
            this.recommendationGrid = this.rootView.findViewById(R.id.recommendationRv);
            this.scrollView = this.rootView.findViewById(R.id.scroll);
            this.recommendationLayout = this.rootView.findViewById(R.id.recommendationV);
            final Resources r = getResources();
            // Subtitles are drawn over a semi-transparent black backdrop.
            this.subtitleView.setBackupBackground(new ColorDrawable(Color.parseColor("#90000000")));
            this.seekBar.setOnSeekBarChangeListener(this.seekListener);
            // Besides the arrow keys, the seek bar also steps on the media rewind and fast-forward
            // keys.
            this.seekBar.addExLeftKey(KeyEvent.KEYCODE_MEDIA_REWIND);
            this.seekBar.addExRightKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            this.channelGrid.setHorizontalSpacing(r.getInteger(R.integer.movie_details_page_channel_horizontal_space));
            this.pagingGrid.setHorizontalSpacing(r.getInteger(R.integer.movie_details_page_pading_horizontal_space));
            this.playerView.setOnPreparedListener(this.preparedListener);
            this.playerView.setOnInfoListener(this.infoListener);
            this.playerView.setOnErrorListener(this.errorListener);
            this.playerView.setOnCompletionListener(this.completionListener);
            this.collectButton.setOnClickListener(this.clickListener);
            this.fullButton.setOnClickListener(this.clickListener);
            this.backButton.setOnClickListener(this.clickListener);
            this.previousButton.setOnClickListener(this.clickListener);
            this.nextButton.setOnClickListener(this.clickListener);
            this.pauseButton.setOnClickListener(this.clickListener);
            this.settingButton.setOnClickListener(this.clickListener);
            this.audioShortcut.setOnClickListener(this.clickListener);
            this.speedPanel.setOnClickListener(this.clickListener);
            this.decodePanel.setOnClickListener(this.clickListener);
            this.subtitlePanel.setOnClickListener(this.clickListener);
            this.audioPanel.setOnClickListener(this.clickListener);
            this.aspectPanel.setOnClickListener(this.clickListener);
            this.playerView.setOnKeyListener(this.keyListener);
            this.collectButton.setOnKeyListener(this.keyListener);
            this.fullButton.setOnKeyListener(this.keyListener);
            this.backButton.setOnKeyListener(this.keyListener);
            this.previousButton.setOnKeyListener(this.keyListener);
            this.nextButton.setOnKeyListener(this.keyListener);
            this.pauseButton.setOnKeyListener(this.keyListener);
            this.settingButton.setOnKeyListener(this.keyListener);
            this.audioShortcut.setOnKeyListener(this.keyListener);
            this.seekBar.setOnKeyListener(this.keyListener);
            this.loadingSpinner.setViewColor(getResources().getColor(R.color.movies_page_kind_item_f_text_color));
            // One vertical gap from the dimension resource is shared by all five option grids.
            int vSpace = (int) r.getDimension(R.dimen.movie_details_page_decode_v_marginT);
            this.speedGrid.setVerticalSpacing(vSpace);
            this.decodeGrid.setVerticalSpacing(vSpace);
            this.audioGrid.setVerticalSpacing(vSpace);
            this.subtitleGrid.setVerticalSpacing(vSpace);
            this.aspectGrid.setVerticalSpacing(vSpace);
            this.speedGrid.setAdapter(this.speedRowAdapter);
            this.decodeGrid.setAdapter(this.decodeRowAdapter);
            this.audioGrid.setAdapter(this.audioRowAdapter);
            this.subtitleGrid.setAdapter(this.subtitleRowAdapter);
            this.aspectGrid.setAdapter(this.aspectRowAdapter);
        }
        // Runs on every view creation; once favLoaded is set, the load completes without binding
        // anything.
        this.loadMovieInfo();
        // GridFocusListener with code 1 handles focus changes of the episode grid.
        this.channelGrid.setOnFocusChangeListener(new GridFocusListener(this, 1));

        // 初始化推荐列表
        recommendationAdapter = new ArrayObjectAdapter(recommendSource);
        recommendSource.addItemListener(new OnAdapterItemListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }

            @Override
            public void onItemSelected(View v, int pos) {

            }

            @Override
            public void onItemKeyCode(View v, int keyCode, KeyEvent key, int pos) {
                // Any key on a recommendation pushes back the info panel's auto-hide.
                postHideControls(MovieDetailsFragment.this);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up from the recommendation row scrolls the page back to the top.
                        scrollView.smoothScrollTo(0, 0);
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Picking a recommendation replaces the movie in place. The progress is
                        // saved and the player released, and detail and favLoaded are cleared so
                        // the detail and info panel load again. Playback starts after 5 s.
                        final VodMovie item = (VodMovie) recommendationAdapter.get(pos);
                        item.toString();
                        MovieDetailsFragment.this.savePlayProgress();
                        MovieDetailsFragment.this.releasePlayer();
                        movie = item;
                        detail = null;
                        favLoaded = false;
                        loadMovieInfo();
                        loadMovieDetail();
                        scheduleLoadPlayUrl(5000L, false);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {

            }
        });
        // A new bridge adapter connects recommendationAdapter to the grid on each view creation;
        // the 47 px gap is a fixed value rather than a resource.
        recommendationGrid.setAdapter(new ItemBridgeAdapter(recommendationAdapter));
        recommendationGrid.setHorizontalSpacing(47);
        return this.rootView;
    }

    /**
     * true hides the background, used once video frames render. false shows it only when the movie
     * has a background url and loads the image only if the view was not already visible, so
     * repeated calls do not reload it.
     */
    public final void updateBackground(boolean isHide) {
        if (isHide) {
            this.backgroundImage.setVisibility(View.GONE);
        } else {
            // getBgImg must not return null here; an empty url hides the image.
            if (movie.getBgImg().isEmpty()) {
                this.backgroundImage.setVisibility(View.GONE);
            } else if (this.backgroundImage.getVisibility() != View.VISIBLE) {
                this.backgroundImage.setVisibility(View.VISIBLE);
                Context context = this.getContext();
                String bgImg = movie.getBgImg();
                ImageView view = this.backgroundImage;
                RequestOptions options = ImageUrls.OPTIONS;
                ((RequestBuilder) Glide.with(context).load(ImageUrls.resolve(bgImg))
                        .placeholder(R.drawable.vod_background_default)).apply(ImageUrls.OPTIONS).into(view);
            }
        }
    }

    /**
     * Writes the watch position of the current play url to the database, or deletes its cached
     * entry. Nothing is written without a play url, a ready player and a known length, or when the
     * position is negative or more than 1 s past the end.
     */
    public final void savePlayProgress() {
        Objects.toString(this.playUrl);
        if (this.playUrl != null && this.playerReady) {
            int currentPosition = this.playerView.getCurrentPosition();
            this.playUrl.isPlayOver();
            if (this.duration <= 0L) {
                return;
            }
            boolean playOver = this.playUrl.isPlayOver();
            int progress = 0;
            // a finished episode watched to its last 5% starts over next time
            boolean finished = playOver && currentPosition >= this.duration * 0.95;
            if (currentPosition < 0) {
                return;
            }
            long position = currentPosition;
            long total = this.duration;
            // A position up to 1000 ms past the end counts as the end: with duration 100000,
            // 100600 is saved as 100000 while 101500 is not saved at all.
            if (position > total) {
                if (position > 1000L + total) {
                    return;
                }
                currentPosition = (int) total;
            }
            if (!finished) {
                progress = currentPosition;
            }
            // Example with duration 100000 and the play url marked over: position 96000 reaches
            // 95000, so progress stays 0 and the entry is deleted; 90000 would be saved as
            // progress.
            if (progress == 0) {
                VodTagDBMgr.Ins().deleteCachePlayUrl(this.movie.getVodId(), this.playUrl.getUrl());
                return;
            }
            // The stored total follows the current duration, so progress and total in the entry
            // come from the same stream.
            this.playUrl.setPlayProgress(progress);
            this.playUrl.setPlayTotalProgress((int) this.duration);
            VodTagDBMgr.Ins().insertCachePlayUrl(this.playUrl);
        }
    }

    // 加载详情及剧集
    public final void loadMovieDetail() {
        // Any detail load still running is dropped first. A new one starts only while detail is
        // null and the user is logged in, so onResume loads nothing once a detail is held; the
        // recommendation pick clears detail to force a new load.
        LambdaObserver previous = this.detailSub;
        if (previous != null) {
            DisposableHelper.dispose(previous);
            this.detailSub = null;
        }
        if (this.detail == null && AuthManager.getInstance().isLoggedIn()) {
            Observable source = MovieTagHelper.getInstance().scanVODTagDetail(AuthManager.getInstance(), getContext(),
                    this.movie, requestParams);
            // The mapper runs on the io scheduler before the result moves to the main thread.
            // Image urls are made absolute against the current vod host here.
            Function mapper = new Function() {
                @Override
                public final Object apply(Object s) {
                    // The mapper edits the detail in place and returns the same object.
                    VODDetail vodDetail = (VODDetail) s;
                    MovieDetailsFragment.this.getResources();
                    String curVodHost = HostUtil.Ins().getCurVodHost();
                    vodDetail.setImgUrl(MovieTagHelper.getInstance().makeAbsUrl(curVodHost, vodDetail.getImgUrl()));
                    vodDetail.setBgImgUrl(MovieTagHelper.getInstance().makeAbsUrl(curVodHost, vodDetail.getBgImgUrl()));
                    String vodDetailTitle = vodDetail.getTitle();
                    if (!TextUtils.isEmpty(vodDetailTitle)) {
                        // When the title matches TitlePatterns.TITLE, only the last capture group
                        // is kept as the title.
                        Matcher matcher = TitlePatterns.TITLE.matcher(vodDetailTitle);
                        if (matcher.find()) {
                            vodDetail.setTitle(matcher.group(matcher.groupCount()));
                        }
                    }
                    // One tab label per page. With 23 episodes and pages of 10, maxPage is 2 + 1 =
                    // 3 and the labels are "1-10", "11-20", "21-23"; with 21 episodes the last
                    // page holds one episode and is labelled just "21".
                    ArrayList<String> pageTags = new ArrayList<>();
                    int playUrlNum = vodDetail.getPlayUrlNum();
                    VodMovie kindVodItem = MovieDetailsFragment.this.movie;
                    // Type ids 4 to 7 page their episodes 10 at a time and every other type 20.
                    // The same rule is repeated in the detail consumer, updateEpisodeGrid,
                    // PlaybackHandler case 1, PageListener and PageRowListener, so they must all
                    // change together. A movie without a title takes its type from the detail below,
                    // so that type is the one read here.
                    String typeId = TextUtils.isEmpty(kindVodItem.getTitle()) ? vodDetail.getTypeId() : kindVodItem.getTypeId();
                    int pageSize = typeId.equals("4") || typeId.equals("5") || typeId.equals("6") || typeId.equals("7") ? 10 : 20;
                    int maxPage = (playUrlNum / pageSize) + (playUrlNum % pageSize != 0 ? 1 : 0);
                    for (int i = 0; i < maxPage; i++) {
                        int start = (i * pageSize) + 1;
                        int end = Math.min(start + pageSize - 1, playUrlNum);
                        if (start == end) {
                            pageTags.add(String.valueOf(end));
                        } else {
                            pageTags.add(String.format("%d-%d", Integer.valueOf(start), Integer.valueOf(end)));
                        }
                    }
                    vodDetail.setPageTitles(pageTags);
                    // A movie opened without a title is completed from the detail, so the type id
                    // read by the consumer below is the detail's.
                    if (TextUtils.isEmpty(MovieDetailsFragment.this.movie.getTitle())) {
                        MovieDetailsFragment.this.movie.setTitle(vodDetail.getTitle());
                        MovieDetailsFragment.this.movie.setSrcTitle(vodDetail.getTitle());
                        MovieDetailsFragment.this.movie.setTypeId(vodDetail.getTypeId());
                        MovieDetailsFragment.this.movie.setVClass(vodDetail.getvClass());
                        MovieDetailsFragment.this.movie.setVVersion(vodDetail.getvVserion());
                        MovieDetailsFragment.this.movie.setLang(vodDetail.getLanguage());
                        MovieDetailsFragment.this.movie.setArea(vodDetail.getArea());
                        MovieDetailsFragment.this.movie.setImg(vodDetail.getImgUrl());
                        MovieDetailsFragment.this.movie.setBgImg(vodDetail.getBgImgUrl());
                        MovieDetailsFragment.this.movie.setHfImg(vodDetail.getHfImg());
                        MovieDetailsFragment.this.movie.setDirector(vodDetail.getDirector());
                        MovieDetailsFragment.this.movie.setActor(vodDetail.getActor());
                        MovieDetailsFragment.this.movie.setYear(vodDetail.getYear());
                        MovieDetailsFragment.this.movie.setScore(vodDetail.getScore());
                        MovieDetailsFragment.this.movie.setDesc(vodDetail.getvDesc());
                        MovieDetailsFragment.this.movie.setVideoNum(vodDetail.getVideoNum());
                        MovieDetailsFragment.this.movie.setVideoTotal(vodDetail.getVideoTotal());
                    }
                    return vodDetail;
                }
            };
            Observable observable = new ObservableMap<>(source, mapper).subscribeOn(Schedulers.io())
                    .observeOn(o6.b_2.a());
            Consumer resultConsumer = new Consumer() {
                @Override
                public final void accept(Object value) {
                    // Receives the mapped detail and rebuilds the episode UI from it, then starts
                    // playback. playPos is first clamped to the episode list: a negative value or
                    // one past the end falls back to episode 0.
                    VODDetail vodDetail = (VODDetail) value;
                    Objects.toString(vodDetail);
                    MovieDetailsFragment fragment = MovieDetailsFragment.this;
                    fragment.detail = vodDetail;
                    Objects.toString(vodDetail);
                    if (vodDetail != null) {
                        String content = fragment.detail.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            fragment.introText.setVisibility(View.VISIBLE);
                            fragment.introText.setText(content);
                        } else {
                            fragment.introText.setVisibility(View.GONE);
                        }
                        fragment.playUrls = vodDetail.getPlayUrls();
                        // Both rows get fresh adapters each time a detail arrives; the paging row
                        // receives all tab labels at once.
                        ArrayObjectAdapter channelAdapter = fragment.pageItems = new ArrayObjectAdapter(fragment.channelList);
                        fragment.pageRowAdapter = new ItemBridgeAdapter(channelAdapter);
                        ArrayObjectAdapter pagingAdapter = new ArrayObjectAdapter(fragment.pagingList);
                        ItemBridgeAdapter pagingRowAdapter = new ItemBridgeAdapter(pagingAdapter);
                        pagingAdapter.addAll(0, vodDetail.getPageTitles());
                        fragment.pagingGrid.setAdapter(pagingRowAdapter);
                        int playPos = fragment.movie.getPlayPos();
                        if (playPos < 0) {
                            playPos = 0;
                        }
                        if (playPos >= fragment.playUrls.size()) {
                            playPos = 0;
                        }
                        fragment.movie.setPlayPos(playPos);
                        // The episode row shows only the page holding playPos: playPos 27 with
                        // pages of 20 gives page 1 and items 20 to 39, or fewer if the list ends
                        // sooner.
                        int pageSize = fragment.movie.getTypeId().equals("4") || fragment.movie.getTypeId().equals("5") || fragment.movie.getTypeId().equals("6") || fragment.movie.getTypeId().equals("7") ? 10 : 20;
                        int pageIndex = playPos / pageSize;
                        int fromIndex = pageIndex * pageSize;
                        int toIndex = Math.min(fromIndex + pageSize, fragment.playUrls.size());
                        fragment.pageItems.clear();
                        fragment.pageItems.addAll(0, fragment.playUrls.subList(fromIndex, toIndex));
                        // Columns per row: 5 for types 4 to 7 and 10 otherwise, so a full page of
                        // 10 or 20 fills two rows.
                        int spanCount = fragment.movie.getTypeId().equals("4") || fragment.movie.getTypeId().equals("5") || fragment.movie.getTypeId().equals("6") || fragment.movie.getTypeId().equals("7") ? 5 : 10;
                        EpisodePresenter presenter = fragment.channelList;
                        VerticalGridView grid = fragment.channelGrid;
                        ItemBridgeAdapter bridge = fragment.pageRowAdapter;
                        // the grid layout and focus highlight are set up only once
                        if (!presenter.layoutReady) {
                            presenter.layoutReady = true;
                            grid.setVerticalSpacing(10);
                            grid.setHorizontalSpacing(10);
                            FocusHighlightHelper.setupBrowseItemFocusHighlight(bridge, presenter.zoomIndex, presenter.useDimmer);
                            grid.setNumColumns(spanCount);
                        }
                        fragment.channelGrid.setAdapter(fragment.pageRowAdapter);
                        if (playPos < fragment.playUrls.size()) {
                            int currentIndex = fragment.playUrls.get(playPos).getUrlIndex();
                            fragment.channelList.selectedIndex = currentIndex;
                        }
                        fragment.updateEpisodeGrid();
                        fragment.pagingList.selectPosition(fragment.pagingGrid, pageIndex);
                        // Focus goes to the page tab and to the episode's place within that page:
                        // playPos 27 with pages of 20 selects tab 1 and item 7.
                        fragment.channelList.selectPosition(fragment.channelGrid, playPos - fromIndex);
                        // The paging row is made visible only when the detail reports multiple
                        // play urls; nothing here hides it again.
                        if (fragment.detail.isMultiPlayUrls()) {
                            fragment.pagingGrid.setVisibility(View.VISIBLE);
                        }
                        fragment.scrollView.smoothScrollTo(0, 0);
                        fragment.loadRecommendations();
                    }
                    // Runs whether or not a detail came: the play url load starts at once, and
                    // bindMovieInfo binds the panel now if the mapper supplied a missing title.
                    MovieDetailsFragment.this.reloadPlayUrl();
                    MovieDetailsFragment.bindMovieInfo(MovieDetailsFragment.this, MovieDetailsFragment.this.movie);
                }
            };
            // Errors of the detail load go to ThrowableSink.
            LambdaObserver observer = new LambdaObserver<>(resultConsumer, new ThrowableSink(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
            observable.subscribe(observer);
            this.detailSub = observer;
        }
    }

    /**
     * Shows the loading overlay and, unless a stream is already live, starts the net-speed source
     * whose values go to TitleTextConsumer; hideLoading stops both.
     */
    public final void showLoading() {
        if (this.loadingLayout.getVisibility() != View.VISIBLE) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.loadingSpinner.startAnim();
        }
        LambdaObserver sub = this.loadSub;
        if (sub == null || sub.isDisposed()) {
            MovieTagHelper.getInstance();
            NetSpeedSource source = new NetSpeedSource();
            Observable observable = new ObservableCreate<>(source).subscribeOn(Schedulers.io())
                    .observeOn(o6.b_2.a());
            LambdaObserver observer = new LambdaObserver<>(new TitleTextConsumer(this), new ErrorIgnorer(),
                    Functions.EMPTY_ACTION, Functions.emptyConsumer());
            observable.subscribe(observer);
            this.loadSub = observer;
        }
    }

    /**
     * Stops and frees the current player and resets the view's states to 0. playerReady is cleared
     * first, so a savePlayProgress call made afterwards writes nothing; callers that want the
     * position kept save before calling this.
     */
    public final void releasePlayer() {
        this.playerReady = false;
        IjkVideoView view = this.playerView;
        if (view != null) {
            IMediaPlayer player = view.mediaPlayer;
            if (player != null) {
                player.stop();
                view.mediaPlayer.release();
                view.mediaPlayer = null;
                view.currentState = 0;
                view.targetState = 0;
                ((AudioManager) view.appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            }
            // Runs even when the view held no player.
            MediaPlayerService.clearPlayer();
        }
    }

    /**
     * Drops the pending load started by scheduleLoadPlayUrl, if any; called on prepare, at
     * buffering end and when the page exits.
     */
    public final void cancelDelayedLoad() {
        LambdaObserver sub = this.delayedSub;
        if (sub != null) {
            DisposableHelper.dispose(sub);
            this.delayedSub = null;
        }
    }

    /**
     * Mutes instead of pausing, so the stream keeps its place; onResume restores full volume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        IMediaPlayer player = this.playerView.mediaPlayer;
        if (player != null) {
            player.setVolume(0.0F, 0.0F);
        }
    }

    /**
     * z true steps back one episode and false forward, wrapping at both ends: with 12 episodes,
     * back from 0 gives 11 and forward from 11 gives 0. Does nothing until both movie and detail
     * are present.
     */
    public final void switchEpisode(boolean z) {
        int step;
        VodMovie current = this.movie;
        if (current != null && this.detail != null) {
            int playPos = current.getPlayPos();
            if (z) {
                step = -1;
            } else {
                step = 1;
            }
            int nextPlayPos = step + playPos;
            int playUrlNum = this.detail.getPlayUrlNum();
            if (nextPlayPos < 0) {
                nextPlayPos = playUrlNum - 1;
            } else if (nextPlayPos >= playUrlNum) {
                nextPlayPos = 0;
            }
            String.format("nextPlayPos=%d curPlayPos=%d", Integer.valueOf(nextPlayPos), Integer.valueOf(playPos));
            selectEpisode(nextPlayPos);
        }
    }

    /**
     * Restores the volume, hands the current login headers to the player and then asks for the
     * detail, which loads nothing when one is already held.
     */
    @Override
    public final void onResume() {
        super.onResume();
        IMediaPlayer player = this.playerView.mediaPlayer;
        if (player != null) {
            player.setVolume(1.0F, 1.0F);
        }
        onAuthRefreshed();
        loadMovieDetail();
    }

    /**
     * Flips the player between playing and paused and sets the button label to match.
     */
    public final void togglePlayPause() {
        if (this.playerView.isPlaying()) {
            this.playerView.pause();
            updatePlayButton(false);
        } else {
            this.playerView.start();
            updatePlayButton(true);
        }
    }

    /**
     * Moves to another episode: stores the new playPos, re-marks the episode grid and reloads the
     * play url at once. Picking the current episode again does nothing.
     */
    public final void selectEpisode(int position) {
        if (position != this.movie.getPlayPos()) {
            this.movie.setPlayPos(position);
            updateEpisodeGrid();
            reloadPlayUrl();
        }
    }

    /**
     * Runs before super.onStart. When the page is visible to the user, it shows the info panel
     * again through message 1 and refreshes the recommendations; the visibility is kept so
     * onAuthRefreshed can decide whether to reload the play url.
     */
    @Override
    public final void onStart() {
        if (this.userVisible) {
            this.infoHidden = false;
            loadRecommendations();
            Utils.sendMsg(this.messageHandler, 1);
        }
        this.wasVisibleOnStop = this.userVisible;
        super.onStart();
    }

    /**
     * Marks playPos in the episode grid and moves the page-tab selection to its page: playPos 27
     * with pages of 10 selects tab 2. Does nothing for a playPos outside playUrls.
     */
    public final void updateEpisodeGrid() {
        if (this.channelList != null && this.movie != null && this.playUrls != null) {
            int playPos = this.movie.getPlayPos();
            if (playPos >= 0 && playPos < this.playUrls.size()) {
                this.channelList.selectedIndex = playPos;
                RecyclerView.Adapter adapter = this.pageRowAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (this.pagingList != null && this.playUrls != null) {
                    int pageSize = this.movie.getTypeId().equals("4") || this.movie.getTypeId().equals("5") || this.movie.getTypeId().equals("6") || this.movie.getTypeId().equals("7") ? 10 : 20;
                    int pageIndex = playPos / pageSize;
                    this.pagingList.selectedPosition = pageIndex;
                    View grid = this.pagingGrid;
                    if (grid != null) {
                        // Posted to the paging grid, so DelayedTask with code 1 runs after the
                        // work already queued on the main thread.
                        grid.post(new DelayedTask(this, 1));
                    }
                }
            }
        }
    }

    /**
     * Maps a position in ms onto the seek bar: with max 1000 and duration 120000, position 30000
     * gives 1000 * 30000 / 120000 = 250. Primary and secondary progress take the same value, and
     * the time text shows whole seconds.
     */
    public final void updateSeekBar(float position) {
        int progress = (int) ((((float) this.seekBar.getMax()) * position) / ((float) this.duration));
        this.seekBar.setProgress(progress);
        this.seekBar.setSecondaryProgress(progress);
        this.currentTimeText.setText(TimeText.format((int) (position / 1000.0F)));
    }

    /**
     * Breaks the links from long-lived objects back to this page: the event bus registration, the
     * handler's queue and owner, the option presenters, and the owner fields of the listeners
     * cleared here, whose callbacks then return early.
     */
    @Override
    public final void releaseReferences() {
        EventBus.getInstance().unregister(this);
        // Removing every queued message first means no pending hide, save or seek runs after the
        // owner is gone.
        PlaybackHandler ph = this.messageHandler;
        if (ph != null) {
            ph.removeCallbacksAndMessages(null);
            ph.owner = null;
            this.messageHandler = null;
        }
        LambdaObserver subscription = this.recommendSub;
        if (subscription != null) {
            DisposableHelper.dispose(subscription);
            this.recommendSub = null;
        }
        if (this.speedList != null) {
            this.speedList.release();
            this.speedList = null;
        }
        if (this.decodeList != null) {
            this.decodeList.release();
            this.decodeList = null;
        }
        if (this.aspectList != null) {
            this.aspectList.release();
            this.aspectList = null;
        }
        if (this.audioList != null) {
            this.audioList.release();
            this.audioList = null;
        }
        if (this.subtitleList != null) {
            this.subtitleList.release();
            this.subtitleList = null;
        }
        if (this.speedListener != null) {
            this.speedListener.owner = null;
            this.speedListener = null;
        }
        if (this.decodeListener != null) {
            this.decodeListener.owner = null;
            this.decodeListener = null;
        }
        if (this.aspectListener != null) {
            this.aspectListener.owner = null;
            this.aspectListener = null;
        }
        if (this.trackListener != null) {
            this.trackListener.owner = null;
            this.trackListener = null;
        }
        if (this.episodeListener != null) {
            this.episodeListener.owner = null;
            this.episodeListener = null;
        }
        if (this.seekListener != null) {
            this.seekListener.owner = null;
            this.seekListener = null;
        }
        if (this.preparedListener != null) {
            this.preparedListener.owner = null;
            this.preparedListener = null;
        }
        if (this.infoListener != null) {
            this.infoListener.owner = null;
            this.infoListener = null;
        }
        if (this.errorListener != null) {
            this.errorListener.owner = null;
            this.errorListener = null;
        }
        if (this.completionListener != null) {
            this.completionListener.owner = null;
            this.completionListener = null;
        }
    }

    /**
     * Leaving the page: handler messages and the edge hint stop, progress is saved, all loads are
     * disposed and the player released. The stored play url is then scanned and turned into a
     * history entry whose bundle goes to the parent page.
     */
    @Override
    public final void onPageExit() {
        Handler handler = this.messageHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EdgeHint hint = this.cache;
        if (hint != null) {
            hint.cancel();
            hint.release();
        }
        // Must run before releasePlayer, which clears playerReady and would make savePlayProgress
        // return without saving.
        savePlayProgress();
        if (this.detailSub != null) {
            DisposableHelper.dispose(this.detailSub);
            this.detailSub = null;
        }
        if (this.playUrlSub != null) {
            DisposableHelper.dispose(this.playUrlSub);
            this.playUrlSub = null;
        }
        // The pending delayed load, the net-speed source and the options load stop too; onResume
        // loads the detail again, which restarts playback.
        cancelDelayedLoad();
        hideLoading(this);
        if (this.optionsSub != null) {
            DisposableHelper.dispose(this.optionsSub);
            this.optionsSub = null;
        }
        releasePlayer();
        // store the watched position in the history and report it to the parent page
        Observable observable = MovieTagHelper.getInstance().scanPlayUrl(movie).flatMap(new HistoryAction(this) {
            @Override
            public final Object apply(Object s) {
                VODPlayUrl vodPlayUrl = (VODPlayUrl) s;
                MovieDetailsFragment.this.movie.setPlayProgress(vodPlayUrl.getPlayProgress());
                // The extra description gets the progress as formatted seconds: 125000 ms is
                // passed to TimeText as 125.
                MovieDetailsFragment.this.movie.setExDesc(TimeText.format(vodPlayUrl.getPlayProgress() / 1000));
                Observable createHistoryObservable = MovieTagHelper.getInstance()
                        .createHistoryObservable(MovieDetailsFragment.this.getContext(), MovieDetailsFragment.this.movie);
                HistoryBundleMapper mapper = new HistoryBundleMapper(this);
                return new ObservableMap<>(createHistoryObservable, mapper);
            }
        });
        Consumer resultConsumer = new Consumer() {
            @Override
            public final void accept(Object s) {
                Bundle bundle = (Bundle) s;
                // The result is sent only while the fragment is still added, since
                // getParentFragmentManager throws when there is no fragment manager.
                if (MovieDetailsFragment.this.isAdded()) {
                    MovieDetailsFragment.this.getParentFragmentManager();
                    FragmentManager manager = MovieDetailsFragment.this.getParentFragmentManager();
                    manager.setFragmentResult("KEY_CALLBACK_FAV_HISTORY", bundle);
                }
            }
        };
        // Errors of this chain go to ThrowableMessageLogger.
        observable.subscribe(new LambdaObserver<>(resultConsumer, new ThrowableMessageLogger(), Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    /**
     * Called on resume: when logged in and the token is not expired, fresh request headers go to
     * the player view, and the play url is reloaded if a detail is held and a reload was asked
     * for.
     */
    @Override
    public final void onAuthRefreshed() {
        UsrInfo.Ins().tokenExpired();
        if (AuthManager.getInstance().isLoggedIn() && !UsrInfo.Ins().tokenExpired()) {
            IjkVideoView view = this.playerView;
            if (view != null) {
                Map<String, String> headers = AuthManager.getInstance().getHeaders(getContext(), false);
                // Under the view's lock the headers are kept as pending and applied at once if a
                // player exists; with no player they stay pending on the view.
                synchronized (view) {
                    view.pendingHeaders = headers;
                    IMediaPlayer player = view.mediaPlayer;
                    if (player != null && headers != null) {
                        player.updateHeader(headers);
                        view.pendingHeaders = null;
                    }
                }
                // Both flags are cleared so each request causes one reload.
                if (this.detail != null && (this.wasVisibleOnStop || this.reloadPending)) {
                    this.wasVisibleOnStop = false;
                    this.reloadPending = false;
                    reloadPlayUrl();
                }
            }
        }
    }

    /**
     * Adds one focusable name chip to the tag row; primary picks the other background, used for
     * directors. Margins are set on the right, top and bottom only. A blank name, or a call with
     * no context or tag row, adds nothing.
     */
    public final void addTag(String name, boolean primary, int marginEnd, int topMargin, int hPadding, int vPadding) {
        if (TextUtils.isEmpty(name) || this.getContext() == null || this.tagLayout == null) {
            return;
        }
        TextView tv = new TextView(this.getContext());
        tv.setText(name);
        tv.setTextColor(this.getResources().getColorStateList(R.color.lean_vod_play_text_color_selector));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16.0f);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(hPadding, vPadding, hPadding, vPadding);
        tv.setBackgroundResource(primary ? R.drawable.lean_vod_play_selector1 : R.drawable.lean_vod_play_selector);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setClickable(true);
        // Down from any chip goes to the full button.
        tv.setNextFocusDownId(R.id.full);
        tv.setOnClickListener(new NameClickListener(this, name, 2));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-2, -2);
        params.leftMargin = 0;
        params.rightMargin = marginEnd;
        params.topMargin = topMargin;
        params.bottomMargin = topMargin;
        this.tagLayout.addView(tv, params);
    }

    /**
     * Splits a name list on " / ", "/", full-width and ideographic commas, "|" and ",", trimming
     * each name and dropping blanks; maxItems of 0 or less means no limit. Example: "Ann / Bob、Cy"
     * becomes "Ann,Bob,Cy" and gives [Ann, Bob, Cy], or [Ann, Bob] with maxItems 2. A null or
     * empty raw gives an empty list.
     */
    public final List<String> splitNames(String raw, int maxItems) {
        ArrayList<String> out = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return out;
        }
        String normalized = raw.replace(" / ", "/")
                .replace("/", ",")
                .replace("\uff0c", ",")
                .replace("\u3001", ",")
                .replace("|", ",");
        for (String token : normalized.split(",")) {
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            String name = token.trim();
            if (name.isEmpty()) {
                continue;
            }
            out.add(name);
            if (maxItems > 0 && out.size() >= maxItems) {
                break;
            }
        }
        // no separators found: fall back to splitting on whitespace
        if (out.isEmpty()) {
            for (String token : raw.trim().split("\\s+")) {
                if (TextUtils.isEmpty(token)) {
                    continue;
                }
                String name = token.trim();
                if (name.isEmpty()) {
                    continue;
                }
                out.add(name);
                if (maxItems > 0 && out.size() >= maxItems) {
                    break;
                }
            }
        }
        return out;
    }

    // Reads the saved play position and favourite state, then shows the movie info.
    public final void loadMovieInfo() {
        // Drops an earlier info load before starting another.
        LambdaObserver previous = this.recommendSub;
        if (previous != null) {
            DisposableHelper.dispose(previous);
            this.recommendSub = null;
        }
        // The source runs on the io scheduler and performs both database lookups synchronously,
        // one after the other. This sets playPos and favorited before the movie is emitted.
        ObservableOnSubscribe source = new ObservableOnSubscribe<VodMovie>() {
            @Override
            public final void subscribe(ObservableEmitter<VodMovie> emitter) {
                try {
                    MovieDetailsFragment fragment = MovieDetailsFragment.this;
                    // Once favLoaded is set the lookups are skipped, and the source just completes
                    // without emitting.
                    if (fragment.movie != null && !fragment.favLoaded) {
                        Context context = fragment.getContext();
                        MovieTagHelper.getInstance();
                        VodMovie historyMovie = MovieDetailsFragment.this.movie;
                        Consumer historyConsumer = new Consumer() {
                            @Override
                            public final void accept(Object s) {
                                // A stored negative position is read as episode 0.
                                int playPos = ((VodMovie) s).getPlayPos();
                                int pos = playPos < 0 ? 0 : playPos;
                                MovieDetailsFragment.this.movie.setPlayPos(pos);
                            }
                        };
                        Consumer historyError = new Consumer() {
                            @Override
                            public final void accept(Object s) {
                                Throwable error = (Throwable) s;
                                // A movie with no history entry also lands here, because the query
                                // signals a missing row as an error, so it starts at episode 0.
                                MovieDetailsFragment.this.movie.setPlayPos(0);
                            }
                        };
                        Action emptyAction = Functions.EMPTY_ACTION;
                        Observer historyObserver = new LambdaObserver<>(historyConsumer, historyError, emptyAction, Functions.emptyConsumer());
                        Observable.create(new ObservableOnSubscribe<VodMovie>() {
                            @Override
                            public final void subscribe(ObservableEmitter<VodMovie> historyEmitter) {
                            try {
                                VodMovie history = VodTagDBMgr.Ins()
                                        .queryHistoryMovie(new KeyBuilder().historyKey(context), historyMovie.getVodId());
                                Objects.toString(history);
                                if (!historyEmitter.isDisposed()) {
                                    if (history != null) {
                                        historyEmitter.onNext(history);
                                        historyEmitter.onComplete();
                                    } else {
                                        historyEmitter.onError(new Throwable());
                                    }
                                }
                            } catch (Throwable error) {
                                Exceptions.throwIfFatal(error);
                                historyEmitter.onError(error);
                            }
                            }
                        }).subscribe(historyObserver);
                        MovieTagHelper.getInstance();
                        VodMovie favMovie = MovieDetailsFragment.this.movie;
                        Consumer favConsumer = new Consumer() {
                            @Override
                            public final void accept(Object s) {
                                VodMovie vodMovie = (VodMovie) s;
                                // Any row found for this vod id marks the movie a favourite.
                                MovieDetailsFragment.this.favorited = true;
                            }
                        };
                        Consumer favError = new Consumer() {
                            @Override
                            public final void accept(Object s) {
                                Throwable error = (Throwable) s;
                                // A missing favourite row, or a failed query, clears the flag.
                                MovieDetailsFragment.this.favorited = false;
                            }
                        };
                        Observer favObserver = new LambdaObserver<>(favConsumer, favError, emptyAction, Functions.emptyConsumer());
                        Observable.create(new ObservableOnSubscribe<VodMovie>() {
                            @Override
                            public final void subscribe(ObservableEmitter<VodMovie> favEmitter) {
                            try {
                                VodMovie fav = VodTagDBMgr.Ins()
                                        .queryFavMovie(new KeyBuilder().favoriteKey(context), favMovie.getVodId());
                                Objects.toString(fav);
                                if (!favEmitter.isDisposed()) {
                                    if (fav != null) {
                                        favEmitter.onNext(fav);
                                        favEmitter.onComplete();
                                    } else {
                                        favEmitter.onError(new Throwable());
                                    }
                                }
                            } catch (Throwable error) {
                                Exceptions.throwIfFatal(error);
                                favEmitter.onError(error);
                            }
                            }
                        }).subscribe(favObserver);
                        MovieDetailsFragment current = MovieDetailsFragment.this;
                        // favResult gets the stored state, so the caller sees it even when the
                        // collect button is never pressed.
                        current.favResult.putBoolean("KEY_FAV_ADD_DEL", current.favorited);
                        ObservableEmitter<VodMovie> createEmitter = emitter;
                        if (!createEmitter.isDisposed()) {
                            // Only a movie with a title is emitted for binding; without one the
                            // stream completes and the panel waits for the detail to supply it.
                            if (!TextUtils.isEmpty(MovieDetailsFragment.this.movie.getTitle())) {
                                createEmitter.onNext(MovieDetailsFragment.this.movie);
                            }
                            createEmitter.onComplete();
                        }
                        return;
                    }
                    ObservableEmitter<VodMovie> createEmitter = emitter;
                    if (!createEmitter.isDisposed()) {
                        createEmitter.onComplete();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows any Throwable, checked or not, without wrapping: T is inferred as an
            // unchecked type at the call site and the cast is erased.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        Observable observable = new ObservableCreate<>(source).subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a());
        Consumer infoConsumer = new Consumer() {
            @Override
            public final void accept(Object s) {
                VodMovie vodMovie = (VodMovie) s;
                MovieDetailsFragment.bindMovieInfo(MovieDetailsFragment.this, vodMovie);
            }
        };
        // Errors go to RxJava's missing-error handler, which forwards them to the global
        // RxJavaPlugins hook.
        LambdaObserver observer = new LambdaObserver<>(infoConsumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        this.recommendSub = observer;
    }

    /**
     * Refills the recommendation row from the local database on the calling thread, passing
     * VodTagDBMgr the chosen key, a random 0 or 1 and 10.
     */
    public final void loadRecommendations() {
        List<VodMovie> recommendations;
        String key;
        boolean hasData;

        String queryKey = movie.getQueryKey();
        // A query key containing either of the two marker words, or a scanType of 2, is replaced
        // by the fixed recommendation key; any other key is used as it is.
        if (!queryKey.contains("历史") && !queryKey.contains("收藏") && !queryKey.contains("\"scanType\":2")) {
            key = queryKey;
        } else {
            key = "{\"topicId\":\"电影\",\"method\":\"1-1-33\",\"topicName\":\"推荐\"}";
        }
        recommendations = VodTagDBMgr.Ins().queryMovies(key, new Random().nextInt(2), 10);
        hasData = !recommendations.isEmpty();
        if (hasData) {
            // Each call replaces the items. An empty result hides the whole recommendation row.
            recommendationAdapter.clear();
            recommendationAdapter.addAll(0, recommendations);
        } else {//无数据
            recommendationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The path that starts playback of the current episode: it cancels any pending load, writes
     * the movie to history, scans its play url and, after delayMillis, passes the result to
     * VodUrlConsumer with the retry flag. Callers use 0 for an immediate load, 5000 after a
     * recommendation pick and 20000 for retries after errors, stalls or lost network.
     */
    public final void scheduleLoadPlayUrl(long delayMillis, boolean retry) {
        cancelDelayedLoad();
        // The history write comes first; its emitted value only triggers the scan, which reads the
        // movie field.
        Observable observable = MovieTagHelper.getInstance().createHistoryObservable(getContext(), movie)
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object s) {
                        VodMovie vodMovie = (VodMovie) s;
                        return MovieTagHelper.getInstance().scanPlayUrl(MovieDetailsFragment.this.movie);
                    }
                }).delay(delayMillis, TimeUnit.MILLISECONDS).observeOn(o6.b_2.a());
        // Errors go to ErrorIgnorer; delayedSub is what cancelDelayedLoad disposes.
        VodUrlConsumer consumer = new VodUrlConsumer(this, retry);
        LambdaObserver observer = new LambdaObserver<>(consumer, new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        delayedSub = observer;
    }

    /**
     * Fills title, player name, score and the director and actor chips from the movie. Returns
     * false and changes nothing when there is no title; bindMovieInfo uses that result to try
     * again later.
     */
    public final boolean bindTitle() {
        String title = movie == null ? null : movie.getTitle();
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        titleText.setText(title);
        int epNo = movie.getPlayPos() + 1;
        // A single-video movie shows the bare title; others add the 1-based episode, so "Show" at
        // playPos 2 becomes "Show_3".
        if (movie.getVideoTotal() == 1) {
            nameText.setText(title);
        } else {
            nameText.setText(String.format("%s_%d", title, Integer.valueOf(epNo)));
        }
        String score = movie.getScore();
        // A score of "0" counts as no score and is hidden.
        if (!TextUtils.isEmpty(score) && !score.equals("0")) {
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText(score);
        } else {
            scoreText.setVisibility(View.GONE);
        }
        VodMovie info = movie;
        if (this.tagLayout != null) {
            this.tagLayout.removeAllViews();
            if (info == null) {
                this.tagLayout.setVisibility(View.GONE);
            } else {
                // Up to 2 directors and 5 actors become chips, directors first; with neither, the
                // row is hidden.
                List<String> directors = this.splitNames(info.getDirector(), 2);
                List<String> actors = this.splitNames(info.getActor(), 5);
                if (directors.isEmpty() && actors.isEmpty()) {
                    this.tagLayout.setVisibility(View.GONE);
                } else {
                    int hSpace = PlaybackLauncher.dpToPx(6.0f);
                    int vSpace = PlaybackLauncher.dpToPx(4.0f);
                    int hPadding = PlaybackLauncher.dpToPx(6.0f);
                    int vPadding = PlaybackLauncher.dpToPx(3.0f);
                    for (String name : directors) {
                        addTag(name, true, hSpace, vSpace, hPadding, vPadding);
                    }
                    for (String name : actors) {
                        addTag(name, false, hSpace, vSpace, hPadding, vPadding);
                    }
                    this.tagLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * Retry load 20 s out, used when buffering starts or completion finds no network.
     */
    public static void scheduleReloadAfterDelay(MovieDetailsFragment t) {
        t.scheduleLoadPlayUrl(20000L, true);
    }

    /**
     * true means playing, so the button offers pause.
     */
    public final void updatePlayButton(boolean z) {
        this.pauseButton.setText(z ? R.string.pause : R.string.play);
    }

    public final void reloadPlayUrl() {
        scheduleLoadPlayUrl(0L, false);
    }

    /**
     * Runs the page's delayed and repeating UI work by message code on the looper of the thread
     * that created it in onCreate, so removeCallbacksAndMessages(null) stops all of it at once.
     * Once owner is cleared every message is ignored.
     */
    public static final class PlaybackHandler extends Handler {
        public MovieDetailsFragment owner;

        public PlaybackHandler(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void handleMessage(Message msg) {
            MovieDetailsFragment fragment = this.owner;
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // 0: hide the info panel, mark it hidden and queue message 3.
                case 0:
                    fragment.infoHidden = true;
                    Utils.sendMsg(this, 3);
                    if (fragment.infoPanel.getVisibility() == View.VISIBLE) {
                        fragment.infoPanel.setVisibility(View.GONE);
                    }
                    break;
                // 1: show the info panel and bring the episode row to playPos.
                case 1:
                    if (fragment.infoPanel.getVisibility() != View.VISIBLE) {
                        fragment.infoPanel.setVisibility(View.VISIBLE);
                        int playPos = fragment.movie.getPlayPos();
                        int maxPageSize = fragment.movie.getTypeId().equals("4") || fragment.movie.getTypeId().equals("5") || fragment.movie.getTypeId().equals("6") || fragment.movie.getTypeId().equals("7") ? 10 : 20;
                        int pageIndex = playPos / maxPageSize;
                        int episodeIndex = playPos % maxPageSize;
                        // The episode row is rebuilt only when playPos falls on a page other than
                        // the one shown, and only once the detail's episodes reach that page.
                        // Example: playPos 27 with pages of 10 gives page 2, items 20 to 29, and
                        // item 7 focused.
                        if (pageIndex != fragment.currentPage && fragment.playUrls != null
                                && pageIndex * maxPageSize < fragment.playUrls.size()) {
                            int startIndex = pageIndex * maxPageSize;
                            int endIndex = Math.min(startIndex + maxPageSize, fragment.playUrls.size());
                            fragment.pageItems.clear();
                            fragment.pageItems.addAll(0, fragment.playUrls.subList(startIndex, endIndex));
                            fragment.currentPage = pageIndex;
                        }
                        fragment.updateEpisodeGrid();
                        fragment.pagingList.selectPosition(fragment.pagingGrid, pageIndex);
                        fragment.channelList.selectPosition(fragment.channelGrid, episodeIndex);
                        // Focus is set later through DelayedFocusRunnable with the index inside
                        // the page.
                        fragment.channelGrid.post(new DelayedFocusRunnable(this, episodeIndex, 0));
                    }
                    break;
                // 3: show the prompt toast only while both showingPrompt and playerReady hold; the
                // flag is cleared either way, so the toast shows at most once per setting.
                case 3:
                    if (fragment.showingPrompt && fragment.playerReady) {
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.prompt_c), Toast.LENGTH_SHORT).show();
                    }
                    fragment.showingPrompt = false;
                    break;
                // 4: hide the control bar and stop its seek-bar refresh (message 6).
                case 4:
                    fragment.controlPanel.setVisibility(View.GONE);
                    Utils.removeMsg(this, 6);
                    break;
                // 5: when a stream is prepared, show the control bar, focus it later using arg1,
                // hide it again after 10 s and start the seek-bar refresh.
                case 5:
                    if (fragment.playerReady) {
                        fragment.controlPanel.setVisibility(View.VISIBLE);
                        fragment.seekBar.post(new DelayedFocusRunnable(this, msg.arg1, 1));
                        Utils.sendMsg(this, 4, 10000L);
                        Utils.sendMsg(this, 6);
                    }
                    break;
                // 6: refresh the seek bar once a second while the bar is shown, the user is not
                // seeking and the player is ready; when any condition fails the loop ends until
                // something sends 6 again.
                case 6:
                    if (!fragment.seekListener.seeking && fragment.playerReady && fragment.controlPanel.isShown()) {
                        fragment.updateSeekBar(fragment.playerView.getCurrentPosition());
                        sendEmptyMessageDelayed(6, 1000L);
                    }
                    break;
                // 7: save progress every 10 s while playing; the loop ends when seeking, paused,
                // not ready, or when the episode is marked over.
                case 7:
                    if (!fragment.seekListener.seeking && fragment.playerReady && fragment.playerView.isPlaying()) {
                        VODPlayUrl url = fragment.playUrl;
                        if (url != null && !url.isPlayOver()) {
                            fragment.savePlayProgress();
                            Utils.sendMsg(this, 7, 10000L);
                        }
                    }
                    break;
                // 8: seek to arg1 ms. A target at or past the end marks the episode over and moves
                // to the next one, except on the last episode, where it seeks 10 s before the
                // target: duration 600000 and target 600000 give 590000. A paused player is
                // started again.
                case 8: {
                    int target = msg.arg1;
                    long position = target;
                    if (position >= fragment.duration) {
                        if (!MovieDetailsFragment.isLastEpisode(fragment)) {
                            VODPlayUrl url = fragment.playUrl;
                            if (url != null) {
                                url.setPlayOver(true);
                            }
                            fragment.switchEpisode(false);
                            return;
                        }
                        target = (int) (position - 10000L);
                    }
                    // A target of 0 is sent as 1 ms.
                    int seekTo = target == 0 ? 1 : target;
                    fragment.playerView.seekTo(seekTo);
                    if (!fragment.playerView.isPlaying()) {
                        fragment.playerView.start();
                        fragment.updatePlayButton(true);
                    }
                    break;
                }
                // 9: open the settings list, first hiding any option grid left open and recorded
                // in the panel's tag.
                case 9:
                    if (fragment.settingsPanel.getVisibility() != View.VISIBLE) {
                        View tag = (View) fragment.settingsPanel.getTag();
                        if (tag != null) {
                            tag.setVisibility(View.GONE);
                            fragment.settingsPanel.setTag(null);
                        }
                        fragment.optionLayout.setVisibility(View.VISIBLE);
                        fragment.optionName.setText(R.string.setting);
                        // The subtitle entry shows only when the detail has subtitles, and the
                        // audio entry only when the audio list has items. Before the detail has
                        // loaded the subtitle entry stays hidden.
                        fragment.subtitlePanel.setVisibility(fragment.detail != null && fragment.detail.isHaveSub() ? View.VISIBLE : View.GONE);
                        fragment.audioPanel.setVisibility(fragment.audioRowAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                        fragment.settingsPanel.setVisibility(View.VISIBLE);
                        // SwitchRunnable with code 17 is posted to run after the panel is shown.
                        fragment.settingsPanel.post(new SwitchRunnable(this, 17));
                    }
                    break;
                // 10: close the settings panel.
                case 10:
                    if (fragment.settingsPanel.getVisibility() == View.VISIBLE) {
                        fragment.settingsPanel.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns user moves of the seek bar into a delayed seek: each change updates the time text and
     * queues message 8 with the target 1 s out.
     */
    public static final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * True from the first user move until updateProgressDisplay or buffering end clears it;
         * messages 6 and 7 do nothing while it is set.
         */
        public boolean seeking;
        public MovieDetailsFragment owner;

        public SeekListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            MovieDetailsFragment owner = this.owner;
            if (owner != null && fromUser) {
                // Before prepare there is no length to map onto, so moves are ignored.
                if (!owner.playerReady) {
                    return;
                }
                this.seeking = fromUser;
                // Target in ms: duration 600000 and progress 500 of max 1000 give 300000.
                long cpos = owner.duration * progress / bar.getMax();
                String.format("onProgressChanged progress=%d seekPos=%d duration=%d increment=%d max=%d",
                        Integer.valueOf(progress), Long.valueOf(cpos), Long.valueOf(this.owner.duration),
                        Integer.valueOf(bar.getKeyProgressIncrement()), Integer.valueOf(bar.getMax()));
                int icpos = (int) cpos;
                // Cancels the control bar's pending hide while seeking.
                Utils.removeMsg(this.owner.messageHandler, 4);
                this.owner.currentTimeText.setText(TimeText.format(icpos / 1000));
                Utils.sendMsgArg1(this.owner.messageHandler, icpos, 8, 1000L);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar bar) {

        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar) {

        }
    }

    /**
     * Handles key-downs on the player view, the info buttons, the control bar and the seek bar.
     * Every key pushes back the info panel's hide, and most cases return false so the view's own
     * handling (focus moves, clicks, seek steps) still runs.
     */
    public static final class KeyListener implements View.OnKeyListener {
        public MovieDetailsFragment owner;

        public KeyListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            Objects.toString(event);
            // Key-ups, and keys after the owner is cleared, are not handled.
            if (event.getAction() != KeyEvent.ACTION_DOWN || this.owner == null) {
                return false;
            }
            MovieDetailsFragment page = this.owner;
            postHideControls(page);
            View controls = page.controlPanel;
            // While the control bar is shown, a key also queues its hide 5 s out.
            if (controls != null && controls.isShown()) {
                Utils.sendMsg(page.messageHandler, 4, 5000L);
            }
            int viewId = view.getId();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // a second back press within 2s leaves the player
                    if (R.id.vod_ijkPlayView == viewId) {
                        long now = System.currentTimeMillis();
                        // The first press only records the time, shows the exit tip and consumes
                        // the key.
                        if (now - page.lastBackPress >= 2000L) {
                            page.lastBackPress = now;
                            AppMain.showToast(page.getContext(), R.layout.movies_details_page_exit_tips_layout,
                                    Gravity.BOTTOM, 0, PlaybackLauncher.dpToPx(30.0F), 0);
                            return true;
                        }
                    }
                    return false;
                // Menu hides the control bar and opens the settings list.
                case KeyEvent.KEYCODE_MENU:
                    Utils.sendMsg(page.messageHandler, 4);
                    Utils.sendMsg(page.messageHandler, 9);
                    return false;
                // From the three info buttons, Up jumps to the first visible, focusable chip of
                // the tag row.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (viewId == R.id.full || viewId == R.id.collect || viewId == R.id.back) {
                        // move focus up to the first director/actor tag
                        View tags = page.tagLayout;
                        if (tags != null && tags.getVisibility() == View.VISIBLE) {
                            int childCount = page.tagLayout.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View child = page.tagLayout.getChildAt(i);
                                if (child != null && child.getVisibility() == View.VISIBLE && child.isFocusable()) {
                                    child.requestFocus();
                                    return true;
                                }
                            }
                        }
                    }
                    // Up or Down on the player cancels the pending hide and shows the info panel
                    // at once.
                    if (R.id.vod_ijkPlayView == viewId) {
                        Utils.removeMsg(page.messageHandler, 0);
                        Utils.sendMsg(page.messageHandler, 1);
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (R.id.vod_ijkPlayView == viewId) {
                        Utils.removeMsg(page.messageHandler, 0);
                        Utils.sendMsg(page.messageHandler, 1);
                    }
                    return false;
                // Left, right, rewind and fast-forward on the player cancel the control bar's hide
                // and show it with arg1 0.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (R.id.vod_ijkPlayView == viewId) {
                        Utils.removeMsg(page.messageHandler, 4);
                        Utils.sendMsgArg1(page.messageHandler, 0, 5);
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (R.id.vod_ijkPlayView == viewId) {
                        // Before prepare the key is passed on unhandled.
                        if (!page.playerReady) {
                            return false;
                        }
                        page.togglePlayPause();
                        // After toggling, the control bar is shown with arg1 1.
                        Utils.sendMsgArg1(page.messageHandler, 1, 5);
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Routes clicks of the info buttons, control bar and settings entries. Each settings entry
     * hides the control bar and the entry list, records its grid in the panel's tag (read by Back
     * and message 9) and itself in optionLayout's tag, appends the option's name to the title and
     * shows its grid with the current choice selected.
     */
    public static final class ClickListener implements View.OnClickListener {
        public MovieDetailsFragment owner;

        public ClickListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            if (owner == null) {
                return;
            }
            int id = view.getId();
            if (R.id.collect == id) {
                MovieDetailsFragment fragment = owner;
                // Flips favorited and updates the icon at once. The database change then runs on
                // the io scheduler without being awaited.
                boolean nowFavorited = fragment.favorited ^= true;
                fragment.collectImage.setImageResource(nowFavorited ? R.drawable.id_collect
                        : R.drawable.lean_vod_play_collect_src);
                MovieTagHelper.getInstance();
                Context context = owner.getContext();
                VodMovie movie = owner.movie;
                boolean add = owner.favorited;
                FavoriteMovieSubscriber subscriber = new FavoriteMovieSubscriber(add, movie, context);
                ObservableCreate source = new ObservableCreate<>(subscriber);
                Function mapper = new Function() {
                    @Override
                    public final Object apply(Object s) {
                        VodMovie vodMovie = (VodMovie) s;
                        // insertTs is formatted as yyyy-MM-dd into the movie's extra description
                        // before the favourites table is updated.
                        vodMovie.setExDesc(new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(vodMovie.getInsertTs())));
                        VodTagDBMgr.Ins().updateFavMovies(vodMovie);
                        MovieDetailsFragment current = ClickListener.this.owner;
                        // favResult reads favorited when this mapper runs on the io scheduler, not
                        // at the time of the click.
                        current.favResult.putBoolean("KEY_FAV_ADD_DEL", current.favorited);
                        ClickListener.this.owner.favResult.putParcelable("KEY_FAV_MOVIE", CommonUtils.toParcelable(vodMovie));
                        return vodMovie;
                    }
                };
                // Subscribed with no consumers: the result is not observed, and errors go to
                // RxJava's global error hook.
                new ObservableMap<>(source, mapper).subscribeOn(Schedulers.io()).subscribe();
            } else if (R.id.full == id) {
                // Full toggles the info panel directly without touching infoHidden.
                View panel = owner.infoPanel;
                panel.setVisibility(panel.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
            } else if (R.id.back == id) {
                // Back sends the "action.op.back" action through PlaybackLauncher.
                PlaybackLauncher.sendAction(owner.getContext(), "action.op.back");
            } else if (R.id.pause == id) {
                owner.togglePlayPause();
            } else if (R.id.previous == id) {
                owner.switchEpisode(true);
            } else if (R.id.next == id) {
                owner.switchEpisode(false);
            } else if (R.id.setting == id) {
                MovieDetailsFragment fragment = owner;
                fragment.showAudioMenu = false;
                Utils.sendMsg(fragment.messageHandler, 4);
                Utils.sendMsg(owner.messageHandler, 9);
            } else if (R.id.control_audio_shortcut == id) {
                MovieDetailsFragment fragment = owner;
                fragment.showAudioMenu = true;
                Utils.sendMsg(fragment.messageHandler, 4);
                fragment.subtitlePanel.setVisibility(fragment.detail != null && fragment.detail.isHaveSub() ? View.VISIBLE : View.GONE);
                fragment.audioPanel.setVisibility(fragment.audioRowAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                fragment.settingsPanel.setVisibility(View.VISIBLE);
                fragment.optionName.setText(R.string.setting);
                fragment.settingsPanel.setTag(fragment.audioGrid);
                fragment.optionLayout.setTag(fragment.audioPanel);
                fragment.optionLayout.setVisibility(View.GONE);
                Resources resources = fragment.getResources();
                CharSequence text = fragment.optionName.getText();
                String string = resources.getString(R.string.set_audio);
                fragment.optionName.setText(resources.getString(R.string.movie_details_page_set_title_fmt, text, string));
                fragment.audioGrid.setVisibility(View.VISIBLE);
                fragment.audioList.showSelection(fragment.audioGrid, fragment.audioIndex);
            } else if (R.id.speed == id) {
                MovieDetailsFragment fragment = owner;
                Utils.sendMsg(fragment.messageHandler, 4);
                fragment.settingsPanel.setTag(fragment.speedGrid);
                fragment.optionLayout.setTag(view);
                fragment.optionLayout.setVisibility(View.GONE);
                Resources resources = fragment.getResources();
                CharSequence text = fragment.optionName.getText();
                String string = resources.getString(R.string.speed);
                fragment.optionName.setText(resources.getString(R.string.movie_details_page_set_title_fmt, text, string));
                fragment.speedGrid.setVisibility(View.VISIBLE);
                fragment.speedList.showSelection(fragment.speedGrid, fragment.speedIndex);
            } else if (R.id.decode == id) {
                MovieDetailsFragment fragment = owner;
                Utils.sendMsg(fragment.messageHandler, 4);
                fragment.settingsPanel.setTag(fragment.decodeGrid);
                fragment.optionLayout.setTag(view);
                fragment.optionLayout.setVisibility(View.GONE);
                Resources resources = fragment.getResources();
                CharSequence text = fragment.optionName.getText();
                String string = resources.getString(R.string.decode);
                fragment.optionName.setText(resources.getString(R.string.movie_details_page_set_title_fmt, text, string));
                fragment.decodeGrid.setVisibility(View.VISIBLE);
                fragment.decodeList.showSelection(fragment.decodeGrid, fragment.decodeIndex);
            } else {
                MovieDetailsFragment fragment = owner;
                // The aspect entry is matched by view reference, the other entries by id.
                if (fragment.aspectPanel == view) {
                    Utils.sendMsg(fragment.messageHandler, 4);
                    fragment.settingsPanel.setTag(fragment.aspectGrid);
                    fragment.optionLayout.setTag(view);
                    fragment.optionLayout.setVisibility(View.GONE);
                    Resources resources = fragment.getResources();
                    CharSequence text = fragment.optionName.getText();
                    String string = resources.getString(R.string.aspect_ratio);
                    fragment.optionName.setText(resources.getString(R.string.movie_details_page_set_title_fmt, text, string));
                    fragment.aspectGrid.setVisibility(View.VISIBLE);
                    fragment.aspectList.showSelection(fragment.aspectGrid, fragment.aspectIndex);
                } else if (R.id.subtitle == id) {
                    Utils.sendMsg(fragment.messageHandler, 4);
                    fragment.settingsPanel.setTag(fragment.subtitleGrid);
                    fragment.optionLayout.setTag(view);
                    fragment.optionLayout.setVisibility(View.GONE);
                    Resources resources = fragment.getResources();
                    CharSequence text = fragment.optionName.getText();
                    String string = resources.getString(R.string.set_subtitle);
                    fragment.optionName.setText(resources.getString(R.string.movie_details_page_set_title_fmt, text, string));
                    fragment.subtitleGrid.setVisibility(View.VISIBLE);
                    fragment.subtitleList.showSelection(fragment.subtitleGrid, fragment.subtitleIndex);
                } else if (R.id.audio == id) {
                    Utils.sendMsg(fragment.messageHandler, 4);
                    fragment.settingsPanel.setTag(fragment.audioGrid);
                    fragment.optionLayout.setTag(view);
                    fragment.optionLayout.setVisibility(View.GONE);
                    Resources resources = fragment.getResources();
                    CharSequence text = fragment.optionName.getText();
                    String string = resources.getString(R.string.set_audio);
                    fragment.optionName.setText(resources.getString(R.string.movie_details_page_set_title_fmt, text, string));
                    fragment.audioGrid.setVisibility(View.VISIBLE);
                    fragment.audioList.showSelection(fragment.audioGrid, fragment.audioIndex);
                }
            }
        }
    }

    /**
     * Handles the subtitle option list. Picking a new row updates both rows' statuses and stores
     * the row's url for this vod id; row 0 then turns subtitles off, while any other row loads the
     * chosen subtitle through loadPlayUrls.
     */
    public static final class EpisodeListener implements OnAdapterItemListener {
        public MovieDetailsFragment owner;

        public EpisodeListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int selPos) {
            MovieDetailsFragment owner = this.owner;
            if (owner != null) {
                if (owner.subtitleIndex != selPos) {
                    // An index past the end of the list is skipped, so the old row is only reset
                    // when it still exists.
                    if (owner.subtitleIndex < owner.subtitleItems.size()) {
                        ((DetailsRvItem) owner.subtitleItems.get(owner.subtitleIndex)).setStatus(2);
                        owner.subtitleRowAdapter.notifyItemChanged(owner.subtitleIndex);
                    }
                    if (selPos < owner.subtitleItems.size()) {
                        DetailsRvItem item = (DetailsRvItem) owner.subtitleItems.get(selPos);
                        item.setStatus(0);
                        owner.subtitleRowAdapter.notifyItemChanged(selPos);
                        owner.subtitleIndex = selPos;
                        String url = item.getVal();
                        SubtitlePrefs.getInstance().putSubtitle(owner.movie.getVodId(), url);
                        if (selPos == 0) {
                            // the first item turns subtitles off
                            if (owner.subtitleView != null) {
                                owner.subtitleView.setVisibility(View.GONE);
                                owner.subtitleView.setSubtitlePath(null);
                                // Pending messages of that code on the subtitle engine's handler
                                // are removed along with the path.
                                Handler handler = owner.subtitleView.subtitleEngine.handler;
                                if (handler != null) {
                                    handler.removeMessages(2184);
                                }
                            }
                        } else {
                            MovieDetailsFragment.loadPlayUrls(owner);
                        }
                    }
                }
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {

        }
    }

    /**
     * Handles the audio option list: the row's value is parsed as a track index and selected on
     * the underlying IjkMediaPlayer, and audioIndex follows the choice.
     */
    public static final class TrackListener implements OnAdapterItemListener {
        public MovieDetailsFragment owner;

        public TrackListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onItemClick(View view, int selPos) {
            MovieDetailsFragment owner = this.owner;
            if (owner != null) {
                if (owner.audioIndex != selPos) {
                    if (owner.audioIndex < owner.audioItems.size()) {
                        ((DetailsRvItem) owner.audioItems.get(owner.audioIndex)).setStatus(2);
                        owner.audioRowAdapter.notifyItemChanged(owner.audioIndex);
                    }
                    if (selPos < owner.audioItems.size()) {
                        DetailsRvItem item = (DetailsRvItem) owner.audioItems.get(selPos);
                        item.setStatus(0);
                        owner.audioRowAdapter.notifyItemChanged(selPos);
                        IjkVideoView playView = owner.playerView;
                        // A row value that is not a number throws NumberFormatException here.
                        int trackIndex = Integer.parseInt(item.getVal());
                        // With no unwrapped player the track is not switched, but the row status
                        // and audioIndex still change.
                        IjkMediaPlayer player = CommonUtils.unwrapIjkPlayer(playView.mediaPlayer);
                        if (player != null) {
                            player.selectTrack(trackIndex);
                        }
                        owner.audioIndex = selPos;
                    }
                }
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {

        }
    }

    /**
     * Handles the aspect ratio list: the parsed value is saved in preferences under
     * pref_key_aspect_ratio and applied to the render view, only when it differs from the view's
     * current ratio.
     */
    public static final class AspectRatioListener implements OnAdapterItemListener {
        public MovieDetailsFragment owner;

        public AspectRatioListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onItemClick(View view, int selPos) {
            MovieDetailsFragment owner = this.owner;
            if (owner != null) {
                if (owner.aspectIndex != selPos) {
                    if (owner.aspectIndex < owner.aspectItems.size()) {
                        ((DetailsRvItem) owner.aspectItems.get(owner.aspectIndex)).setStatus(2);
                        owner.aspectRowAdapter.notifyItemChanged(owner.aspectIndex);
                    }
                    if (selPos < owner.aspectItems.size()) {
                        DetailsRvItem item = (DetailsRvItem) owner.aspectItems.get(selPos);
                        item.setStatus(0);
                        owner.aspectRowAdapter.notifyItemChanged(selPos);
                        IjkVideoView playView = owner.playerView;
                        int aspectRatio = Integer.parseInt(item.getVal());
                        if (playView.currentAspectRatio != aspectRatio) {
                            PlayerSettings settings = playView.settings;
                            String key = settings.context.getString(R.string.pref_key_aspect_ratio);
                            settings.preferences.edit().putInt(key, aspectRatio).apply();
                            playView.currentAspectRatio = aspectRatio;
                            RenderView renderView = playView.renderView;
                            if (renderView != null) {
                                renderView.setAspectRatio(aspectRatio);
                            }
                        }
                    }
                    owner.aspectIndex = selPos;
                }
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {

        }
    }

    /**
     * Handles the decoder list: a row value of "true" (any case) turns on MediaCodec decoding with
     * its auto-rotate and resolution-change options, and any other value turns them off.
     */
    public static final class DecodeListener implements OnAdapterItemListener {
        public MovieDetailsFragment owner;

        public DecodeListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onItemClick(View view, int selPos) {
            MovieDetailsFragment owner = this.owner;
            if (owner != null) {
                if (owner.decodeIndex != selPos) {
                    if (owner.decodeIndex < owner.decodeItems.size()) {
                        ((DetailsRvItem) owner.decodeItems.get(owner.decodeIndex)).setStatus(2);
                        owner.decodeRowAdapter.notifyItemChanged(owner.decodeIndex);
                    }
                    if (selPos < owner.decodeItems.size()) {
                        DetailsRvItem item = (DetailsRvItem) owner.decodeItems.get(selPos);
                        item.setStatus(0);
                        owner.decodeRowAdapter.notifyItemChanged(selPos);
                        IjkVideoView playView = owner.playerView;
                        boolean hardware = Boolean.parseBoolean(item.getVal());
                        PlayerSettings settings = playView.settings;
                        if (settings != null) {
                            settings.setUseMediaCodec(hardware);
                            playView.settings.setMediaCodecAutoRotate(hardware);
                            playView.settings.setMediaCodecHandleResolutionChange(hardware);
                        }
                        // the decoder change takes effect after restarting playback
                        owner.savePlayProgress();
                        owner.releasePlayer();
                        owner.reloadPlayUrl();
                    }
                    owner.decodeIndex = selPos;
                }
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {

        }
    }

    /**
     * Handles the speed list: the row value is parsed as a float and passed to the player view's
     * setSpeed.
     */
    public static final class SpeedListener implements OnAdapterItemListener {
        public MovieDetailsFragment owner;

        public SpeedListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onItemClick(View view, int selPos) {
            MovieDetailsFragment owner = this.owner;
            if (owner != null) {
                if (owner.speedIndex != selPos) {
                    if (owner.speedIndex < owner.speedItems.size()) {
                        ((DetailsRvItem) owner.speedItems.get(owner.speedIndex)).setStatus(2);
                        owner.speedRowAdapter.notifyItemChanged(owner.speedIndex);
                    }
                    if (selPos < owner.speedItems.size()) {
                        DetailsRvItem item = (DetailsRvItem) owner.speedItems.get(selPos);
                        item.setStatus(0);
                        owner.speedRowAdapter.notifyItemChanged(selPos);
                        owner.playerView.setSpeed(Float.parseFloat(item.getVal()));
                    }
                    owner.speedIndex = selPos;
                }
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {

        }
    }

    /**
     * Listens to the episode row. A click turns the in-page position into an episode number; keys
     * move focus to the page tabs, the recommendations or the full button, and a second Left on
     * the first item or Right on the last within 2 s wraps around.
     */
    public static final class PageListener implements OnAdapterItemListener {
        /**
         * Time of the first edge press; reset to 0 after a wrap so the next press opens a new
         * window.
         */
        public long lastTapTime;
        public MovieDetailsFragment owner;

        public PageListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onItemClick(View view, int selPos) {
            if (this.owner == null) {
                return;
            }
            // position within the page plus the start of the selected page
            int savePos = this.owner.pagingGrid.getSelectedPosition();
            int maxPageSize = this.owner.movie.getTypeId().equals("4") || this.owner.movie.getTypeId().equals("5") || this.owner.movie.getTypeId().equals("6") || this.owner.movie.getTypeId().equals("7") ? 10 : 20;
            // Example: tab 2 with pages of 10 and item 3 gives episode 2 * 10 + 3 = 23 (0-based).
            this.owner.selectEpisode((maxPageSize * savePos) + selPos);
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if (this.owner == null) {
                return;
            }
            MovieDetailsFragment.postHideControls(this.owner);
            // With 5 columns and a full page of 10, items 0 to 4 count as the top row and 5 to 9
            // as the bottom; on a short page of 7, atBottom covers items 2 to 6.
            int itemCount = this.owner.pageItems.size();
            int currentPage = this.owner.pagingGrid.getSelectedPosition();
            int numColumns = this.owner.movie.getTypeId().equals("4") || this.owner.movie.getTypeId().equals("5") || this.owner.movie.getTypeId().equals("6") || this.owner.movie.getTypeId().equals("7") ? 5 : 10;
            boolean atTop = position < numColumns;
            boolean atBottom = position >= itemCount - numColumns;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Without multiple play urls, or before the detail of a picked recommendation
                    // has come, the paging row stays hidden, so up is handed to a task posted on
                    // the full button.
                    if (this.owner.detail == null || !this.owner.detail.isMultiPlayUrls()) {
                        this.owner.fullButton.post(new SwitchRunnable(this, 16));
                        return;
                    }
                    // Up from the top row selects the current page tab.
                    if (atTop) {
                        this.owner.pagingList.selectPosition(this.owner.pagingGrid, currentPage);
                        this.owner.currentPage = currentPage;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the bottom row scrolls to the recommendations and focuses them
                    // when that row is shown; the key handling stops here either way.
                    if (atBottom) {
                        if (this.owner.recommendationLayout.getVisibility() == View.VISIBLE) {
                            this.owner.scrollView.smoothScrollTo(0, this.owner.channelGrid.getBottom());
                            this.owner.recommendationGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            this.owner.recommendationGrid.requestFocus();
                        }
                        return;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    ItemBridgeAdapter rowAdapter = (ItemBridgeAdapter) this.owner.channelGrid.getAdapter();
                    if (rowAdapter == null) {
                        return;
                    }
                    if (position == 0) {
                        // a second press within 2s wraps to the last episode
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - this.lastTapTime < 2000L) {
                            this.owner.channelList.selectPosition(this.owner.channelGrid, rowAdapter.getItemCount() - 1);
                            this.lastTapTime = 0L;
                            return;
                        }
                        // The first press at an edge plays the edge hint and opens the 2-second
                        // window.
                        this.owner.cache.play(v);
                        this.lastTapTime = currentTime;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    ItemBridgeAdapter rowAdapter = (ItemBridgeAdapter) this.owner.channelGrid.getAdapter();
                    if (rowAdapter == null) {
                        return;
                    }
                    if (position == rowAdapter.getItemCount() - 1) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - this.lastTapTime < 2000L) {
                            this.owner.channelList.selectPosition(this.owner.channelGrid, 0);
                            this.lastTapTime = 0L;
                            return;
                        }
                        this.owner.cache.play(v);
                        this.lastTapTime = currentTime;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemSelected(View view, int position) {

        }
    }

    /**
     * Listens to the page-tab row: selecting a tab loads that page's episodes into the episode
     * row, and Left or Right at the ends wraps on a second press within 2 s, as in PageListener.
     */
    public static final class PageRowListener implements OnAdapterItemListener {
        public long lastTapTime;
        public MovieDetailsFragment owner;

        public PageRowListener(MovieDetailsFragment t) {
            this.owner = t;
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event, int position) {
            if (this.owner == null) {
                return;
            }
            MovieDetailsFragment.postHideControls(this.owner);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    ItemBridgeAdapter rowAdapter = (ItemBridgeAdapter) this.owner.pagingGrid.getAdapter();
                    if (rowAdapter == null) {
                        return;
                    }
                    if (position == 0) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - this.lastTapTime < 2000L) {
                            this.owner.pagingList.selectPosition(this.owner.pagingGrid, rowAdapter.getItemCount() - 1);
                            this.lastTapTime = 0L;
                            return;
                        }
                        this.owner.cache.play(v);
                        this.lastTapTime = currentTime;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    ItemBridgeAdapter rowAdapter = (ItemBridgeAdapter) this.owner.pagingGrid.getAdapter();
                    if (rowAdapter == null) {
                        return;
                    }
                    if (position == rowAdapter.getItemCount() - 1) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - this.lastTapTime < 2000L) {
                            this.owner.pagingList.selectPosition(this.owner.pagingGrid, 0);
                            this.lastTapTime = 0L;
                            return;
                        }
                        this.owner.cache.play(v);
                        this.lastTapTime = currentTime;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public final void onItemSelected(View view, int pageNum) {
            if (this.owner == null) {
                return;
            }
            // Only a change of tab rebuilds the episode row.
            if (this.owner.currentPage != pageNum) {
                // Example: tab 1 with pages of 20 and 35 episodes loads items 20 to 34.
                int maxPageSize = owner.movie.getTypeId().equals("4") || owner.movie.getTypeId().equals("5") || this.owner.movie.getTypeId().equals("6") || this.owner.movie.getTypeId().equals("7") ? 10 : 20;
                int startIndex = pageNum * maxPageSize;
                int endIndex = Math.min(startIndex + maxPageSize, owner.playUrls.size());
                owner.pageItems.clear();
                owner.pageItems.addAll(0, owner.playUrls.subList(startIndex, endIndex));
                this.owner.currentPage = pageNum;
            }
        }

        @Override
        public final void onItemClick(View view, int position) {

        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }
    }

    /**
     * At the end of a stream: without network it retries in 20 s. Otherwise it marks the episode
     * over and, if a length was known, moves to the next episode or, after the last one, resets
     * the movie to episode 0, writes that to history and leaves the page.
     */
    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public MovieDetailsFragment owner;

        public CompletionListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onCompletion(IMediaPlayer iMediaPlayer) {
            Fragment fragment = this.owner;
            if (fragment == null) {
                return;
            }
            Context context = fragment.getContext();
            boolean networkConnected;
            // No context counts as no network.
            if (context != null) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        networkConnected = false;
                    } else {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        networkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    networkConnected = true;
                }
            } else {
                networkConnected = false;
            }
            if (!networkConnected) {
                scheduleReloadAfterDelay(this.owner);
                return;
            }
            VODPlayUrl url = this.owner.playUrl;
            if (url != null) {
                url.setPlayOver(true);
            }
            MovieDetailsFragment details = this.owner;
            // duration 0 means no prepared stream was seen (see setPlayerReady), so the url is
            // loaded again in 20 s with retry.
            if (details.duration <= 0L) {
                details.scheduleLoadPlayUrl(20000L, true);
                return;
            }
            if (MovieDetailsFragment.isLastEpisode(details)) {
                // the last episode finished: reset to the first one and leave
                this.owner.movie.setPlayPos(0);
                // The history write runs on the io scheduler and is not awaited before the back
                // action is sent.
                MovieTagHelper.getInstance()
                        .createHistoryObservable(this.owner.getContext(), this.owner.movie)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                PlaybackLauncher.sendAction(this.owner.getContext(), "action.op.back");
                return;
            }
            this.owner.switchEpisode(false);
        }
    }

    /**
     * On a player error the page stops treating the stream as ready, so progress is no longer
     * saved, and schedules a retry load in 20 s; it always returns false.
     */
    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {
        public MovieDetailsFragment owner;

        public ErrorListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            MovieDetailsFragment fragment = this.owner;
            if (fragment == null) {
                return false;
            }
            fragment.playerReady = false;
            fragment.scheduleLoadPlayUrl(20000L, true);
            return false;
        }
    }

    /**
     * Reacts to three player events: first rendered frame, buffering start and buffering end;
     * other events are ignored.
     */
    public static final class InfoListener implements IMediaPlayer.OnInfoListener {
        public MovieDetailsFragment owner;

        public InfoListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onInfo(IMediaPlayer iMediaPlayer, int what, int arg) {
            if (this.owner == null) {
                return false;
            }
            switch (what) {
                // First frame: hide the background, queue the info panel's hide and jump to the
                // saved progress of the play url.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    this.owner.updateBackground(true);
                    postHideControls(this.owner);
                    if (this.owner.playUrl != null) {
                        int playProgress = this.owner.playUrl.getPlayProgress();
                        // Only a positive saved progress triggers the seek, so an episode with no
                        // saved entry starts from the beginning.
                        if (playProgress > 0) {
                            this.owner.playerView.seekTo(playProgress);
                        }
                    }
                    break;
                // Buffering start: stop the seek-bar refresh, show the loading overlay and arm a
                // 20 s retry load, which buffering end or a prepare cancels.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Utils.removeMsg(this.owner.messageHandler, 6);
                    this.owner.showLoading();
                    scheduleReloadAfterDelay(this.owner);
                    break;
                // Buffering end: cancel the retry, close the overlay, requeue the control bar's
                // hide if it is shown, and restart the seek-bar refresh and progress saving.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    this.owner.cancelDelayedLoad();
                    // Clearing seeking lets message 6 move the thumb again.
                    this.owner.seekListener.seeking = false;
                    hideLoading(this.owner);
                    if (!(this.owner.controlPanel == null || !this.owner.controlPanel.isShown())) {
                        Utils.sendMsg(this.owner.messageHandler, 4, 5000L);
                    }
                    Utils.sendMsg(this.owner.messageHandler, 6);
                    Utils.sendMsg(this.owner.messageHandler, 7);
                    break;
            }
            return false;
        }
    }

    /**
     * Runs when a stream is ready: it clears the pending retry and overlay, switches to the first
     * audio track, marks the player ready, shows the progress and starts progress saving.
     */
    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public MovieDetailsFragment owner;

        public PreparedListener(MovieDetailsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onPrepared(IMediaPlayer iMediaPlayer) {
            if (this.owner == null) {
                return;
            }
            this.owner.cancelDelayedLoad();
            hideLoading(this.owner);
            ITrackInfo[] trackInfo = this.owner.playerView.getTrackInfo();
            IjkMediaPlayer ijkPlayer = CommonUtils.unwrapIjkPlayer(this.owner.playerView.mediaPlayer);
            // -1 stands for no known selection when the player cannot be unwrapped to
            // IjkMediaPlayer.
            int currentTrack = ijkPlayer == null ? -1 : ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            int target = -1;
            // select the first audio track if another one is active
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    target = i;
                    break;
                }
            }
            // audioIndex is reset to row 0 only when the track was switched.
            if (target >= 0 && currentTrack != target) {
                IjkMediaPlayer player = CommonUtils.unwrapIjkPlayer(this.owner.playerView.mediaPlayer);
                if (player != null) {
                    player.selectTrack(target);
                }
                this.owner.audioIndex = 0;
            }
            // Must come before updateProgressDisplay, whose seek-bar math divides by the duration
            // stored here.
            this.owner.setPlayerReady(true);
            this.owner.updateProgressDisplay(true);
            // The subtitle engine is given this player.
            this.owner.subtitleView.subtitleEngine.mediaPlayer = iMediaPlayer;
            Utils.sendMsg(this.owner.messageHandler, 7);
            // With the info panel hidden, message 3 may show the prompt toast.
            if (this.owner.infoPanel.getVisibility() != View.VISIBLE) {
                Utils.sendMsg(this.owner.messageHandler, 3);
            }
        }
    }
    /**
     * The step of onPageExit that turns the watched episode into a history entry; HistoryBundleMapper
     * reads the page from it.
     */
    public abstract static class HistoryAction implements Function {
        /**
         * The page whose movie supplies the history entry.
         */
        public final MovieDetailsFragment fragment;

        public HistoryAction(MovieDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Back while the settings panel shows closes one layer of it: an option list opened from the
     * settings list goes back to that list (focus returns to its entry), and the list itself, or a
     * list opened straight from the audio shortcut, closes the panel (message 10). Otherwise Back
     * goes on as usual and leaves the page.
     */
    public static final class SettingsBackCallback extends OnBackPressedCallback {
        public final MovieDetailsFragment owner;

        public SettingsBackCallback(MovieDetailsFragment owner) {
            super(true);
            this.owner = owner;
        }

        @Override
        public void handleOnBackPressed() {
            MovieDetailsFragment page = this.owner;
            RelativeLayout panel = page.settingsPanel;
            if (panel == null || panel.getVisibility() != View.VISIBLE) {
                // Disabling this callback before re-dispatching lets the dispatcher pass Back to
                // the next callback or the activity's default instead of back to this one; it is
                // enabled again for the next press.
                setEnabled(false);
                page.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
                return;
            }
            // optionLayout gone means an option grid is open inside the panel.
            if (page.optionLayout.getVisibility() == View.GONE) {
                View grid = (View) panel.getTag();
                panel.setTag(null);
                if (grid != null) {
                    grid.setVisibility(View.GONE);
                }
                if (page.showAudioMenu) {
                    page.showAudioMenu = false;
                    Utils.sendMsg(page.messageHandler, 10);
                } else {
                    page.optionLayout.setVisibility(View.VISIBLE);
                    page.optionName.setText(R.string.setting);
                    // DelayedTask with code 0 runs after the list is visible again.
                    page.optionLayout.post(new DelayedTask(page, 0));
                }
            } else {
                Utils.sendMsg(page.messageHandler, 10);
            }
        }
    }
}
