/*
 * Robolectric tests of the AppCore singleton against the stub server. A paid device is activated,
 * then the token task is submitted by hand, and a listener added twice must hear each event once.
 * Listener events go into a blocking queue as short strings so the test can wait for them with
 * timeouts. Because AppCore outlives each test, tearDown removes the listener, stops its tasks and
 * stops the server.
 */
package appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.linklib.data.Dev;
import com.linklib.data.UsrInfo;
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

import auth.AuthManager;
import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppCoreTest {
    /**
     * Callbacks may arrive off the test thread, and the blocking queue lets the test wait for each
     * event with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final OnSimpleActListener listener = new OnSimpleActListener() {
        @Override
        public void onAct(boolean ready, String from) {
            events.add("act " + ready);
        }

        @Override
        public void onToken() {
            events.add("token");
        }

        @Override
        public void onPay(boolean isPay, String log) {
            events.add("pay " + isPay);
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
        // Fixes the host and configuration file name on the shared settings before any task runs.
        core.settings.setInnerHost("https://api.vod.example/api/app");
        core.settings.setConfFileName("conf");
    }

    @After
    public void tearDown() {
        core.delActListener(listener);
        core.stopTasks();
        server.stop();
    }

    @Test
    public void paidDeviceGetsTokenAndListenerHearsOnToken() throws Exception {
        // The server must know the device's MAC as paid before activation, so that act reports
        // true.
        server.markPaid(Dev.Ins().getMac(ctx));
        core.addActListener(listener);
        core.addActListener(listener);
        core.activate(ctx, true);
        assertEquals("act true", events.poll(10, TimeUnit.SECONDS));
        // Builds and submits the token task directly, storing both the task and its future on the
        // core.
        core.tokenFuture = core.submit(core.tokenTask = new AppCore.TokenTask(core));
        assertEquals("token", events.poll(10, TimeUnit.SECONDS));
        assertFalse(UsrInfo.Ins().tokenExpired());
        assertTrue(AuthManager.getInstance().isLoggedIn());
        // Added twice, heard once.
        assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
    }
}
