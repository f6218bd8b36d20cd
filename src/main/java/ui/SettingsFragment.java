/*
 * Builds one Entry per setting in buildEntries, then shows the titles in menuList and each entry's
 * choices in its own VerticalGridView inside panelContainer. Every adapter gets a ClickBinder: the
 * menu's binder carries -1, so clicks open an entry, and each panel's binder carries that entry's
 * index, so clicks call choose. choose saves the choice to PlayerSettings, AppAdapter or
 * SubtitlePrefs, then schedules messages on SettingsHandler, which also serves the dialog's OK
 * button. releaseResources detaches the handler from the page.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.datas.DetailsRvItem;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.models.vod.views.medias.IjkVideoView;
import com.timi.tv.s703.R;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;
import com.vod.utils.VodUtils;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import presenters.ItemPresenter;
import presenters.MenuItemPresenter;
import subtitle.SubtitlePrefs;
import support.PlayerSettings;

/**
 * The settings page: a menu of the settings the app keeps (the player's decoder and aspect ratio,
 * the home page mode, the subtitle of the movie watched last), each entry opening its list of
 * choices in panelContainer. A choice is stored at once and a tip says so; a new home page mode
 * also shows a dialog telling that it applies from the next start. Back is handled by
 * MainActivity.onBackPressed through handler: 0 closes the dialog, 4 hides the tip (5 hides it
 * after a while), 10 closes the page. With the argument ARG_ENTRY the page opens that entry's
 * panel directly (directEntry), and leaving the panel leaves the page.
 */
public class SettingsFragment extends BaseFragment {
    public static final String ARG_ENTRY = "settings_entry";
    public static final int ENTRY_DECODER = 0;
    public static final int ENTRY_ASPECT = 1;
    public static final int ENTRY_HOME_MODE = 2;
    public static final int ENTRY_SUBTITLE = 3;
    public static final long TIPS_SHOW_MS = 3000L;
    /** The stored aspect values, paired by index with R.array.movie_details_page_aspect_ratio_key_arr. */
    public static final int[] ASPECT_VALUES = {0, 6, 4, 5};
    /** The stored home page modes, paired with settings_home_mode_keys: 2 is the simple home page. */
    public static final int[] HOME_MODES = {1, 2};

    /**
     * Holds every entry's panel, only one of them visible, and its tag is set to the panel opened
     * last.
     */
    public LinearLayout panelContainer;
    public TextView titleView;
    public VerticalGridView menuList;
    public View tipsView;
    public View dialogView;
    public TextView dialogMessage;
    public Handler handler;
    /**
     * Set when the page was opened for a single entry through ARG_ENTRY.
     */
    public boolean directEntry;
    public PlayerSettings playerSettings;
    /**
     * The order here is the menu order, so a menu position is also an index into this list.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    public ArrayObjectAdapter menuItems;

    /**
     * A menu entry: its title, its choices and the panel listing them.
     */
    public static final class Entry {
        public final int id;
        public final String title;
        public final ArrayObjectAdapter options;
        public VerticalGridView panel;
        /**
         * The index of the option that has status 0; choose keeps the two in step.
         */
        public int chosen;
        /** The movie whose subtitle the subtitle entry sets. */
        public VodMovie movie;

        public Entry(int id, String title, List<DetailsRvItem> choices, int chosen) {
            this.id = id;
            this.title = title;
            this.chosen = chosen;
            // chosen has to be a valid index into choices; status 0 is what OptionPresenter-style
            // binding shows as selected.
            choices.get(chosen).setStatus(0);
            options = new ArrayObjectAdapter(new ItemPresenter());
            options.addAll(0, choices);
        }
    }

