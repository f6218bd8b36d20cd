/*
 * Shows the installed version and, when Check is pressed, posts the version name and code to the
 * server's update path on an io thread. It compares the returned version code with the installed
 * one and puts the verdict, or the error, into the message. Only one check runs at a time: a new
 * check disposes the previous subscription, and dismiss disposes the running one. Check and Close
 * share one listener class, told apart by an action number.
 */
package dialogs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.FragmentActivity;

import com.linklib.utils.Utils;
import com.timi.tv.s703.R;

import org.json.JSONObject;

import appcore.AppCore;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * App update: shows the running version and, on Check, asks the server (PATH_UPDATE) for the
 * latest release and tells whether it is newer. The check is dropped when the dialog closes.
 */
public final class UpdateDialog extends OptionsDialog {
    public static final String PATH_UPDATE = "/update";

    public final String versionName;
    public final long versionCode;
    /**
     * The running check's subscription, or null; replaced by each check and cleared on dismiss.
     */
    public Disposable checkTask;

    public UpdateDialog(FragmentActivity activity) {
        super(activity, R.string.personal_center_update);
        versionName = Utils.getVerName(activity);
        versionCode = getVersionCode(activity);
        setMessageText(activity.getString(R.string.personal_center_update_current_fmt, versionName));
        addOption(activity.getString(R.string.personal_center_update_check), false, new CheckClickListener(this, 0));
        addOption(activity.getString(R.string.personal_center_close), false, new CheckClickListener(this, 1));
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the long version code so it compares with the server's long value; a package
            // that cannot be found gives 0.
            return PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /**
     * Starts the check; its answer replaces the message.
     */
    public void check() {
        // A second press cancels delivery of the first answer, so an older reply cannot overwrite
        // a newer one.
        if (checkTask != null) {
            checkTask.dispose();
        }
        setMessageText(activity.getString(R.string.personal_center_update_checking));
        // The request runs on the io scheduler and results are observed on the scheduler from
        // o6.b_2.a(); errors go to ErrorMessageConsumer instead of going unhandled.
        checkTask = Observable.create(new CheckSource(this)).subscribeOn(Schedulers.io())
                .observeOn(o6.b_2.a()).subscribe(new MessageConsumer(this), new ErrorMessageConsumer(this));
    }

    @Override
    public void dismiss() {
        // Disposing before closing means a reply that arrives later is never delivered to the
        // closed dialog's views.
        if (checkTask != null) {
            checkTask.dispose();
            checkTask = null;
        }
        super.dismiss();
    }

    /**
     * action 0 (Check) starts the check, any other (Close) closes the dialog.
     */
    public static final class CheckClickListener implements View.OnClickListener {
        public final UpdateDialog dialog;
        public final int action;

        public CheckClickListener(UpdateDialog dialog, int action) {
            this.dialog = dialog;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Check may be pressed again while a check is running; check() cancels the earlier
            // one.
            if (action == 0) {
                dialog.check();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Asks the server and emits the message to show.
     */
    public static final class CheckSource implements ObservableOnSubscribe<String> {
        public final UpdateDialog dialog;

        public CheckSource(UpdateDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            JSONObject body = new JSONObject();
            body.put("versionName", dialog.versionName);
            body.put("versionCode", dialog.versionCode);
            // request throws ApiException for a non-zero code and IOException for network faults;
            // a throw here ends the subscription and reaches ErrorMessageConsumer.
            JSONObject data = AppCore.getInstance().request(dialog.activity, PATH_UPDATE, body).optJSONObject("data");
            // A reply without a data object is read as empty: its version code becomes 0, which
            // gives the up-to-date message.
            if (data == null) {
                data = new JSONObject();
            }
            String message;
            // Only a strictly greater code counts as newer: with 12 installed, a server value of
            // 12 says latest and 13 says a new version is out, using the server's versionName.
            if (data.optLong("versionCode", 0L) > dialog.versionCode) {
                message = dialog.activity.getString(R.string.personal_center_update_new_fmt, data.optString("versionName"));
            } else {
                message = dialog.activity.getString(R.string.personal_center_update_latest);
            }
            emitter.onNext(message);
            emitter.onComplete();
        }
    }

    public static final class MessageConsumer implements Consumer<String> {
        public final UpdateDialog dialog;

        public MessageConsumer(UpdateDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void accept(String message) {
            // Runs on the observing scheduler and replaces the checking text with the verdict.
            dialog.setMessageText(message);
        }
    }

    public static final class ErrorMessageConsumer implements Consumer<Throwable> {
        public final UpdateDialog dialog;

        public ErrorMessageConsumer(UpdateDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void accept(Throwable error) {
            // For an ApiException this message is the server's msg text.
            dialog.setMessageText(dialog.activity.getString(R.string.personal_center_update_failed_fmt, error.getMessage()));
        }
    }
}
