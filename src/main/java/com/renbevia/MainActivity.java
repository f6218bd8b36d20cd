/*
 * Hosts the app's main screen. onCreate configures the shared AppCore once per process, shows the
 * login fragment, builds the image-loading HTTP client and starts a two-stage startup check.
 * onStart registers the op-action receiver, restarts the fetch task and asks for permissions. When
 * permissions are settled, initApp zips two init streams and then activates AppCore or restarts
 * its token task. Start intents set pendingStartTarget and pendingRestoreFromAutoLive, which
 * launchPendingLive and restoreFromAutoLive consume once a home fragment is current. execExStop
 * undoes onStart's registrations, and execExDestroy clears singletons and back-references and,
 * unless the activity is being restarted, ends the process after 500 ms.
 */
package com.renbevia;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import appcore.AppCore;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import base.BaseFragment;

import app.voice.update.UpdatePromptCallback;
import app.voice.update.VoiceCommandCallback;
import app.voice.update.VoiceCommandSubscriber;

import com.linklib.data.Dev;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MHttpDns;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.models.playback.PlaybackPage;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.views.MGlideModule;
import com.vod.db.datas.VodKind;
import com.voiceprj.datas.CmdDatas;

import config.AppConfig;
import config.EventBus;

import core.AppCoreBase;

import dialog.ExitDialog;

import fetch.FetchScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import network.RequestInterceptor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import speech.SpeechRecognizer2;

import startup.ActivityInitSubscribe;

import subtitle.SubtitlePrefs;

import app.vod.tag.MovieTagHelper;

import app.ui.FavHistoryFragment;
import app.ui.HomeFragment;
import app.ui.HomeSimpleFragment;
import app.ui.LoginFragment;
import app.ui.SearchPageFragment;
import ui.SettingsFragment;
import ui.SettingsRunnable;
import ui.StartupCheck;
import ui.StartupLoader;

