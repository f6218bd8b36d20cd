/*
 * Runs account work off the caller's thread and reports through the shared AppCore. checkLogin
 * queues a LoginTask on one worker thread, so checks run one after another in the order they were
 * submitted. Each task sends its request through AppCore, copies the reply's data object into the
 * UsrInfo singleton, and then reads the account state from there. A PayTask reaches its manager
 * through a field that cancelPayTask sets to null, and it reads that field again after its
 * request.
 */
package account;

import android.content.Context;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import appcore.AppCore;
import core.AppCoreBase;

/**
 * The account service: the login check (account state) and the recharge, run one at a time on
 * its executor. Results go to the core's act listeners: onAct(true, FROM_LOGIN) for a paid
 * account, onPay(false, message) for one that must pay, onPay(result, message) after a recharge.
 */
public class AccountManager {
    public static final String PATH_ACCOUNT = "/account";
    public static final String PATH_RECHARGE = "/recharge";
    public static final String FROM_LOGIN = "login";

    public final AppCore core;
    /**
     * A single worker thread: a slow request holds up every task queued behind it, and two tasks
     * of this executor never run at once.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new AppCoreBase.WorkerFactory("account"));
    public PayTask payTask;
    public Future payFuture;

    public AccountManager(AppCore core) {
        this.core = core;
    }

    public void addActListener(OnSimpleActListener listener) {
        core.addActListener(listener);
    }

    public void delActListener(OnSimpleActListener listener) {
        core.delActListener(listener);
    }

    /**
     * Checks the account on the executor. Without force a token still valid is reported with
     * onToken at once; otherwise the device is activated if it is not yet and its state is asked.
     */
    public void checkLogin(Context context, boolean force) {
        // The returned Future is not kept, so a queued login check cannot be cancelled.
        executor.submit(new LoginTask(this, context, force));
    }

    /**
     * Cancels the pending pay task; a cancelled task reports nothing.
     */
    public synchronized void cancelPayTask() {
        if (payFuture != null) {
            // Passing true interrupts the task if it is running. A request that ignores the
            // interrupt may still return, which is why the manager link is cut below as well.
            payFuture.cancel(true);
            payFuture = null;
        }
        if (payTask != null) {
            payTask.manager = null;
            payTask = null;
        }
    }

    public static final class LoginTask implements Runnable {
        public final AccountManager manager;
        public final Context context;
        public final boolean force;

        public LoginTask(AccountManager manager, Context context, boolean force) {
            this.manager = manager;
            this.context = context;
            this.force = force;
        }

        @Override
        public void run() {
            AppCore core = manager.core;
            UsrInfo info = UsrInfo.Ins();
            // Without force, a token that has not expired ends the task here: no request is made
            // and only notifyToken fires.
            if (!force && !info.tokenExpired()) {
                core.notifyToken();
                return;
            }
            String msg;
            try {
                // If activateDevice throws IOException, the account request is skipped and the
                // failure is reported in the catch below.
                if (!core.isActivated()) {
                    core.activateDevice(context);
                }
                JSONObject reply = core.request(context, PATH_ACCOUNT, null);
                info.update(reply.optJSONObject("data"));
                msg = reply.optString("msg");
            } catch (IOException e) {
                // A failed request reports onAct(false, message) and never onPay; getMessage may
                // be null.
                core.notifyAct(false, e.getMessage());
                return;
            }
            // isNeedPay is read after update, so it reflects this reply; msg is empty when the
            // reply carries no msg.
            if (info.isNeedPay()) {
                core.notifyPay(false, msg);
            } else {
                core.notifyAct(true, FROM_LOGIN);
            }
        }
    }

    /**
     * Recharges the account with a card code and password, then reports onPay(result, message).
     */
    public static final class PayTask implements Runnable {
        public AccountManager manager;
        public final Context context;
        public final String code;
        public final String password;

        public PayTask(AccountManager manager, Context context, String code, String password) {
            this.manager = manager;
            this.context = context;
            this.code = code;
            this.password = password;
        }

        @Override
        public void run() {
            // The field is read once into a local so the null check and the use see the same
            // value; a task cancelled before it ran stops here.
            AccountManager owner = manager;
            if (owner == null) {
                return;
            }
            boolean paid;
            String msg;
            try {
                JSONObject body = new JSONObject();
                body.put("code", code);
                body.put("password", password);
                JSONObject reply = owner.core.request(context, PATH_RECHARGE, body);
                UsrInfo.Ins().update(reply.optJSONObject("data"));
                // Success is taken from the account state after the update, not from a flag in the
                // reply.
                paid = !UsrInfo.Ins().isNeedPay();
                msg = reply.optString("msg");
            } catch (IOException | JSONException e) {
                paid = false;
                msg = e.getMessage();
            }
            // The field is read again after the request: if cancelPayTask cleared it in the
            // meantime, no result is sent.
            owner = manager;
            if (owner != null) {
                owner.core.notifyPay(paid, msg);
            }
        }
    }
}
