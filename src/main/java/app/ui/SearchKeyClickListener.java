/*
 * Handles clicks on the search page's keys and option rows for a SearchPageFragment, with the
 * action code fixed at construction choosing the behavior. Code 0 makes the input method named in
 * the clicked view's tag enabled and the default by writing secure settings; 1 calls
 * onClearClicked; 2 deletes a character and 3 appends a space; 4 toggles pyFullMode; 5 to 7 switch
 * the input mode, 7 also starting voice recognition; any other code selects a filter by the
 * clicked view's index.
 */
package app.ui;

import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.timi.tv.s703.R;
import com.renbevia.MainActivity;

public final class SearchKeyClickListener implements View.OnClickListener {
    public final int action;
    public final SearchPageFragment host;

    public SearchKeyClickListener(SearchPageFragment holder, int action) {
        this.action = action;
        this.host = holder;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                SearchPageFragment host = this.host;
                String tag = (String) v.getTag();
                // An empty tag or a fragment without a context ends the click with no change.
                if (!TextUtils.isEmpty(tag) && host.getContext() != null) {
                    // hintShown is set before the settings writes and reset if any of them fails.
                    host.hintShown = true;
                    try {
                        // Enable the chosen input method if needed and make it the default one.
                        String enabled = Settings.Secure.getString(host.getContext().getContentResolver(),
                                "enabled_input_methods");
                        boolean found = false;
                        if (!TextUtils.isEmpty(enabled)) {
                            // Entries are colon-separated and may carry subtype ids after a ';',
                            // so only the part before the first ';' is compared. Example: the
                            // entry a/.B;12 matches the tag a/.B.
                            for (String s : enabled.split(":")) {
                                int indexOf = s.indexOf(';');
                                if (indexOf >= 0) {
                                    s = s.substring(0, indexOf);
                                }
                                if (tag.equals(s)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // Appending only when absent keeps the enabled list free of a duplicate
                        // entry for the tag.
                        if (!found) {
                            if (TextUtils.isEmpty(enabled)) {
                                enabled = tag;
                            } else {
                                enabled = enabled + ":" + tag;
                            }
                        }
                        boolean enabledSaved = Settings.Secure.putString(host.getContext().getContentResolver(),
                                "enabled_input_methods", enabled);
                        boolean defaultSaved = Settings.Secure.putString(host.getContext().getContentResolver(),
                                "default_input_method", tag);
                        // -1 is the platform's value for no selected subtype, so no subtype from
                        // the previous input method carries over.
                        Settings.Secure.putInt(host.getContext().getContentResolver(), "selected_input_method_subtype", -1);
                        // Reading the default back confirms the writes took effect; without
                        // permission to write secure settings the calls above throw, and both
                        // cases end in the failure toast below.
                        String current = Settings.Secure.getString(host.getContext().getContentResolver(),
                                "default_input_method");
                        if (!enabledSaved || !defaultSaved || !tag.equals(current)) {
                            throw new IllegalStateException("default input method was not updated");
                        }
                        host.updateOptionSelection(host.inputMethodList, tag);
                        // PendingViewAction with code 8 runs from the search field's queue 180 ms
                        // later.
                        host.searchEditText.postDelayed(new PendingViewAction(host, 8), 180L);
                    } catch (Exception e) {
                        host.hintShown = false;
                        Toast.makeText(host.getContext(), R.string.search_input_method_set_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            case 1: {
                SearchPageFragment host = this.host;
                host.onClearClicked();
                return;
            }
            case 2: {
                Editable text = this.host.searchEditText.getText();
                // Deletes only the last character; an empty field is left unchanged.
                int length = text.length();
                if (length > 0) {
                    text.delete(length - 1, length);
                }
                return;
            }
            case 3:
                this.host.searchEditText.append(" ");
                return;
            case 4: {
                SearchPageFragment host = this.host;
                // XOR with true flips the flag; the input mode row is redrawn and onClearClicked
                // runs afterwards.
                host.pyFullMode ^= true;
                host.updateInputModeRow();
                host.onClearClicked();
                return;
            }
            case 5: {
                SearchPageFragment host = this.host;
                // Each mode key switches only when the mode differs, so a repeated press does
                // nothing; all three keys pass 2 as the second argument.
                if (host.inputMode != 1) {
                    host.switchInputMode(1, 2);
                }
                return;
            }
            case 6: {
                SearchPageFragment host = this.host;
                if (host.inputMode != 3) {
                    host.switchInputMode(3, 2);
                }
                return;
            }
            case 7: {
                SearchPageFragment host = this.host;
                if (host.inputMode != 2) {
                    host.switchInputMode(2, 2);
                }
                // Voice recognition starts on every press of this key, even when mode 2 was
                // already active, but only when the host activity is MainActivity.
                if (host.getActivity() instanceof MainActivity) {
                    ((MainActivity) host.getActivity()).startVoiceRecognitionFromSearch();
                }
                return;
            }
            default: {
                SearchPageFragment host = this.host;
                View view = v;
                // The filter index is the clicked view's position among filterList's children; a
                // view not in that list gives -1.
                host.selectFilter(host.filterList.indexOfChild(view));
                return;
            }
        }
    }
}
