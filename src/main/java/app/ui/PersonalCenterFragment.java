/*
 * Builds a personal center page of eight tiles and routes each tile's click to a dialog, a history
 * or favorites page, the system settings, or a background cache job. onCreate must run before
 * onCreateView: it creates the shared click and focus listeners and the two scale animators given
 * to the focus helper, and onCreateView attaches those listeners to the tiles. The inflated root
 * is kept and reused, so lookups and wiring happen only on the first inflation, while a
 * SwitchRunnable with code 22 is posted on every call to the last clicked tile, or to the history
 * tile at first. releaseResources disposes the cache job and detaches both listeners from the
 * fragment.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import base.BaseFragment;
import dialogs.DecodeDialog;
import dialogs.ModeDialog;
import dialogs.ServiceDialog;
import dialogs.UpdateDialog;
import config.EventBus;
import io.reactivex.Observable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import jobs.CacheTask;
import tasks.SwitchRunnable;

public class PersonalCenterFragment extends BaseFragment {
    /**
     * Both listeners are shared by all eight tiles; releaseResources clears their host so events
     * arriving after release are ignored.
     */
    public FocusListener focusListener;
    public ClickListener clickListener;
    public static final int INITIAL_STATE = 0;
    /**
     * The tile last clicked, used as the target of the runnable posted from onCreateView; it
     * starts as the history tile.
     */
    public View focusedView;
    public app.focus.FocusHelper focusScaleHelper;
    public RelativeLayout customerServiceView;
    public RelativeLayout historyView;
    public RelativeLayout collectView;
    public RelativeLayout networkView;
    public RelativeLayout cleanView;
    public RelativeLayout updateView;
    public RelativeLayout decodeView;
    public RelativeLayout modeView;
    /**
     * Observer of the current cache job, or null; a new clean click disposes the previous one
     * first, and releaseResources disposes it too.
     */
    public LambdaObserver subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickListener = new ClickListener(this);
        focusListener = new FocusListener(this);
        // Both animators last 300 ms with an overshoot tension of 6, one scaling to 1.2 and the
        // other back to 1; no target is set on them here.
        OvershootInterpolator interpolator = new OvershootInterpolator(6);
        ObjectAnimator scaleupAnim = new ObjectAnimator();
        scaleupAnim.setDuration(300);
        scaleupAnim.setInterpolator(interpolator);
        scaleupAnim.setValues(
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f)
        );
        ObjectAnimator scaleDownAnim = new ObjectAnimator();
        scaleDownAnim.setDuration(300);
        scaleDownAnim.setInterpolator(new OvershootInterpolator(6));
        scaleDownAnim.setValues(
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f)
        );
        // The focus helper gets both animators, and the focus listener calls it on every tile
        // focus change.
        focusScaleHelper = new app.focus.FocusHelper();
        focusScaleHelper.c = scaleupAnim;
        focusScaleHelper.d = scaleDownAnim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners wired only when the root is first inflated; later
        // calls return the same root with its existing listeners.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.personnal_center_page_layout, container, false);
            customerServiceView = rootView.findViewById(R.id.personnal_center_page_customer_service_v);
            historyView = rootView.findViewById(R.id.personnal_center_page_history_v);
            collectView = rootView.findViewById(R.id.personnal_center_page_collect_v);
            networkView = rootView.findViewById(R.id.personnal_center_page_network_v);
            cleanView = rootView.findViewById(R.id.personnal_center_page_clean_v);
            updateView = rootView.findViewById(R.id.personnal_center_page_update_v);
            decodeView = rootView.findViewById(R.id.personnal_center_page_decode_v);
            modeView = rootView.findViewById(R.id.personnal_center_page_mode_v);
            customerServiceView.setOnClickListener(clickListener);
            historyView.setOnClickListener(clickListener);
            collectView.setOnClickListener(clickListener);
            networkView.setOnClickListener(clickListener);
            cleanView.setOnClickListener(clickListener);
            updateView.setOnClickListener(clickListener);
            decodeView.setOnClickListener(clickListener);
            modeView.setOnClickListener(clickListener);

            customerServiceView.setOnFocusChangeListener(focusListener);
            historyView.setOnFocusChangeListener(focusListener);
            collectView.setOnFocusChangeListener(focusListener);
            networkView.setOnFocusChangeListener(focusListener);
            cleanView.setOnFocusChangeListener(focusListener);
            updateView.setOnFocusChangeListener(focusListener);
            decodeView.setOnFocusChangeListener(focusListener);
            modeView.setOnFocusChangeListener(focusListener);
        }
        if (null == focusedView) {
            focusedView = historyView;
        }
        // Posted rather than run directly, so the step runs only after the returned view is
        // attached and its queue is processed.
        focusedView.post(new SwitchRunnable(this, 22));
        return rootView;
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public PersonalCenterFragment host;

        public FocusListener(PersonalCenterFragment holder) {
            this.host = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // host is cleared by releaseResources, after which focus changes do nothing.
            if (null == host) {
                return;
            }
            host.focusScaleHelper.a(v, hasFocus);
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public PersonalCenterFragment host;

        public ClickListener(PersonalCenterFragment holder) {
            this.host = holder;
        }

        @Override
        public void onClick(View v) {
            if (null == host) {
                return;
            }
            // Recorded before dispatch so the runnable posted by onCreateView targets this tile
            // when the page is shown again.
            host.focusedView = v;
            if (v == host.customerServiceView) {
                new ServiceDialog(host.getActivity()).show();
            } else if (v == host.historyView) {
                ((BaseActivity) host.getActivity()).changeFragmentAnim(FavHistoryFragment.newHistoryPage());
            } else if (v == host.collectView) {
                ((BaseActivity) host.getActivity()).changeFragmentAnim(FavHistoryFragment.newCollectPage());
            } else if (v == host.networkView) {
                // The TV settings activity is tried first; if Utils.startApp reports failure, the
                // generic settings screen is started, and the new-task flag lets that start work
                // from a context that is not an activity.
                if (!Utils.startApp(v.getContext(), "com.android.tv.settings",
                        "com.android.tv.settings.MainSettings")) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppMain.ctx().startActivity(intent);
                }
            } else if (v == host.cleanView) {
                // Disposing the previous observer first keeps at most one cache job subscribed, so
                // repeated clicks do not stack results.
                LambdaObserver previous = host.subscription;
                LambdaObserver observer = null;
                if (null != previous) {
                    DisposableHelper.dispose(previous);
                    host.subscription = null;
                }
                Context ctx = host.getContext();
                // The handler is built with code 0 around the fragment, then wrapped with code 1,
                // and the wrapper becomes the observer's item consumer.
                CleanResultHandler resultHandler = new CleanResultHandler(host, 0);
                // Without a context no job starts, and the stored subscription ends up null.
                if (ctx != null) {
                    CacheTask cacheTask = new CacheTask(ctx, 0);
                    // Run the task in the background and deliver its result on the UI scheduler.
                    Observable cleanImage = Observable.create(cacheTask).subscribeOn(Schedulers.io())
                            .observeOn(o6.b_2.a());
                    CleanResultHandler nextHandler = new CleanResultHandler(resultHandler, 1);
                    // With ON_ERROR_MISSING an error from the job is not handled here but goes to
                    // RxJava's global error hook.
                    observer = new LambdaObserver<>(nextHandler, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    cleanImage.subscribe(observer);
                }
                // Stored even when null, so the field never keeps pointing at the observer
                // disposed above.
                host.subscription = observer;
            } else if (v == host.updateView) {
                new UpdateDialog(host.getActivity()).show();
            } else if (v == host.decodeView) {
                new DecodeDialog(host.getActivity()).show();
            } else if (v == host.modeView) {
                new ModeDialog(host.getActivity()).show();
            }
        }
    }

    @Override
    public void releaseResources() {
        // Unregisters from the event bus, disposes any running cache job, then cuts each
        // listener's link to the fragment so views still holding them ignore clicks and focus
        // changes.
        EventBus.getInstance().unregister(this);
        if (null != subscription) {
            DisposableHelper.dispose(subscription);
            subscription = null;
        }
        if (null != clickListener) {
            clickListener.host = null;
            clickListener = null;
        }

        if (null != focusListener) {
            focusListener.host = null;
            focusListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refresh() {
    }
}
