/*
 * A lazily created singleton. activate queues an ActivateTask on the account manager's executor,
 * which calls activateDevice to post the device and set the hosts, then reports through notifyAct.
 * A TokenTask kept in tokenTask and tokenFuture refreshes the token in a loop; stopTasks, also
 * called by LifecycleCallbacks when the last activity goes, cancels it and any pay task. The
 * activated flag and the context cross threads, so they are volatile.
 */
package appcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.linklib.data.Dev;
import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountManager;
import core.AppCoreBase;
import tasks.SwitchRunnable;
import token.TokenService;

/**
 * The app core (one per process): activation of the device, the token task and the account
 * manager. Results reach the act listeners: onAct after activation, onToken when a token is
 * delivered, onPay(false, ...) when the account must pay first.
 */
public class AppCore extends AppCoreBase {
    public static final String PATH_ACTIVATE = "/activate";
    public static final String FROM_ACTIVATE = "activate";
    public static final String FROM_CACHE = "cache";

    /**
     * volatile, so a thread that sees the reference also sees a fully constructed core, which the
     * double-checked getInstance relies on.
     */
    private static volatile AppCore instance;

    public final AccountManager accountManager;
    public final Tracker tracker = new Tracker();
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(this);
    public AtomicBoolean isMainAct = new AtomicBoolean(false);
    public boolean initialized;
    public Future tokenFuture;
    public TokenTask tokenTask;

    private volatile boolean activated;
    private volatile Context context;

    private AppCore() {
        accountManager = new AccountManager(this);
    }

    /**
     * The first check skips the lock once the core exists; the second, under the lock, keeps two
     * racing threads from building two cores.
     */
    public static AppCore getInstance() {
        if (instance == null) {
            synchronized (AppCore.class) {
                if (instance == null) {
                    instance = new AppCore();
                }
            }
        }
        return instance;
    }

