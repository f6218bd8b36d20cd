/*
 * Queries the system ConnectivityManager once per subscription, emits a single connected flag and
 * then completes.
 */
package ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.utils.AppMain;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * First startup stage: emits whether the device is connected to a network, then completes.
 */
public final class StartupLoader implements ObservableOnSubscribe<Boolean> {
    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) AppMain.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected, so the stage emits
        // false rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        emitter.onNext(info != null && info.isConnected());
        emitter.onComplete();
    }
}
