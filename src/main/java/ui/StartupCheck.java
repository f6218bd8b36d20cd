/*
 * Sends one HEAD request to the host named in the settings and reports reachability as a single
 * value followed by completion. execute blocks the calling thread, and Android refuses network
 * calls on the main thread, so this must be subscribed on a background scheduler.
 */
package ui;

import com.linklib.utils.OKHttpUtils;
import com.utils.AppMain;

import java.io.IOException;

import appcore.AppCore;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Second startup stage: emits whether the server the settings name answers at all (any HTTP
 * status counts; no connection does not), then completes.
 */
public final class StartupCheck implements ObservableOnSubscribe<Boolean> {
    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        String host = AppCore.getInstance().settings.getHost(AppMain.ctx());
        boolean answered;
        Request request = new Request.Builder().url(host).head().build();
        // try-with-resources closes the response and releases its connection. An IOException from
        // connecting or timing out becomes false instead of an error on the stream.
        try (Response response = OKHttpUtils.getIns().getClient().newCall(request).execute()) {
            // Any reply, whatever its status, shows the server is there.
            answered = true;
        } catch (IOException e) {
            answered = false;
        }
        emitter.onNext(answered);
        emitter.onComplete();
    }
}