    public static AccountManager getAccountManager() {
        return getInstance().accountManager;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * The application context the last activation ran with.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Activates the device on the account executor and reports onAct(result, from). Unless force
     * is set, an activated device reports onAct(true, FROM_CACHE) without asking the server.
     */
    public void activate(Context context, boolean force) {
        // Returns at once; the outcome arrives only through the act listeners.
        accountManager.executor.submit(new ActivateTask(this, context, force));
    }

    /**
     * Posts the device (MAC, model, hardware and the app settings) to the activation endpoint and
     * takes the resource hosts from the reply, or the server's own origin when it names none; then
     * the VOD host is probed.
     */
    public void activateDevice(Context context) throws IOException {
        // The application context is stored rather than the one passed in, so no activity is kept
        // alive through it.
        this.context = context.getApplicationContext();
        Dev dev = Dev.Ins();
        JSONObject body = new JSONObject();
        try {
            body.put("model", Dev.getInnerModel());
            body.put("hardware", dev.getHardware());
            body.put("devType", settings.getDevType());
            body.put("appId", settings.getAppID());
            body.put("appKey", settings.getAppKey());
            body.put("contentTag", settings.getContentTag());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // A reply without a data object falls back to an empty one, so both hosts become the
        // origin of the configured host.
        JSONObject data = request(context, PATH_ACTIVATE, body).optJSONObject("data");
        String origin = HostUtil.originOf(settings.getHost(context));
        if (data == null) {
            data = new JSONObject();
        }
        // Each host falls back to the origin on its own: a reply naming only vodHost still gets
        // the origin as its data host.
        String vodHost = data.optString("vodHost", origin);
        HostUtil.Ins().setHosts(vodHost, data.optString("dataHost", origin));
        // Set only after the hosts, so an ActivateTask that finds it true already has them; a
        // failure above leaves it unchanged.
        activated = true;
        // Whether the VOD (image) host answers is probed off this thread; while it does not, the
        // data host stands in for it.
        submit(new SwitchRunnable(vodHost + "/", 23));
    }

    /**
     * Stops the token task and any pay task.
     */
    public synchronized void stopTasks() {
        // cancel(true) interrupts the token thread, which ends the TokenTask loop at its next
        // check or during its sleep.
        if (tokenFuture != null) {
            tokenFuture.cancel(true);
            tokenFuture = null;
        }
        if (tokenTask != null) {
            // Clearing core also stops a task whose request is still running, because it rereads
            // core afterwards and returns on null.
            tokenTask.core = null;
            tokenTask = null;
        }
        synchronized (accountManager) {
            accountManager.cancelPayTask();
        }
    }

    public static final class ActivateTask implements Runnable {
        public final AppCore core;
        public final Context context;
        public final boolean force;

        public ActivateTask(AppCore core, Context context, boolean force) {
            this.core = core;
            this.context = context;
            this.force = force;
        }

        @Override
        public void run() {
            // Without force, a second activation costs no request; force re-posts even an
            // activated device.
            if (!force && core.isActivated()) {
                core.notifyAct(true, FROM_CACHE);
                return;
            }
            try {
                core.activateDevice(context);
            } catch (IOException e) {
                // The failure's message goes out as the reason; activated keeps its old value.
                core.notifyAct(false, e.getMessage());
                return;
            }
            core.notifyAct(true, FROM_ACTIVATE);
        }
    }

    /**
     * Asks for a token, tells the listeners onToken, and asks again shortly before the token
     * expires, until it is cancelled (core set to null, or the thread interrupted). An unpaid
     * account ends it with onPay(false, message); a failed request with onAct(false, message).
     */
    public static final class TokenTask implements Runnable {
        /**
         * The next request is aimed this far ahead of the token's expiry.
         */
        public static final long REFRESH_AHEAD = 60 * 1000L;
        /**
         * Floor on the wait, so an expiry that is near or already past does not turn the loop into
         * back-to-back requests.
         */
        public static final long MIN_WAIT = 30 * 1000L;

        public AppCore core;

        public TokenTask(AppCore core) {
            this.core = core;
        }

        @Override
        public void run() {
            TokenService service = TokenService.getInstance();
            while (!Thread.currentThread().isInterrupted()) {
                // core is copied to a local and checked each round, so a null set by stopTasks
                // ends the loop.
                AppCore appCore = core;
                if (appCore == null) {
                    return;
                }
                String msg;
                try {
                    msg = service.requestToken(appCore.getContext());
                } catch (IOException e) {
                    appCore = core;
                    if (appCore != null) {
                        appCore.notifyAct(false, e.getMessage());
                    }
                    return;
                }
                // Dropped while the request ran: the newer task reports instead.
                appCore = core;
                if (appCore == null) {
                    return;
                }
                UsrInfo info = UsrInfo.Ins();
                // An expired token after a successful request means the account must pay; the task
                // ends instead of retrying.
                if (info.tokenExpired()) {
                    appCore.notifyPay(false, msg);
                    return;
                }
                appCore.notifyToken();
                // For example, an expiry 10 minutes away waits 9 minutes; an expiry 45 seconds
                // away gives -15 seconds, which is raised to MIN_WAIT, 30 seconds.
                long wait = info.getExpire() - System.currentTimeMillis() - REFRESH_AHEAD;
                try {
                    Thread.sleep(Math.max(wait, MIN_WAIT));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Keeps the app's living activities (seen created or started, as the callbacks may be
     * registered inside the first onCreate); when the last one is destroyed the core's tasks stop.
     */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public final AppCore core;
        /**
         * Weak keys, so an activity that is never reported destroyed does not stay reachable from
         * here.
         */
        private final Set<Activity> living = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

        public LifecycleCallbacks(AppCore core) {
            this.core = core;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Added both on create and on start, since the set ignores the repeat; an activity
            // created before registration is still caught when it starts.
            living.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            living.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // remove is false for an activity never added, so destroying an unseen one does not
            // stop the tasks; only emptying the set does.
            if (living.remove(activity) && living.isEmpty()) {
                core.stopTasks();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
