/*
 * Checks the VOD host the app chooses. While the configured VOD host refuses connections, the app
 * uses the data host, which is the stub server's origin. Once activation runs again, the app
 * switches to a VOD host that answers.
 */
package tasks;

import appcore.AppCore;

import com.linklib.utils.HostUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImageHostProbeTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            // Idling first lets pending work finish before the activity and the server are
            // stopped.
            d.idle();
            d.stop();
        }
    }

    /** Images come from the data host while the VOD host does not answer the probe that follows activation. */
    @Test
    public void theDataHostStandsInWhileTheVodHostDoesNotAnswer() throws Exception {
        int closed;
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so connects to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        d = AppDriver.start(false, server -> server.vodHost = "http://127.0.0.1:" + closed);
        d.waitFor(() -> HostUtil.Ins().getCurVodHost().equals(d.server.getOrigin()));

        // Another name of the stand-in itself: a VOD host that answers, told apart from the data host.
        String answering = "http://localhost:" + d.server.getPort();
        d.server.vodHost = answering;
        AppCore.getInstance().activate(d.activity, true);
        d.waitFor(() -> HostUtil.Ins().getCurVodHost().equals(answering));
    }
}