    /**
     * Creates the page with an entry id (not an index) in its arguments; onCreateView turns the id
     * into a list index.
     */
    public static SettingsFragment newEntryPage(int entry) {
        SettingsFragment page = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ENTRY, entry);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the entries, adapters and panels are built
        // only once for each fragment.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.settings_page, container, false);
            panelContainer = rootView.findViewById(R.id.settings_panel);
            titleView = rootView.findViewById(R.id.settings_title);
            menuList = rootView.findViewById(R.id.settings_menu);
            tipsView = rootView.findViewById(R.id.settings_tips);
            dialogView = rootView.findViewById(R.id.settings_dialog);
            dialogMessage = rootView.findViewById(R.id.settings_dialog_message);
            handler = new SettingsHandler(this);
            playerSettings = new PlayerSettings(inflater.getContext());
            rootView.findViewById(R.id.settings_dialog_ok).setOnClickListener(new DialogClickListener(this));
            buildEntries(inflater.getContext());
            menuItems = new ArrayObjectAdapter(new MenuItemPresenter());
            for (Entry entry : entries) {
                menuItems.add(entry.title);
            }
            // -1 makes this adapter's clicks open entries instead of choosing options.
            menuList.setAdapter(bridge(menuItems, -1));
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                entry.panel = new VerticalGridView(inflater.getContext());
                entry.panel.setVisibility(View.GONE);
                // Passing i links the panel's clicks to this entry in choose.
                entry.panel.setAdapter(bridge(entry.options, i));
                panelContainer.addView(entry.panel, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Bundle args = getArguments();
            // The id is turned into an index because the subtitle entry may be missing; for
            // example, ENTRY_SUBTITLE with no watched subtitled movie gives -1 and the menu opens
            // instead.
            int direct = args == null ? -1 : indexOf(args.getInt(ARG_ENTRY, -1));
            if (direct >= 0) {
                directEntry = true;
                openEntry(direct);
            } else {
                // Posted so it runs after the menu has been laid out.
                menuList.post(new SettingsRunnable(this, 0));
            }
        }
        return rootView;
    }

    /**
     * Each ItemBridgeAdapter gets its own ClickBinder holding the entry index that its clicks act
     * on.
     */
    public ItemBridgeAdapter bridge(ArrayObjectAdapter items, int entry) {
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(items);
        adapter.setAdapterListener(new ClickBinder(this, entry));
        return adapter;
    }

    /**
     * Linear search for an entry id; -1 when no entry has it.
     */
    public int indexOf(int id) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The entries with their current choices. The subtitle entry is there only when a movie with
     * subtitles was watched; it sets that movie's subtitle.
     */
    public void buildEntries(Context context) {
        Resources res = context.getResources();
        String[] decodeKeys = res.getStringArray(R.array.movie_details_page_dec_key_arr);
        String[] decodeValues = res.getStringArray(R.array.movie_details_page_dec_val_arr);
        ArrayList<DetailsRvItem> decode = new ArrayList<>();
        for (int i = 0; i < decodeKeys.length; i++) {
            decode.add(new DetailsRvItem(decodeKeys[i], decodeValues[i], 1, null));
        }
        // Row 0 is hardware decoding, row 1 software, as on the details page.
        entries.add(new Entry(ENTRY_DECODER, res.getString(R.string.settings_decoder), decode,
                playerSettings.isHardwareDecode() ? 0 : 1));

        String[] aspectKeys = res.getStringArray(R.array.movie_details_page_aspect_ratio_key_arr);
        // Without a stored value, IjkVideoView's default aspect is the one looked up.
        int aspect = playerSettings.preferences.getInt(res.getString(R.string.pref_key_aspect_ratio),
                IjkVideoView.getAspectRatioDefault());
        ArrayList<DetailsRvItem> aspects = new ArrayList<>();
        int aspectIndex = 0;
        // The loop stops at the shorter of the two arrays, so extra labels or values are ignored.
        for (int i = 0; i < aspectKeys.length && i < ASPECT_VALUES.length; i++) {
            if (ASPECT_VALUES[i] == aspect) {
                aspectIndex = i;
            }
            aspects.add(new DetailsRvItem(aspectKeys[i], String.valueOf(ASPECT_VALUES[i]), 1, null));
        }
        entries.add(new Entry(ENTRY_ASPECT, res.getString(R.string.settings_aspect), aspects, aspectIndex));

        String[] modeKeys = res.getStringArray(R.array.settings_home_mode_keys);
        ArrayList<DetailsRvItem> modes = new ArrayList<>();
        for (int i = 0; i < modeKeys.length; i++) {
            modes.add(new DetailsRvItem(modeKeys[i], String.valueOf(HOME_MODES[i]), 1, null));
        }
        // Any stored mode other than 2 selects row 0, which stores 1.
        int mode = AppAdapter.getInstance().getInt(res.getString(R.string.module_view_mode));
        entries.add(new Entry(ENTRY_HOME_MODE, res.getString(R.string.settings_home_mode), modes, mode == 2 ? 1 : 0));

        VodMovie movie = null;
        // The first movie in the order queryHistoryMovies returns that has subtitles is used;
        // later ones are not offered.
        for (VodMovie watched : VodTagDBMgr.Ins().queryHistoryMovies()) {
            if (watched.haveSubtitle()) {
                movie = watched;
                break;
            }
        }
        if (movie != null) {
            ArrayList<DetailsRvItem> subtitles = new ArrayList<>();
            subtitles.add(new DetailsRvItem(res.getString(R.string.sub_close_key), res.getString(R.string.sub_close_val), 1, null));
            String[] titles = res.getStringArray(R.array.sub_title_arr);
            String[] values = res.getStringArray(R.array.sub_val_arr);
            for (int i = 0; i < titles.length; i++) {
                subtitles.add(new DetailsRvItem(titles[i], values[i], 1, null));
            }
            // As on the details page: the stored choice, else the system language, else the first
            // subtitle (or off when off is what is stored).
            String language = SubtitlePrefs.getInstance().getSubtitle(movie.getVodId());
            if (TextUtils.isEmpty(language)) {
                language = VodUtils.getSysLanguage(null);
            }
            // 1 is the first real subtitle, since row 0 is the "off" row; the loop keeps the last
            // matching row.
            int chosen = 1;
            for (int i = 0; i < subtitles.size(); i++) {
                if (subtitles.get(i).getVal().equals(language)) {
                    chosen = i;
                }
            }
            Entry entry = new Entry(ENTRY_SUBTITLE, res.getString(R.string.settings_subtitle, movie.getTitle()),
                    subtitles, Math.min(chosen, subtitles.size() - 1));
            entry.movie = movie;
            entries.add(entry);
        }
    }

    /**
     * Shows the panel of entries[index] in place of the menu; the title names the entry.
     */
    public void openEntry(int index) {
        Entry entry = entries.get(index);
        titleView.setText(entry.title);
        menuList.setVisibility(View.GONE);
        entry.panel.setVisibility(View.VISIBLE);
        // The panel opens on the current choice, not at the top.
        entry.panel.setSelectedPosition(entry.chosen);
        // The tag records which panel is open, so code outside this method can find it.
        panelContainer.setTag(entry.panel);
        // Posted like the menu's start runnable, so it runs after the panel has been laid out.
        entry.panel.post(new SettingsRunnable(this, 1));
    }

    /**
     * Makes choice the entry's setting, stores it and says so.
     */
    public void choose(int index, int choice) {
        Entry entry = entries.get(index);
        // An out-of-range position does nothing, so no setting changes.
        if (choice < 0 || choice >= entry.options.size()) {
            return;
        }
        boolean changed = choice != entry.chosen;
        ((DetailsRvItem) entry.options.get(entry.chosen)).setStatus(2);
        ((DetailsRvItem) entry.options.get(choice)).setStatus(0);
        // The whole range is refreshed so that both the old and the new rows bind again with their
        // new status.
        entry.options.notifyArrayItemRangeChanged(0, entry.options.size());
        entry.chosen = choice;
        String value = ((DetailsRvItem) entry.options.get(choice)).getVal();
        switch (entry.id) {
            case ENTRY_DECODER:
                // Row 0 is hardware decoding, and its three codec flags are always stored together
                // with the same value.
                boolean hardware = choice == 0;
                playerSettings.setUseMediaCodec(hardware);
                playerSettings.setMediaCodecAutoRotate(hardware);
                playerSettings.setMediaCodecHandleResolutionChange(hardware);
                break;
            case ENTRY_ASPECT:
                playerSettings.preferences.edit().putInt(getString(R.string.pref_key_aspect_ratio),
                        Integer.parseInt(value)).apply();
                break;
            case ENTRY_HOME_MODE:
                AppAdapter.getInstance().saveInt(getString(R.string.module_view_mode), Integer.parseInt(value));
                break;
            default:
                // Only the subtitle entry gets here, and its movie is set in buildEntries.
                SubtitlePrefs.getInstance().putSubtitle(entry.movie.getVodId(), value);
                break;
        }
        tipsView.setVisibility(View.VISIBLE);
        // Any pending hide is removed first, so the tip stays visible for the full TIPS_SHOW_MS
        // after the latest choice.
        Utils.removeMsg(handler, 5);
        Utils.sendMsg(handler, 5, TIPS_SHOW_MS);
        // The dialog appears only when the home mode actually changed, and focus moves to OK so
        // the remote can close it.
        if (entry.id == ENTRY_HOME_MODE && changed) {
            dialogMessage.setText(R.string.settings_home_mode_next_start);
            dialogView.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.settings_dialog_ok).requestFocus();
        }
    }

    @Override
    public void releaseResources() {
        if (handler != null) {
            // Pending messages are dropped and page is cleared, so a message already in the queue
            // finds no page and returns.
            handler.removeCallbacksAndMessages(null);
            ((SettingsHandler) handler).page = null;
        }
    }

    /**
     * The page's messages: 0 closes the dialog, 4 and 5 hide the tip, 10 closes the page.
     */
    public static final class SettingsHandler extends Handler {
        public SettingsFragment page;

        public SettingsHandler(SettingsFragment page) {
            // Bound to the main looper, so messages sent from any thread are handled on the UI
            // thread.
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsFragment page = this.page;
            if (page == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    page.dialogView.setVisibility(View.GONE);
                    // After the dialog closes, the same runnable that openEntry posts runs again.
                    page.rootView.post(new SettingsRunnable(page, 1));
                    break;
                case 4:
                case 5:
                    page.tipsView.setVisibility(View.GONE);
                    break;
                case 10:
                    page.panelContainer.setVisibility(View.GONE);
                    // getParentFragmentManager throws when the fragment is not attached, so the
                    // pop only happens while the page is added.
                    if (page.isAdded()) {
                        FragmentManager manager = page.getParentFragmentManager();
                        manager.popBackStack();
                    }
                    break;
            }
        }
    }

    /**
     * Clicks on the menu (entry -1) open an entry; clicks in a panel choose.
     */
    public static final class ClickBinder extends ItemBridgeAdapter.AdapterListener implements View.OnClickListener {
        public final SettingsFragment page;
        public final int entry;

        public ClickBinder(SettingsFragment page, int entry) {
            this.page = page;
            this.entry = entry;
        }

        @Override
        public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            // One listener is set on every item view the adapter creates; the position is read
            // when the click happens.
            viewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            // A view that is being removed or not yet placed reports NO_POSITION, and the click is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (entry < 0) {
                page.openEntry(position);
            } else {
                page.choose(entry, position);
            }
        }
    }

    public static final class DialogClickListener implements View.OnClickListener {
        public final SettingsFragment page;

        public DialogClickListener(SettingsFragment page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // OK goes through message 0, the same path as closing the dialog with back.
            Utils.sendMsg(page.handler, 0);
        }
    }
}
