/*
 * Robolectric tests that start the whole app through AppDriver and check where a device lands at
 * launch. An unpaid device gets the login page with a QR code, a MAC and a version line, and a
 * paid device gets a home page chosen by the stored view mode. The recharge form must refuse
 * incomplete and wrong codes, showing the login page again must not add a second account listener
 * to AppCore, and BACK there must exit.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.timi.tv.s703.R;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appcore.AppCore;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginFragmentTest {
    /**
     * Null until AppDriver.start returns, so tearDown only stops a driver that actually started.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void unpaidDeviceGetsRechargeFormAndEveryCodeIsRefused() throws Exception {
        // With false the app starts as a device that is not paid, so the first page is
        // LoginFragment.
        d = AppDriver.start(false);
        LoginFragment page = (LoginFragment) d.page();
        d.waitFor(() -> page.errorLogLayout.getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) page.qrImageView.getDrawable()).getBitmap());
        assertTrue(page.macText.getText().length() > 0);
        assertEquals(d.activity.getString(R.string.login_version_fmt, Utils.getVerName(d.activity)),
                page.versionText.getText().toString());

        page.codeEdit.setText("1234");
        page.rechargeButton.performClick();
        // The password is still empty, so the click leaves the error layout showing.
        assertEquals(View.VISIBLE, page.errorLogLayout.getVisibility());

        page.passwdEdit.setText("0000");
        page.rechargeButton.performClick();
        // With both fields filled, the click hides the error layout at once, and it only shows
        // again with the stub server's refusal text.
        assertEquals(View.GONE, page.errorLogLayout.getVisibility());
        d.waitFor(() -> page.errorLogLayout.getVisibility() == View.VISIBLE);
        assertEquals("invalid recharge code", page.codeText.getText().toString());
        assertTrue(d.page() instanceof LoginFragment);
    }

    @Test
    public void loginPageLeftAndShownAgainKeepsOneAccountListener() throws Exception {
        d = AppDriver.start(false);
        for (int i = 0; i < 2; i++) {
            // Leaves the page and shows it again twice, so a registration made on each show would
            // leave two or three listeners here instead of one.
            d.controller.pause().stop().restart().resume();
        }
        assertEquals(1, AppCore.getInstance().actListeners.stream()
                .filter(listener -> listener instanceof LoginFragment.LoginActListener).count());
    }

    @Test
    public void paidDeviceOpensHomePage() throws Exception {
        // Saved before start so that launch reads it: mode 0 gives HomeFragment, and mode 2 in the
        // next test gives HomeSimpleFragment.
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 0);
        d = AppDriver.start(true);
        assertTrue(d.page() instanceof HomeFragment);
    }

    @Test
    public void paidDeviceInModeTwoOpensSimpleHomePage() throws Exception {
        AppAdapter.getInstance().saveInt(AppMain.ctx().getString(R.string.module_view_mode), 2);
        d = AppDriver.start(true);
        assertTrue(d.page() instanceof HomeSimpleFragment);
    }

    @Test
    public void backOnLoginPageExits() throws Exception {
        d = AppDriver.start(false);
        d.key(KeyEvent.KEYCODE_BACK);
        assertTrue(d.activity.isFinishing());
    }
}
