/*
 * Runs as the body of an Observable: it reads the device MAC through Dev, then emits once whether
 * AppCore is initialized and the MAC is not empty, and then completes. Reading the MAC blocks, so
 * the subscription has to run off the main thread.
 */
package startup;

import android.text.TextUtils;

import com.linklib.data.Dev;
import com.renbevia.MainActivity;

import appcore.AppCore;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The core's part of initApp: reads the device's MAC (from the network interfaces, so off the
 * main thread; every request carries it) and emits true when the core was set up and the device
 * has a MAC.
 */
public final class ActivityInitSubscribe implements ObservableOnSubscribe<Boolean> {
    public final MainActivity activity;

    public ActivityInitSubscribe(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        // A subscriber that has already gone away skips the MAC read completely.
        if (emitter.isDisposed()) {
            return;
        }
        String mac = Dev.Ins().getMac(activity.getApplicationContext());
        // A null or empty MAC emits false even when the core is ready; the emitted value is never
        // an error.
        emitter.onNext(AppCore.getInstance().initialized && !TextUtils.isEmpty(mac));
        emitter.onComplete();
    }
}
