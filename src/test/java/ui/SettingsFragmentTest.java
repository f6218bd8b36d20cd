/*
 * Checks SettingsFragment in two settings. Inside the full app, Back first closes an open panel
 * and brings back the menu and its title, and a second Back leaves the page. Alone in a plain
 * FragmentActivity, opened as the home-mode entry page, picking a row shows a dialog and stores
 * the mode through AppAdapter, and a new SettingsFragment then shows that row as chosen.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.linklib.utils.AppAdapter;
import com.timi.tv.s703.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsFragmentTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void backClosesTheOpenPanelThenLeavesThePage() throws Exception {
        d = AppDriver.start(true);
        SettingsFragment page = new SettingsFragment();
        d.activity.changeFragmentAnim(page);
        // Waits until the page is shown and its menu has at least two rows, because the test
        // clicks row 1.
        d.waitFor(() -> d.page() == page && page.menuList.getChildCount() > 1);

        // Clicking a menu row hides the menu list and puts that entry's title in the title view.
        page.menuList.getChildAt(1).performClick();
        assertEquals(View.GONE, page.menuList.getVisibility());
        assertEquals(page.entries.get(1).title, page.titleView.getText().toString());
        d.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, page.menuList.getVisibility());
        assertEquals(d.activity.getString(R.string.setting), page.titleView.getText().toString());
        d.key(KeyEvent.KEYCODE_BACK);
        d.waitFor(() -> !(d.page() instanceof SettingsFragment));
    }

    @Test
    public void aChoiceMadeInAPanelIsKept() {
        // A bare FragmentActivity needs no MainActivity or StubServer; commitNow adds the page at
        // once, and idle runs what its creation posted.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsFragment page = SettingsFragment.newEntryPage(SettingsFragment.ENTRY_HOME_MODE);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment.Entry mode = page.entries.get(page.indexOf(SettingsFragment.ENTRY_HOME_MODE));
        assertTrue(page.directEntry);

        // Row 1 is the simple home page; a new mode also tells when it applies.
        mode.panel.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, page.dialogView.getVisibility());
        // Row 1 is stored as mode 2 under module_view_mode, and a new fragment reads it back as
        // chosen index 1, so the stored value and the row index differ.
        assertEquals(2, AppAdapter.getInstance().getInt(host.getString(R.string.module_view_mode)));
        SettingsFragment again = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        assertEquals(1, again.entries.get(again.indexOf(SettingsFragment.ENTRY_HOME_MODE)).chosen);
    }
}
