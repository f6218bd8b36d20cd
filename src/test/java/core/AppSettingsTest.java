/*
 * Checks AppSettings.getHost: with no conf file in the app's files directory it returns the inner
 * host, and once the file has a host= line it returns that value without its trailing slash.
 */
package core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppSettingsTest {
    @Test
    public void confFileHostReplacesInnerHost() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings();
        settings.setInnerHost("https://api.vod.example/api/app");
        settings.setConfFileName("conf");
        File conf = new File(ctx.getFilesDir(), "conf");
        // Deleted first so that a file left from an earlier run does not decide the first
        // assertion.
        conf.delete();
        assertEquals("https://api.vod.example/api/app", settings.getHost(ctx));
        try (Writer w = new FileWriter(conf)) {
            w.write("host=http://127.0.0.1:8080/api/app/\n");
        }
        assertEquals("http://127.0.0.1:8080/api/app", settings.getHost(ctx));
    }
}
