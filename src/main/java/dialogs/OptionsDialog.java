/*
 * Builds a dialog from a fixed layout holding a title, a message and a vertical list of option
 * rows; subclasses fill it through setMessageText and addOption and supply their own click
 * handling.
 */
package dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.timi.tv.s703.R;

/**
 * Base of the personal centre's dialogs: a title, a message and a column of focusable options
 * (the selected one marked), driven by the remote. The first option added takes the focus unless
 * a selected one is added.
 */
public class OptionsDialog extends Dialog {
    public final FragmentActivity activity;
    public final TextView titleView;
    public final TextView messageView;
    public final LinearLayout optionsView;

    public OptionsDialog(FragmentActivity activity, int titleRes) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_options_layout);
        titleView = findViewById(R.id.dialog_options_title);
        messageView = findViewById(R.id.dialog_options_message);
        optionsView = findViewById(R.id.dialog_options_list);
        titleView.setText(titleRes);
    }

    public void setMessageText(CharSequence text) {
        messageView.setText(text);
        // A null or empty message hides the view, so no blank gap is left above the options.
        messageView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public TextView addOption(CharSequence text, boolean selected, View.OnClickListener listener) {
        // The parent is passed only so layout params resolve; attachToRoot is false and addView
        // attaches the row below.
        TextView option = (TextView) getLayoutInflater().inflate(R.layout.dialog_option_item, optionsView, false);
        option.setText(text);
        option.setSelected(selected);
        option.setOnClickListener(listener);
        optionsView.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A later selected option takes focus from an earlier one, so with two selected options
        // the last one added keeps the focus.
        if (selected || optionsView.getChildCount() == 1) {
            option.requestFocus();
        }
        return option;
    }
}
