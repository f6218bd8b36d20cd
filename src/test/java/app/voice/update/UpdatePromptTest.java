/*
 * Robolectric tests of the update check that runs at app start. When the stub server publishes a
 * newer release, the APK is downloaded to the cache directory before a dialog is shown, and OK
 * starts an install view through the app's FileProvider. With no newer release, no dialog appears
 * once FetchScheduler's task is done.
 */
package app.voice.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import fetch.FetchScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdatePromptTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void aNewerReleaseIsDownloadedAtTheStartPromptedAndOkInstallsItThroughTheFileProvider() throws Exception {
        // The second argument prepares the stub server before launch; here it publishes the newer
        // release.
        d = AppDriver.start(false, StubServer::publishUpdate);
        d.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        File apk = new File(d.activity.getCacheDir(), FetchScheduler.APK_NAME);
        try (InputStream served = new URL(d.server.getOrigin() + "/download/update-1.1.apk").openStream()) {
            // The downloaded file must match the served APK byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
        // The install is sent as an ACTION_VIEW intent for a content URI from the app's own
        // FileProvider, and the dialog closes.
        Intent install = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.timi.tv.s703.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(FetchScheduler.APK_NAME));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoNewerReleaseThereIsNoPrompt() throws Exception {
        d = AppDriver.start(false);
        // Waits until the check has finished, then idles so that any dialog it posted would have
        // been shown before the null check.
        d.waitFor(() -> FetchScheduler.getInstance().task.isDone());
        d.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
