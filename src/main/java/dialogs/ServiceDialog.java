/*
 * Shows the contact text with the wired MAC and the app version filled into a format string, plus
 * one OK option that closes the dialog.
 */
package dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.linklib.utils.NetType;
import com.linklib.utils.Utils;
import com.timi.tv.s703.R;

/**
 * Customer service: how to reach the service, with the device ID (MAC) and the app version the
 * service asks for.
 */
public final class ServiceDialog extends OptionsDialog implements View.OnClickListener {
    public ServiceDialog(FragmentActivity activity) {
        super(activity, R.string.personal_center_service);
        // A colon-separated MAC becomes a plain lowercase run of hex digits, the form the format
        // string receives.
        String mac = NetType.ETH.getMac(activity).toLowerCase().replaceAll(":", "");
        setMessageText(activity.getString(R.string.personal_center_service_info_fmt, mac, Utils.getVerName(activity)));
        addOption(activity.getString(R.string.personal_center_ok), false, this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
