/*
 * Login page fragment. It shows version, QR and MAC details, lets the user pay with a code and
 * password or retry the login check, and reacts to account manager callbacks. Clicks go through
 * LoginClickListener to the account manager, and results come back through LoginActListener, which
 * is registered in onStart and removed in onPageStop and release. RxJava work runs in three
 * subscriptions held in fields (MAC, token, error), and release disposes all of them and cuts both
 * listeners' link back to the fragment.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountManager;
import base.BaseFragment;
import appcore.AppCore;
import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import launcher.PlaybackLauncher;
import token.TokenService;
import token.TokenTask;
import util.CommonUtils;

public class LoginFragment extends BaseFragment {
    public static final int DEFAULT_CODE = 0;

    public RelativeLayout errorLogLayout;
    public EditText codeEdit;
    public EditText passwdEdit;
    public Button rechargeButton;
    public Button cancelButton;
    public ImageView loadAnimView;
    public AnimationDrawable loadAnimation;
    public TextView codeText;
    public TextView macText;
    public TextView versionText;
    public ImageView qrImageView;

    /**
     * macSubscription and errorSubscription are disposed before being replaced; all three fields
     * are disposed and cleared in release.
     */
    public LambdaObserver macSubscription;
    public LambdaObserver tokenSubscription;
    public LambdaObserver errorSubscription;

    public LoginClickListener clickListener;
    public LoginActListener actListener;
    /**
     * When true, onToken returns early if tokenSubscription is non-null and its isDisposed() is false.
     */
    public AtomicBoolean loginInProgress = new AtomicBoolean(false);

    /**
     * Click handler shared by the recharge and cancel buttons. Its fragment is cleared in release,
     * after which clicks do nothing.
     */
    public static final class LoginClickListener implements View.OnClickListener {
        public LoginFragment fragment;

        public LoginClickListener(LoginFragment f) {
            this.fragment = f;
        }

        @Override
        public void onClick(View v) {
            LoginFragment f = fragment;
            if (f == null) {
                return;
            }
            if (f.rechargeButton == v) {
                // When payment is needed, a non-empty code and password start a pay task;
                // otherwise the click only restarts the login check.
                if (UsrInfo.Ins().isNeedPay()) {
                    final String username = f.codeEdit.getText().toString();
                    final String password = f.passwdEdit.getText().toString();
                    // An empty code or password returns before any on-screen change, so the error
                    // panel stays as it is.
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        AccountManager manager = AppCore.getAccountManager();
                        Context context = AppMain.ctx();
                        // replace any pending pay task with a new one
                        synchronized (manager) {
                            manager.cancelPayTask();
                            AccountManager.PayTask task = manager.payTask = new AccountManager.PayTask(manager, context, username, password);
                            // Done under the manager's lock, so cancelling the old task and
                            // setting the new task and its future happen as one step for other
                            // threads that lock the manager.
                            manager.payFuture = manager.executor.submit(task);
                        }
                        f.codeText.setText(R.string.paying);
                    } else {
                        return;
                    }
                } else {
                    f.codeText.setText(R.string.loading);
                    AppCore.getAccountManager().checkLogin(AppMain.ctx(), true);
                }
                // Both paths that reach here hide the error panel and show and start the loading
                // animation.
                f.errorLogLayout.setVisibility(View.GONE);
                f.loadAnimView.setVisibility(View.VISIBLE);
                f.loadAnimation.start();
            } else if (f.cancelButton == v) {
                // Cancel leaves the login page by launching playback with the button's context.
                PlaybackLauncher.launch(v.getContext());
            }
        }
    }

    /**
     * Account callbacks for this page. Each one returns at once when release has cleared fragment.
     */
    public static final class LoginActListener extends OnSimpleActListener {
        public LoginFragment fragment;

        public LoginActListener(LoginFragment f) {
            this.fragment = f;
        }

        @Override
        public void onAct(boolean isLogin, String log) {
            LoginFragment f = fragment;
            if (f == null) {
                return;
            }
            // A successful login is not handled here; only a failure shows its log text.
            if (!isLogin) {
                f.showLoginError(log);
            }
        }

        @Override
        public void onPay(boolean isPay, String log) {
            LoginFragment f = fragment;
            if (f == null) {
                return;
            }
            if (isPay) {
                // A successful payment is followed by a fresh login check, and a failed one shows
                // its log text.
                AppCore.getAccountManager().checkLogin(fragment.getContext(), true);
            } else {
                f.showLoginError(log);
            }
        }

        @Override
        public void onToken() {
            LoginFragment f = fragment;
            if (f == null) {
                return;
            }
            // An expired token stops here, so no token request is made.
            if (UsrInfo.Ins().tokenExpired()) {
                return;
            }
            if (f.loginInProgress.get()) {
                if (null != f.tokenSubscription && !f.tokenSubscription.isDisposed()) {
                    // already subscribed
                    return;
                }
            }
            TokenService tokenTool = TokenService.getInstance();
            Context context = f.getContext();
            Objects.requireNonNull(tokenTool);
            // HTTP/2 is forced on the shared client before the request is built.
            OKHttpUtils.getIns().forceHttp2();
            TokenTask task = new TokenTask(tokenTool, context, 1);
            // In RxJava the subscribeOn nearest the source decides the thread. The task is
            // therefore subscribed on the io scheduler, and the computation scheduler only carries
            // the hop to it.
            Observable request = Observable.create(task).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.computation());
            // ResultHandler stage 0 maps the task's value. Stages 1, 2 and 3 then observe items,
            // errors and completion after the hop to o6.b_2.a().
            ResultHandler mapHandler = new ResultHandler(f, 0);
            Observable result = request.map(mapHandler).observeOn(o6.b_2.a());
            ResultHandler nextHandler = new ResultHandler(f, 1);
            ResultHandler errorHandler = new ResultHandler(f, 2);
            ResultHandler completeHandler = new ResultHandler(f, 3);
            // The final observer ignores items and passes errors to ErrorIgnorer, so a failed
            // token request is not reported to RxJavaPlugins as unhandled. Handling lives in the
            // peek stages.
            LambdaObserver observer = new LambdaObserver<>(Functions.emptyConsumer(), new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
            Objects.requireNonNull(observer, "observer is null");
            // subscribe through three peek stages; failures are reported and wrapped as the reactive library does
            try {
                // Wrappers nest from the outside in: nextHandler, then errorHandler, then
                // completeHandler, then observer. subscribe is handed the observer.
                Observable inner = result.doOnNext(nextHandler);
                Objects.requireNonNull(inner, "observer is null");
                Observable middle = inner.doOnError(errorHandler);
                Objects.requireNonNull(middle, "observer is null");
                middle.doOnComplete(completeHandler).subscribe(observer);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
                NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                npe.initCause(e);
                throw npe;
            }
            // Stored after subscribing, so the in-progress guard above and release can find it.
            f.tokenSubscription = observer;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView left from an earlier call is returned again without inflating or binding
        // views anew.
        if (null == rootView) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_login_page_layout, container, false);
            loadAnimView = rootView.findViewById(R.id.home_login_page_load_anim_v);
            codeText = rootView.findViewById(R.id.home_login_page_text_code_v);
            rechargeButton = rootView.findViewById(R.id.home_login_page_error_recharge_v);
            cancelButton = rootView.findViewById(R.id.home_login_page_error_cancel_v);
            macText = rootView.findViewById(R.id.home_login_page_mac_v);
            versionText = rootView.findViewById(R.id.home_login_page_version_v);
            codeEdit = rootView.findViewById(R.id.home_login_page_edit_code_v);
            passwdEdit = rootView.findViewById(R.id.home_login_page_edit_passwd_v);
            errorLogLayout = rootView.findViewById(R.id.home_login_page_error_log_v);
            qrImageView = rootView.findViewById(R.id.home_login_page_qr_img_v);
            // The image view's drawable must be an AnimationDrawable, both for this cast and for
            // the start calls made elsewhere.
            loadAnimation = (AnimationDrawable) loadAnimView.getDrawable();
            String versionName = Utils.getVerName(getContext());
            versionText.setText(getString(R.string.login_version_fmt, versionName));

            // The QR image is optional; with no bitmap the view keeps its layout content.
            Bitmap qrBitmap = CommonUtils.getQrBitmap();
            if (null != qrBitmap) {
                qrImageView.setImageBitmap(qrBitmap);
            }
        }
        // Attached only when no click listener exists yet. onStart attaches a new one after
        // release has cleared it.
        if (null == clickListener) {
            clickListener = new LoginClickListener(this);
            rechargeButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }

        // An earlier MAC subscription is disposed and dropped first, so only one is held
        // at a time.
        if (null != macSubscription) {
            DisposableHelper.dispose(macSubscription);
            macSubscription = null;
        }

        // ResultHandler stage 4 is the source, run on the computation scheduler, and stage 5
        // receives its items on o6.b_2.a(). Errors go to RxJavaPlugins because ON_ERROR_MISSING is
        // used.
        Observable request = Observable.create(new ResultHandler(this, 4))
                .subscribeOn(Schedulers.computation())
                .observeOn(o6.b_2.a());
        LambdaObserver observer = new LambdaObserver<>(new ResultHandler(this, 5), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        request.subscribe(observer);
        macSubscription = observer;

        // A view recreated while the spinner was visible restarts its animation.
        if (this.loadAnimView.getVisibility() == View.VISIBLE) {
            loadAnimation.start();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons get a new click listener if release() cleared it. The act listener is made once
        // and registered with the account manager on every start, so it is there from the first.
        if (null == clickListener && null != rechargeButton && null != cancelButton) {
            clickListener = new LoginClickListener(this);
            rechargeButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }
        if (null == actListener) actListener = new LoginActListener(this);
        AppCore.getAccountManager().addActListener(actListener);
    }

    @Override
    public void onPageStop() {
        // Registered only while shown: a page covered by the home page takes no more token or pay
        // callbacks.
        AppCore.getAccountManager().delActListener(actListener);
    }

    @Override
    public void release() {
        // loadAnimation is set only in onCreateView; a page restored by the system may never have
        // created its view.
        if (null != loadAnimation) {
            loadAnimation.stop();
        }
        // All three stream observers are disposed and dropped, so their callbacks stop for a
        // released page.
        if (null != errorSubscription) {
            DisposableHelper.dispose(errorSubscription);
            errorSubscription = null;
        }
        if (null != macSubscription) {
            DisposableHelper.dispose(macSubscription);
            macSubscription = null;
        }
        if (null != tokenSubscription) {
            DisposableHelper.dispose(tokenSubscription);
            tokenSubscription = null;
        }
        // Unregistered here as well, for a release that was not preceded by onPageStop.
        AppCore.getAccountManager().delActListener(actListener);
        if (null != clickListener) {
            // Clearing the back reference makes any listener still held elsewhere return early
            // instead of touching this fragment.
            clickListener.fragment = null;
            clickListener = null;
        }
        if (null != actListener) {
            actListener.fragment = null;
            actListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends Boolean.FALSE through o6.b_2.a() to a LoginErrorConsumer holding log. A subscription left from an
     * earlier call is dropped first.
     */
    public void showLoginError(String log) {
        if (null != errorSubscription) {
            DisposableHelper.dispose(errorSubscription);
            errorSubscription = null;
        }

        Observable request = Observable.just(Boolean.FALSE).observeOn(o6.b_2.a());
        // Errors are left to RxJavaPlugins through ON_ERROR_MISSING.
        LambdaObserver observer = new LambdaObserver<>(new LoginErrorConsumer(this, log), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        request.subscribe(observer);
        errorSubscription = observer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refresh() {
    }
}
