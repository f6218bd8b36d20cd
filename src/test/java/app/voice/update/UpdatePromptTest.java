package app.voice.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import appcore.AppCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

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
    public void updateShowsThePromptAndOkInstallsThroughTheFileProvider() throws Exception {
        d = AppDriver.start(false);
        File apk = new File(d.activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        AppCore.getInstance().notifyUpdate(apk, "");
        d.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
        Intent install = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.timi.tv.s703.fileprovider", install.getData().getAuthority());
        assertFalse(dialog.isShowing());
    }
}
