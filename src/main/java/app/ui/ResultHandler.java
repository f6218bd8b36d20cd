/*
 * Serves as four RxJava callbacks in LoginFragment's startup flow: apply loads the home data and
 * picks the home fragment, accept handles an item according to the action code, run sets the
 * login-in-progress flag, and subscribe emits the device MAC label. Only accept reads the action
 * code; the other roles behave the same for any code.
 */
package app.ui;

import com.linklib.utils.AppAdapter;
import com.linklib.utils.NetType;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.R;
import com.renbevia.MainActivity;

import app.data.HomeDataHelper;
import base.BaseFragment;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class ResultHandler implements Function, Consumer, Action, ObservableOnSubscribe {
    public final int action;
    public final LoginFragment host;

    public ResultHandler(LoginFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public Object apply(Object initResult) {
        LoginFragment host = this.host;
        // The home pages' data (kinds, the banner topic) is loaded first, so a first run's simple
        // home page has its tiles; a failure ends the stream and shows key_data_init_failed.
        HomeDataHelper.getInstance().load(host.getContext()).blockingFirst();
        // A stored module_view_mode of 2 selects the simple home page; any other value gives the
        // full home page.
        if (2 == AppAdapter.getInstance().getInt(host.
                getContext().getString(R.string.module_view_mode))) {
            return new HomeSimpleFragment();
        }
        return new HomeFragment();
    }

    @Override
    public void accept(Object o) {
        switch (action) {
            case 1: {
                LoginFragment host = this.host;
                // The chosen home fragment is passed to the activity for the animated switch and,
                // on MainActivity, also reported as the ready home page.
                BaseFragment next = (BaseFragment) o;
                if (host.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) host.getActivity()).changeFragmentAnim(next);
                }
                if (host.getActivity() instanceof MainActivity) {
                    ((MainActivity) host.getActivity()).onHomePageReady(next);
                }
                return;
            }
            case 2: {
                LoginFragment host = this.host;
                Throwable e = (Throwable) o;
                e.getMessage();
                host.showLoginError(host.getString(R.string.key_data_init_failed));
                return;
            }
            // Any code other than 1 and 2 treats the item as a string and shows it in the MAC text
            // view.
            default: {
                LoginFragment host = this.host;
                String mac = (String) o;
                host.macText.setText(mac);
                return;
            }
        }
    }

    @Override
    public void run() {
        LoginFragment host = this.host;
        host.loginInProgress.set(true);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        LoginFragment host = this.host;
        if (emitter.isDisposed()) {
            return;
        }
        // The label is emitted only while the MAC view is empty, so a later subscription completes
        // without an item. Example: a MAC of AA:BB:CC:DD:EE:FF becomes aabbccddeeff before
        // formatting with login_mac_fmt.
        if (host.macText.length() <= 0) {
            emitter.onNext(host.getString(R.string.login_mac_fmt,
                    NetType.ETH.getMac(host.getContext()).toLowerCase().replaceAll(":", "")));
        }
        emitter.onComplete();
    }
}
