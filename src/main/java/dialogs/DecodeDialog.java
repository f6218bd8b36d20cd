/*
 * Offers hardware or software decoding as two options, marking the current one from
 * PlayerSettings; a tap writes three media-codec flags together and closes the dialog.
 */
package dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.timi.tv.s703.R;

import support.PlayerSettings;

/**
 * Decoder choice of the player: hardware (media codec, with its auto-rotate and resolution-change
 * handling) or software decoding, stored in PlayerSettings as the details page's decode option
 * stores it. The choice is saved at once.
 */
public final class DecodeDialog extends OptionsDialog {
    public final PlayerSettings settings;

    public DecodeDialog(FragmentActivity activity) {
        super(activity, R.string.personal_center_decode);
        settings = new PlayerSettings(activity);
        // The current mode is read once, when the dialog is built; software is marked whenever
        // hardware is off.
        boolean hardware = settings.isHardwareDecode();
        setMessageText(activity.getString(R.string.personal_center_decode_tips));
        addOption(activity.getString(R.string.personal_center_decode_hard), hardware, new DecodeClickListener(this, true));
        addOption(activity.getString(R.string.personal_center_decode_soft), !hardware, new DecodeClickListener(this, false));
    }

    /**
     * One listener per option; hardware records which choice that option stores.
     */
    public static final class DecodeClickListener implements View.OnClickListener {
        public final DecodeDialog dialog;
        public final boolean hardware;

        public DecodeClickListener(DecodeDialog dialog, boolean hardware) {
            this.dialog = dialog;
            this.hardware = hardware;
        }

        @Override
        public void onClick(View v) {
            PlayerSettings settings = dialog.settings;
            // All three flags follow the single choice, so picking software also turns off
            // auto-rotate and resolution-change handling.
            settings.setUseMediaCodec(hardware);
            settings.setMediaCodecAutoRotate(hardware);
            settings.setMediaCodecHandleResolutionChange(hardware);
            dialog.dismiss();
        }
    }
}