import app.permission.ActivityOrFragmentPermissionHost;
import app.permission.PermissionRequester;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main activity. Hosts fragment containers and manages global app lifecycle.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * applyStartIntent reads these extras. Only the pair target START_TARGET_LIVE with source
     * START_SOURCE_HOMES702_AUTO schedules an automatic live start.
     */
    public static final String START_TARGET_LIVE = "live";
    public static final String START_TARGET_VOD = "vod";
    public static final String EXTRA_START_TARGET = "com.timi.tv.s703.extra.START_TARGET";
    public static final String EXTRA_START_SOURCE = "com.timi.tv.s703.extra.START_SOURCE";
    public static final String START_SOURCE_HOMES702_AUTO = "homes702_auto";
    /**
     * launchPendingLive puts this extra on the live-page intent. Any intent carrying it true that
     * reaches applyStartIntent sets pendingRestoreFromAutoLive.
     */
    public static final String EXTRA_RETURN_FROM_AUTO_LIVE = "com.timi.tv.s703.extra.RETURN_FROM_AUTO_LIVE";

    private static final int PERMISSIONS_CODE = 10086;
    /**
     * onPermissionsGranted compares the size of the granted list against this array's length, so
     * all three must be granted together.
     */
    private static final String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    static {
        // Runs at class load, before any instance exists, so the native init and releaseApp
        // methods are bound before onCreate calls init().
        System.loadLibrary("cherry");
    }

    private static final String TAG = "Vod/Main";

    /**
     * Called once per onCreate, after the AppCore settings block.
     */
    private native boolean init();

    /**
     * Only DelayedTask calls this, right before the process is killed.
     */
    private native void releaseApp();

    /**
     * keyStr, comIdStr and confStr are written into AppCore settings only on the first
     * initialization in a process.
     */
    private String keyStr = "YOUR_APP_KEY";
    private String confStr = "conf";
    private String comIdStr = "YOUR_APP_ID";
    private String tKeyStr = "google";
    private String vodKey = "YOUR_VOD_KEY";
    private String vodApiKey = "YOUR_VOD_API_KEY";
    private MainHandler mHandler;
    private LoginFragment homePage;
    private ActivityActListener mOnActListener;
    private View contentV;

    /**
     * Holds START_TARGET_LIVE or null. It is cleared by launchPendingLive before the live page
     * starts, so a repeated check does not launch it twice.
     */
    private String pendingStartTarget;
    /**
     * Set only from an intent extra and cleared only by restoreFromAutoLive when a home fragment
     * handles it; other fragments leave it pending.
     */
    private boolean pendingRestoreFromAutoLive;

    /**
     * Keeps a plain back-reference that execExDestroy nulls, after which handleMessage returns at
     * once.
     */
    public static final class MainHandler extends Handler {
        public MainActivity activity;

        public MainHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (activity == null) return;
            switch (msg.what) {
            }
        }
    }

    /**
     * Registered with AppCore in onCreate and again in every onStart, and removed in execExStop.
     * initApp also calls onAct directly when AppCore is already activated.
     */
    public static final class ActivityActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActivityActListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAct(boolean ready, String from) {
            // Cancels the running token future with interrupt and detaches the old task by nulling
            // its core. It then submits a fresh TokenTask, storing it in tokenTask before
            // submission. A ready of false changes nothing.
            if (ready) {
                // Restart the token refresh task
                AppCore appCore = AppCore.getInstance();
                Future future = appCore.tokenFuture;
                if (future != null) {
                    future.cancel(true);
                    appCore.tokenFuture = null;
                }
                AppCore.TokenTask tokenTask = appCore.tokenTask;
                if (tokenTask != null) {
                    tokenTask.core = null;
                    appCore.tokenTask = null;
                }
                appCore.tokenFuture = appCore.submit(appCore.tokenTask = new AppCore.TokenTask(appCore));
            }
        }

        @Override
        public final void onToken() {
            // Only BaseFragment instances are notified; other fragments in the manager are
            // skipped.
            if (activity == null) return;
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            List<Fragment> fragments = supportFragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (!(fragment instanceof BaseFragment)) continue;
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onTokenUpdated();
            }
        }

        @Override
        public final void onUpdate(File key, String sign) {
            // Once execExDestroy has nulled activity, update notices are dropped.
            if (activity != null) {
                showUpdateDialog(activity, key);
            }
        }
    }

    public static void showUpdateDialog(MainActivity activity, File key) {
        // Only the newest prompt subscription is kept. The previous one is disposed and
        // is dropped first, so repeated onUpdate calls leave one outstanding.
        if (activity.showUpdateDialogTask != null) {
            activity.showUpdateDialogTask.dispose();
            activity.showUpdateDialogTask = null;
        }

        // Emits TRUE once, so UpdatePromptCallback runs a single time per call on the scheduler
        // used for both subscribe and observe.
        Observable source = Observable.just(Boolean.TRUE)
                .subscribeOn(o6.b_2.a())
                .observeOn(o6.b_2.a());
        LambdaObserver observer = new LambdaObserver<>(new UpdatePromptCallback(activity, key), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        source.subscribe(observer);
        activity.showUpdateDialogTask = observer;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Objects.toString(perms);
        // Example: if two of the three permissions arrive in this callback, the sizes differ and
        // isPermissionOK is left as it was.
        if (perms != null && perms.size() == MainActivity.perms.length) {
            isPermissionOK.set(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mWindow = this.getWindow();
        // Both window flags are set before setContentView, so the layout is first drawn full
        // screen with the screen held on.
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vod_activity_main);
        mHandler = new MainHandler(this);
        baseOpReceiver = new OpActionReceiver(this);
        // Must exist before onStart, since requirePermissions reads and writes it.
        isPermissionOK = new AtomicBoolean(false);
        cfg = new AppConfig();
        cfg.load();
        cfg.statsCode = "1-1-33";
        cfg.enabled = true;
        cfg.logTag = TAG;
        //AppCore的必要初始化
        AppCore appCore = AppCore.getInstance();
        // The flag is raised under the AppCore lock; initApp lowers it under the same lock after a
        // successful init.
        synchronized (appCore) {
            AtomicBoolean isMainAct = appCore.isMainAct;
            if (isMainAct != null) {
                isMainAct.set(true);
            }
        }
        Dev.Ins().setHardware(Dev.getInnerModel());
        Context context = AppMain.ctx();
        synchronized (appCore) {
            // The initialized flag, checked and set under the lock, keeps a recreated activity
            // from registering lifecycle callbacks or network tools a second time in the same
            // process.
            if (!appCore.initialized) {
                Application application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(appCore.lifecycleCallbacks);
                OKHttpUtils.getIns().initNetTools(application);
                appCore.tracker.init(application);
                appCore.settings.setInnerHost("https://api.vod.example/api/app");
                appCore.settings.setDevType(17177180);
                appCore.settings.setAppID(comIdStr);
                appCore.settings.setAppKey(keyStr);
                appCore.settings.setProvider("com.timi.tv.s703.fileprovider");
                appCore.settings.setContentTag("E8BOX_VOD");
                appCore.settings.setShowTips(true);
                appCore.settings.setConfFileName(confStr);
                MLog.init(application);
                appCore.initialized = true;
            }
        }
        /////////////////////
        init();
        contentV = findViewById(android.R.id.content);
        // Reads the launching intent before the login fragment is added, so the pending flags are
        // ready when a home fragment later reports in.
        applyStartIntent(getIntent());
        // Clear the content view's background
        View parent = contentV;
        while (parent != null) {
            contentV.setBackgroundResource(0);
            parent = (View) parent.getParent();
        }
        homePage = new LoginFragment();
        changeFragment(homePage);
        mOnActListener = new ActivityActListener(this);
        AppCore.getInstance().addActListener(mOnActListener);
        // Image loading: shared HTTP client and core reference
        Context glideContext = AppMain.ctx();
        AppCore glideCore = AppCore.getInstance();
        // One OkHttp client for image loads: DNS through MHttpDns, 10-second connect, read and
        // write timeouts, HTTP/1.1 only, no automatic retry, and RequestInterceptor on every
        // request.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.dns(new MHttpDns(glideContext));
        clientBuilder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        clientBuilder.retryOnConnectionFailure(false);
        clientBuilder.addInterceptor(new RequestInterceptor());
        // These static fields stay set until execExDestroy nulls them.
        MGlideModule.httpClient = clientBuilder.build();
        MGlideModule.core = glideCore;
        MGlideModule.appContext = glideContext == null ? null : glideContext.getApplicationContext();
        AppCoreBase moduleCore = MGlideModule.core;
        if (moduleCore != null) {
            moduleCore.addActListener(new MGlideModule.ActListener(null));
        }
        // Two-stage startup: the StartupCheck source is only built inside the flatMap callback,
        // after the StartupLoader stage, and InitObserver receives the final result.
        Observable startup = Observable.create(new StartupLoader())
                .subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a());
        Observable chain = startup.doOnNext(new ResultObserver())
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object v) {
                        Objects.toString(Thread.currentThread());
                        return Observable.create(new StartupCheck())//
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(o6.b_2.a());
        chain.subscribe(new LambdaObserver<>(new InitObserver(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        // Created last, so getVoiceHelper returns null until onCreate has finished.
        voiceHelper = new SpeechRecognizer2(this, //
                new VoiceCommandCallback(this));
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action.op.search");
        iFilter.addAction("action.op.live");
        iFilter.addAction("action.op.playback");
        iFilter.addAction("action.op.history");
        iFilter.addAction("action.op.fav");
        iFilter.addAction("action.op.back");
        iFilter.addAction("action.op.exit");
        iFilter.addAction("action.op.handle.speech.result");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these eight actions. Each action
        // matches a case in OpActionReceiver.onReceive.
        ContextCompat.registerReceiver(this, baseOpReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ///////////////////////////////////////////
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.refresh();
        }
        ///////////////////////////////////////////
        SubtitlePrefs subtitlePrefs = SubtitlePrefs.getInstance();
        Context appContext = getApplicationContext();
        // Created lazily in a private preferences file named from the package plus "_subtitles";
        // execExDestroy nulls it, so the next onStart reopens it.
        if (subtitlePrefs.prefs == null) {
            subtitlePrefs.prefs = appContext.getSharedPreferences(appContext.getPackageName() + "_subtitles", 0);
        }
        ///////////////////////////////////////////
        FetchScheduler fetchScheduler = FetchScheduler.getInstance();
        Context fetchContext = getApplicationContext();
        Future fetchTask = fetchScheduler.task;
        // Each onStart cancels the previous fetch task with interrupt before submitting a new one,
        // so at most one is kept in task.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchScheduler.task = null;
        }
        fetchScheduler.task = AppCore.getInstance().submit(new FetchScheduler.FetchTask(fetchScheduler, fetchContext));
        ///////////////////////////////////////////
        AppCore.getInstance().addActListener(mOnActListener);
        // Asked last, once the receiver and listener are in place for the callbacks that follow.
        requirePermissions();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // launchPendingLive runs first; if it starts the live page, restoreFromAutoLive still runs
        // for the flag set by an earlier return.
        checkPendingLive();
        restoreCurrentFragment();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void execExStop() {
        // unregisterReceiver throws if the receiver is not registered, for example when stop runs
        // twice; that exception is swallowed.
        try {
            unregisterReceiver(baseOpReceiver);
        } catch (Exception err) {
            // Ignore
        }
        AppCore.getInstance().delActListener(mOnActListener);
        if (mHandler != null) {
            // A null token removes every queued message and callback of the handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void execExDestroy() {
        SubtitlePrefs.getInstance().prefs = null;
        SubtitlePrefs.instance = null;

        FetchScheduler fetchScheduler = FetchScheduler.getInstance();
        fetchScheduler.callback = null;
        Future fetchTask = fetchScheduler.task;
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchScheduler.task = null;
        }
        FetchScheduler.instance = null;

        EventBus bus = EventBus.getInstance();
        try {
            if ((ArrayList) bus.fragments != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                // Pops once per recorded push, for example three times when pushCount is 3, before
                // the list is cleared and dropped.
                while (bus.pushCount-- > 0) {
                    supportFragmentManager.popBackStack();
                }
                ((ArrayList) bus.fragments).clear();
                bus.fragments = null;
            }
        } catch (Exception err) {
            err.printStackTrace();
            MLog.e("FragmentObserver", "release err:" + err.getMessage());
        }
        EventBus.instance = null;

        MGlideModule.core = null;
        MGlideModule.appContext = null;
        MGlideModule.loader = null;
        MGlideModule.httpClient = null;

        // Nulling these back-references makes late broadcasts, handler messages and token
        // callbacks return early instead of reaching a destroyed activity.
        if (baseOpReceiver != null) {
            baseOpReceiver.activity = null;
            baseOpReceiver = null;
        }
        if (mHandler != null) {
            mHandler.activity = null;
            mHandler = null;
        }
        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        if (voiceHelper != null) {
            SpeechRecognizer recognizer = voiceHelper.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
                voiceHelper.recognizer = null;
            }
            voiceHelper.reset();
            voiceHelper = null;
        }
        // Only on a real finish. Observable.delay without a scheduler runs on the computation
        // scheduler, so DelayedTask fires there 500 ms later.
        if (!isActRestarted()) {
            Observable.just(Boolean.TRUE).delay(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new LambdaObserver<>(new DelayedTask(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent from now on; the steps then match onResume.
        setIntent(intent);
        applyStartIntent(intent);
        checkPendingLive();
        restoreCurrentFragment();
        Objects.toString(intent);
    }

    // Checks ext intent
    public void handleExtraIntent(Intent intent) {
        // Disposes the previous subscription so that only the latest one is kept.
        if (handleExtraIntentTask != null) {
            handleExtraIntentTask.dispose();
            handleExtraIntentTask = null;
        }
        Observable wrapper = Observable.create(new EmptySource())//
                .subscribeOn(Schedulers.computation())//
                .observeOn(o6.b_2.a());
        LambdaObserver observer = new LambdaObserver<>(new ExtraIntentConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        wrapper.subscribe(observer);
        handleExtraIntentTask = observer;
    }

    public final void applyStartIntent(Intent intent) {
        if (intent == null) return;

        // Start target and source are read only when the target extra is present. Example: target
        // "live" with no source clears any pending target; an intent without the extra leaves it
        // untouched.
        if (intent.hasExtra(EXTRA_START_TARGET)) {
            String target = intent.getStringExtra(EXTRA_START_TARGET);
            String source = intent.getStringExtra(EXTRA_START_SOURCE);
            if (START_TARGET_LIVE.equals(target) && START_SOURCE_HOMES702_AUTO.equals(source)) {
                pendingStartTarget = START_TARGET_LIVE;
            } else {
                pendingStartTarget = null;
            }
        }

        // Only ever sets the flag here; clearing is left to restoreFromAutoLive.
        if (intent.getBooleanExtra(EXTRA_RETURN_FROM_AUTO_LIVE, false)) {
            pendingRestoreFromAutoLive = true;
        }
    }

    public final void checkPendingLive() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        // Anything that is not a BaseFragment, including an empty container, is passed as null,
        // and launchPendingLive then returns without action.
        launchPendingLive(fragment instanceof BaseFragment ? (BaseFragment) fragment : null);
    }

    public final void restoreFromAutoLive(BaseFragment fragment) {
        // The flag is cleared before the row search, so a HomeFragment whose list or adapter is
        // still null consumes it and is only refreshed.
        if (!pendingRestoreFromAutoLive || fragment == null) return;

        if (fragment instanceof HomeFragment) {
            pendingRestoreFromAutoLive = false;
            HomeFragment home = (HomeFragment) fragment;
            if (home.rowList != null && home.kindAdapter != null) {
                int liveIdx = -1;
                // Picks the first kind whose layout type is 4. Example: types [1, 4, 4] give
                // liveIdx 1. With no match, the selection is left alone.
                for (int i = 0; i < home.kindAdapter.size(); i++) {
                    if (((VodKind) home.kindAdapter.get(i)).getContentLayoutType() == 4) {
                        liveIdx = i;
                        break;
                    }
                }
                if (liveIdx >= 0) {
                    home.rowList.setSelectedPosition(liveIdx);
                    // Setting the position alone does not notify the page, so the select listener
                    // is called by hand with the same index.
                    if (home.selectListener != null) {
                        home.selectListener.onItemSelected(home.rowList, liveIdx);
                    }
                }
            }
            home.dirty = false;
            home.refreshContent();
        } else if (fragment instanceof HomeSimpleFragment) {
            pendingRestoreFromAutoLive = false;
            ((HomeSimpleFragment) fragment).loadKinds();
        }
    }

    public final void launchPendingLive(BaseFragment fragment) {
        if (!START_TARGET_LIVE.equals(pendingStartTarget)) return;
        if (!(fragment instanceof HomeFragment) && !(fragment instanceof HomeSimpleFragment)) {
            return;
        }
        // Cleared before the launch is scheduled, so onResume and onNewIntent running back to back
        // start the live page once.
        pendingStartTarget = null;

        Runnable launchLive = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, LivePage.class);
                intent.putExtra(EXTRA_RETURN_FROM_AUTO_LIVE, true);
                startActivity(intent);
            }
        };
        // Posting to the content view defers startActivity until the current callback has
        // returned; before the view exists, the launch runs at once.
        if (contentV != null) {
            contentV.post(launchLive);
        } else {
            launchLive.run();
        }
    }

    public void onHomePageReady(BaseFragment page) {
        // Launch comes before restore, matching onResume and onNewIntent.
        launchPendingLive(page);
        restoreFromAutoLive(page);
    }

    public final void restoreCurrentFragment() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        restoreFromAutoLive(fragment instanceof BaseFragment ? (BaseFragment) fragment : null);
    }

    @Override
    public void onBackPressed() {
        // Falls back to the EventBus current fragment when getLastFragment has none.
        BaseFragment lastFragment = getLastFragment();
        Objects.toString(lastFragment);
        if (lastFragment == null) {
            lastFragment = EventBus.getInstance().getCurrentFragment();
        }
        Objects.toString(lastFragment);
        if (lastFragment instanceof LoginFragment) {
            // On the login page, back tears the activity down instead of calling super.
            execDestroy();
        } else if (lastFragment instanceof SettingsFragment) {
            // Let the settings page close its own overlays first
            SettingsFragment settings = (SettingsFragment) lastFragment;
            boolean handled = true;
            // Closes the topmost visible layer first: dialog, then tips, then the panel. Only when
            // none is visible does back fall through to super.
            if (settings.dialogView.getVisibility() == View.VISIBLE) {
                Utils.sendMsg(settings.handler, 0);
            } else if (settings.tipsView.getVisibility() == View.VISIBLE) {
                Utils.removeMsg(settings.handler, 5);
                Utils.sendMsg(settings.handler, 4);
            } else if (settings.panelContainer.getVisibility() == View.VISIBLE) {
                // With the menu hidden, a page opened directly is closed by message 10. A page
                // opened from the menu hides its view and shows the menu list again.
                if (settings.menuList.getVisibility() == View.GONE) {
                    if (settings.directEntry) {
                        settings.directEntry = false;
                        View tag = (View) settings.panelContainer.getTag();
                        settings.panelContainer.setTag(null);
                        if (tag != null) {
                            tag.setVisibility(View.GONE);
                        }
                        Utils.sendMsg(settings.handler, 10);
                    } else {
                        View tag = (View) settings.panelContainer.getTag();
                        settings.panelContainer.setTag(null);
                        if (tag != null) {
                            tag.setVisibility(View.GONE);
                        }
                        settings.menuList.setVisibility(View.VISIBLE);
                        settings.titleView.setText(R.string.setting);
                        settings.menuList.post(new SettingsRunnable(settings, 0));
                    }
                } else {
                    Utils.sendMsg(settings.handler, 10);
                }
            } else {
                handled = false;
            }
            if (handled) {
                return;
            }
        } else if (lastFragment instanceof HomeFragment) {
            // Both home variants show an exit dialog and consume the key.
            FragmentActivity activity = ((HomeFragment) lastFragment).getActivity();
            new ExitDialog(activity).show();
            return;
        } else if (lastFragment instanceof HomeSimpleFragment) {
            FragmentActivity activity = ((HomeSimpleFragment) lastFragment).getActivity();
            new ExitDialog(activity).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Objects.toString(event);
        // The key still goes to super, so its return value decides whether the event counts as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == 217) {
            startVoiceRecognitionFromSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openUnifiedVoiceSearch(String keyword) {
        // Null or empty keywords are ignored.
        if (TextUtils.isEmpty(keyword)) return;
        EventBus bus = EventBus.getInstance();
        BaseFragment current = bus.getCurrentFragment();
        if (current instanceof SearchPageFragment) {
            ((SearchPageFragment) current).applyVoiceKeyword(keyword);
            return;
        }

        ArrayList fragments = (ArrayList) bus.fragments;
        SearchPageFragment existing = null;
        int existingIndex = -1;
        // Only the first search page in the recorded stack is reused.
        int size = fragments == null ? 0 : fragments.size();
        for (int i = 0; i < size; i++) {
            BaseFragment frag = (BaseFragment) fragments.get(i);
            if (frag instanceof SearchPageFragment) {
                existing = (SearchPageFragment) frag;
                existingIndex = i;
                break;
            }
        }

        if (existing != null) {
            // Pop the pages stacked above the existing search page
            int count = size - 1;
            while (count-- > existingIndex) {
                getSupportFragmentManager().popBackStack();
            }
            existing.applyVoiceKeyword(keyword);
            return;
        }

        SearchPageFragment voicePage = new SearchPageFragment();
        Bundle args = new Bundle();
        // The keyword goes in the "voice_keyword" argument for the new page to read.
        args.putString("voice_keyword", keyword);
        voicePage.setArguments(args);
        MainActivity.this
                .changeFragmentAnim(voicePage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        // An empty permissions array is treated as permission being settled, and initApp starts.
        if (perms.length <= 0) {
            isPermissionOK.set(true);
            initApp();
        }
        // Forward results to the permission helper
        EasyPermissions.onRequestPermissionsResult(requestCode, perms, grantResults, this);
    }

    public final void initApp() {
        Objects.toString(initTask);
        // initTask is set after the subscription below, so later calls from permission callbacks
        // return here.
        if (initTask != null) return;

        Observable<Boolean> componentT = MovieTagHelper.getInstance().init();
        /////////////////////////////////////////
        Observable coreT = Observable.create(new ActivityInitSubscribe(this))
                .subscribeOn(Schedulers.computation());
        /////////////////////////////////////////
        // Combine both init results; ready only when both succeed
        Objects.requireNonNull(componentT, "source1 is null");
        Function combiner = Functions.toFunction(new BoolAndCombiner());
        int bufferSize = Observable.bufferSize();
        ObservableSource[] sources = {componentT, coreT};
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // zipArray pairs the nth value of each stream. With delayError false, an error from either
        // one ends the zip at once.
        Observable combined = Observable.zipArray(combiner, false, bufferSize, sources);
        Consumer onResult = new Consumer() {
            @Override
            public final void accept(Object result) {
                // A false result from either stream leaves AppCore unchanged and the main-activity
                // flag raised.
                if ((Boolean) result) {
                    AppCore appCore = AppCore.getInstance();
                    synchronized (appCore) {
                        AtomicBoolean isMainAct = appCore.isMainAct;
                        if (isMainAct != null) {
                            isMainAct.set(false);
                        }
                    }
                    if (!appCore.isActivated()) {
                        appCore.activate(AppMain.ctx(), false);
                    } else if (mOnActListener != null) {
                        mOnActListener.onAct(true, "");
                    }
                }
            }
        };
        LambdaObserver observer = new LambdaObserver<>(onResult, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        combined.subscribe(observer);
        initTask = observer;
    }

    ///////////////////////////////////////////////////////////////////
    // Speech recognition wiring
    ///////////////////////////////////////////////////////////////////

    /**
     * Starts speech recognition from the search entry point, or stops it when already listening.
     */
    public void startVoiceRecognitionFromSearch() {
        if (voiceHelper == null) return;

        if (!voiceHelper.available) {
            Toast.makeText(this, R.string.speech_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stopping clears listening and resets the helper, so the next key press starts a new
        // session.
        if (voiceHelper.listening) {
            SpeechRecognizer recognizer = voiceHelper.recognizer;
            if (recognizer != null) {
                recognizer.stopListening();
            }
            voiceHelper.listening = false;
            voiceHelper.reset();
        } else {
            voiceHelper.start();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Permissions handling
    ///////////////////////////////////////////////////////////////////

    @AfterPermissionGranted(PERMISSIONS_CODE)
    public void requirePermissions() {
        isPermissionOK.get();
        // Set only after every permission has been seen as held, so later calls from onStart or
        // EasyPermissions return here.
        if (handlePermissionOver) {
            return;
        }
        // When all perms are held, initApp runs and handlePermissionOver is set so
        // the check never repeats.
        if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {
            isPermissionOK.set(true);
            initApp();
            handlePermissionOver = true;
        } else {

            isPermissionOK.set(false);
            PermissionRequester requester;
            Object activity = this;
            if (activity instanceof AppCompatActivity) {
                requester = new ActivityOrFragmentPermissionHost((AppCompatActivity) activity, 0);
            } else {
                requester = new ActivityOrFragmentPermissionHost(this, 0);
            }
            String positive = requester.getContext().getString(android.R.string.ok);
            String negative = requester.getContext().getString(android.R.string.cancel);
            // Each call to EasyPermissions and the requester gets its own copy, so the static
            // array is never modified.
            String[] permsCopy = perms.clone();
            if (!EasyPermissions.hasPermissions(requester.getContext(), permsCopy.clone())) {
                String[] denied = permsCopy.clone();
                boolean hasShouldShow = false;
                for (String perm : denied) {
                    // If any permission should show a rationale, the rationale path is taken;
                    // otherwise a plain request is made.
                    if (requester.shouldShowRationale(perm)) {
                        hasShouldShow = true;
                        break;
                    }
                }
                if (hasShouldShow) {
                    // An empty rationale text is passed, with the system OK and Cancel labels for
                    // the buttons.
                    requester.showRationaleDialog("", positive, negative, -1, PERMISSIONS_CODE, denied);
                } else {
                    requester.requestPermissions(PERMISSIONS_CODE, denied);
                }
            } else {
                // Reached when the requester's context already holds every permission. Results all
                // set to 0, which is PackageManager.PERMISSION_GRANTED, are fed to EasyPermissions
                // so the usual granted callbacks run.
                Object host = requester.host;
                String[] grantedPerms = permsCopy.clone();
                int[] grantResults = new int[grantedPerms.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = 0;
                }
                EasyPermissions.onRequestPermissionsResult(PERMISSIONS_CODE, grantedPerms, grantResults, host);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Each denial re-runs the request, unless a permission was denied for good; a new request
        // would then be refused at once, again and again. handlePermissionOver stays false until
        // everything is granted.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            requirePermissions(); // force request
        }
    }


    /**
     * Created in onCreate, registered in onStart, and dropped in execExDestroy.
     */
    private OpActionReceiver baseOpReceiver;
    private AppConfig cfg;
    private AtomicBoolean isPermissionOK;
    private boolean handlePermissionOver;
    /**
     * Each Disposable holds the latest subscription of its task, so a new call can dispose the
     * previous one.
     */
    private Disposable handleSpeechResultTask;
    private Disposable initTask;
    private Disposable handleExtraIntentTask;
    private Disposable initSpeechTask;
    private Disposable showUpdateDialogTask;


    public static final class OpActionReceiver extends BroadcastReceiver {
        public MainActivity activity;

        public OpActionReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // After execExDestroy, broadcasts are ignored.
            if (activity == null) return;
            String aStr = intent.getAction();
            // A broadcast without an action throws here. Actions not listed fall through the
            // switch with no effect.
            Objects.requireNonNull(aStr);
            switch (aStr) {
                case "action.op.search":
                    // Navigate to the search fragment.
                    activity.changeFragmentAnim(new SearchPageFragment());
                    break;
                case "action.op.live":
                    ArrayList channelList = intent.getParcelableArrayListExtra("extra.action.op.data");
                    // Start the live TV page.
                    Intent liveIntent = new Intent();
                    liveIntent.setClass(activity, LivePage.class);
                    // The channel list is forwarded only when the broadcast carries one.
                    if (channelList != null)
                        liveIntent.putParcelableArrayListExtra("extra.action.op.data", channelList);
                    activity.startActivity(liveIntent);
                    break;
                case "action.op.playback":
                    // Start the playback page.
                    Intent playbackIntent = new Intent();
                    playbackIntent.setClass(activity, PlaybackPage.class);
                    activity.startActivity(playbackIntent);
                    break;
                case "action.op.history":
                    // View play history.
                    activity.changeFragmentAnim(FavHistoryFragment.newHistoryPage());
                    break;
                case "action.op.fav":
                    // View favorites.
                    activity.changeFragmentAnim(FavHistoryFragment.newCollectPage());
                    break;
                case "action.op.back":
                    // Navigate back in the fragment stack.
                    activity.getSupportFragmentManager().popBackStack();
                    break;
                case "action.op.exit":
                    // Exit the app.
                    activity.execDestroy();
                    break;
                case "action.op.handle.speech.result":
                    // Handle voice recognition output.
                    CmdDatas cmdDatas = intent.getParcelableExtra("extra.action.op.data");
                    handleSpeechResult(activity, cmdDatas);
                    break;
            }
        }
    }

    public static void handleSpeechResult(MainActivity activity, CmdDatas cmdDatas) {
        // Keeps only the latest speech command subscription; the previous one is disposed
        // and is dropped.
        if (activity.handleSpeechResultTask != null) {
            activity.handleSpeechResultTask.dispose();
            activity.handleSpeechResultTask = null;
        }
        // Without subscribeOn, VoiceCommandSubscriber runs on the thread that calls subscribe, the
        // receiver's thread; only emissions move. subscribe() with no handlers sends errors to
        // RxJava's global error handler.
        activity.handleSpeechResultTask = Observable.create(new VoiceCommandSubscriber(activity, cmdDatas))
                .observeOn(o6.b_2.a())
                .subscribe();
    }


    private SpeechRecognizer2 voiceHelper;

    /**
     * The activity's speech helper; null after execExDestroy.
     */
    public static SpeechRecognizer2 getVoiceHelper(MainActivity activity) {
        return activity.voiceHelper;
    }

    /**
     * Result of the first startup stage (StartupLoader: connected to a network), on the main
     * thread. Offline, a toast says so.
     */
    public final class ResultObserver implements Consumer {
        @Override
        public final void accept(Object connected) {
            // Any value other than Boolean.TRUE, including null, shows the toast.
            if (!Boolean.TRUE.equals(connected)) {
                Toast.makeText(MainActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Result of the second startup stage (StartupCheck: the server answers), on the main thread.
     * Without an answer, a toast says so.
     */
    public final class InitObserver implements Consumer {
        @Override
        public final void accept(Object answered) {
            // Runs once for each value a StartupCheck emits, since each StartupLoader value starts
            // its own check.
            if (!Boolean.TRUE.equals(answered)) {
                Toast.makeText(MainActivity.this, R.string.server_unreachable, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes an intent from handleExtraIntent's source as a start intent: its start target is
     * applied and a pending live start is checked at once.
     */
    public final class ExtraIntentConsumer implements Consumer {
        @Override
        public final void accept(Object intent) {
            // Values that are not intents are ignored.
            if (intent instanceof Intent) {
                applyStartIntent((Intent) intent);
                checkPendingLive();
            }
        }
    }

    /**
     * Runs 500 ms after a real finish (execExDestroy): releases the native side and ends the
     * process.
     */
    public final class DelayedTask implements Consumer {
        @Override
        public final void accept(Object done) {
            // The native side is released before the process is killed, since nothing runs after
            // killProcess.
            releaseApp();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
