/*
 * Robolectric test of the account login check. Each test starts a stub server, sets the app's
 * inner host and config file name, and records every act callback as text in a queue that the test
 * reads in order.
 */
package account;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.linklib.listeners.OnSimpleActListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import appcore.AppCore;
import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountManagerTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Only ready is recorded and from is ignored, so each event reads either act true or act
     * false.
     */
    private final OnSimpleActListener listener = new OnSimpleActListener() {
        @Override
        public void onAct(boolean ready, String from) {
            events.add("act " + ready);
        }
    };
    private StubServer server;
    private Context ctx;
    private AppCore core;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
        core = AppCore.getInstance();
        core.settings.setInnerHost("https://api.vod.example/api/app");
        core.settings.setConfFileName("conf");
        core.addActListener(listener);
    }

    @After
    public void tearDown() {
        // AppCore comes from getInstance, so the same instance can serve later tests. Removing the
        // listener first keeps their events out of this queue.
        core.delActListener(listener);
        core.stopTasks();
        server.stop();
    }

    private String next() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout. The caller's startsWith then fails
        // the test with a NullPointerException.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void checkLoginWithUnreachableServerReportsFailure() throws Exception {
        // Stopping the server before the check means the login cannot reach it, so the first event
        // expected is act false.
        server.stop();
        AppCore.getAccountManager().checkLogin(ctx, true);
        assertTrue(next().startsWith("act false"));
    }
}
