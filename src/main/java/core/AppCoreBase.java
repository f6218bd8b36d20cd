/*
 * Holds the core's shared pieces: settings, the act listeners with their fan-out notify methods, a
 * cached thread pool for background tasks, and a helper that posts JSON to the configured server.
 * request blocks on network I/O, so it belongs off the main thread; UpdateDialog, for example,
 * runs it on an RxJava io scheduler. Listeners live in a copy-on-write list, so any thread can
 * add, remove or notify without locking.
 */
package core;

import android.content.Context;

import com.linklib.data.Dev;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.OKHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import auth.AuthManager;

/**
 * Base of the app core: settings, the act listeners, the executor the core's tasks run on and the
 * JSON request to the server the settings name. A listener is held once however often it is added.
 */
public class AppCoreBase {
    public final AppSettings settings = new AppSettings();
    /**
     * Each notify loop iterates over a snapshot, so a listener removed during a notify can still
     * receive that one call.
     */
    public final CopyOnWriteArrayList<OnSimpleActListener> actListeners = new CopyOnWriteArrayList<>();
    /**
     * A cached pool starts a new thread whenever all existing ones are busy and puts no upper
     * bound on their number.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool(new WorkerFactory("core"));

    public void addActListener(OnSimpleActListener listener) {
        // Null is refused here, so the notify loops never meet a null entry.
        if (listener != null) {
            actListeners.addIfAbsent(listener);
        }
    }

    public void delActListener(OnSimpleActListener listener) {
        actListeners.remove(listener);
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public void notifyAct(boolean ready, String from) {
        for (OnSimpleActListener listener : actListeners) {
            // Listeners run on the caller's thread in the order they were added; an exception
            // thrown by one stops the ones after it.
            listener.onAct(ready, from);
        }
    }

    public void notifyToken() {
        for (OnSimpleActListener listener : actListeners) {
            listener.onToken();
        }
    }

    public void notifyUpdate(File apk, String sign) {
        for (OnSimpleActListener listener : actListeners) {
            listener.onUpdate(apk, sign);
        }
    }

    public void notifyPay(boolean isPay, String log) {
        for (OnSimpleActListener listener : actListeners) {
            listener.onPay(isPay, log);
        }
    }

    /**
     * Posts body (with the device MAC added) as JSON to host + path and returns the whole reply
     * ({"code", "msg", "data"}). A reply whose code is not 0 is thrown as an ApiException.
     */
    public JSONObject request(Context context, String path, JSONObject body) throws IOException {
        if (body == null) {
            body = new JSONObject();
        }
        try {
            // The caller's body object is changed in place: its mac key is added, or overwritten
            // if already present.
            body.put("mac", Dev.Ins().getMac(context));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // getHost trims trailing slashes, so path must start with '/', as PATH_UPDATE does.
        JSONObject reply = OKHttpUtils.getIns().postJson(settings.getHost(context) + path,
                AuthManager.getInstance().getHeaders(context, true), body);
        // A reply with no code reads as -1, so it is treated as an error too.
        int code = reply.optInt("code", -1);
        if (code != 0) {
            throw new ApiException(code, reply.optString("msg"), reply.optJSONObject("data"));
        }
        return reply;
    }

    /**
     * Names the core's threads and makes them daemons, so a pending task never keeps the process.
     */
    public static final class WorkerFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        public WorkerFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 per factory, giving names such as core-1 and core-2.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
