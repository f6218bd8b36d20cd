/*
 * Checks KindHelper after the catalogue's kinds have been scanned from a StubServer. setUp marks
 * the device paid, activates it, fetches a token and runs VodTagHelper.scanKinds. Each test then
 * reads parent kinds, child kinds, areas and year groups, either from a fresh KindHelper or from
 * the shared Ins().
 */
package com.vod.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vod.db.datas.VodKind;
import com.vod.utils.VodTagHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.vod.key.KeyBuilder;
import appcore.AppCore;
import com.linklib.data.Dev;
import token.TokenService;
import auth.AuthManager;
import stubserver.StubServer;
import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KindHelperTest {
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
        // The conf file name is set before activation; AppSettingsTest shows that a host line in
        // that file overrides the inner host.
        AppCore.getInstance().settings.setConfFileName("conf");
        server.markPaid(Dev.Ins().getMac(ctx)); // the catalogue answers a paid device's token only
        AppCore.getInstance().activateDevice(ctx);
        TokenService.getInstance().requestToken(ctx);
        // blockingFirst waits for the scan, and its true result is required, or every test would
        // read empty kinds.
        assertTrue(new VodTagHelper().scanKinds(AuthManager.getInstance(), ctx, new KeyBuilder(), true).blockingFirst());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(List<VodKind> kinds) {
        List<String> names = new ArrayList<>();
        for (VodKind kind : kinds) {
            names.add(kind.getName());
        }
        return names;
    }

    @Test
    public void initOnANewRunGivesTheKeptParentKindsChildKindsAndAreas() {
        // A new KindHelper, not Ins(), shows that init alone restores what the scan stored.
        KindHelper next = new KindHelper();
        next.init(ctx);
        assertEquals(List.of("电影", "电视剧", "粤语"), names(next.getPKinds()).subList(0, 3));
        assertEquals(List.of("动作片", "喜剧片", "爱情片", "科幻片"), names(next.getCKinds("电影")));
        List<VodKind> areas = next.getAreaCache("电影");
        assertEquals(List.of("大陆", "香港", "美国", "日本"), names(areas));
        // Area entries carry KindHelper.AREA_FIELD as their field name and the area name as the
        // value, as entry 2 shows.
        assertEquals(KindHelper.AREA_FIELD, areas.get(2).getJsonFieldName());
        assertEquals("美国", areas.get(2).getJsonFieldValue());
        // Group 2 holds the years, and its first entry has an empty field value, unlike the year
        // entries after it.
        List<VodKind> years = next.getGroups("电影").get(2);
        assertEquals(List.of("全部", "2024", "2023", "2022", "2021"), names(years));
        assertEquals("", years.get(0).getJsonFieldValue());
    }

    @Test
    public void listsAreTheCallersOwn() {
        KindHelper kinds = KindHelper.Ins();
        // Changing a returned list or one of its items must not affect later reads: the area count
        // stays 4 and the status stays 1.
        kinds.getAreaCache("电影").add(0, new VodKind());
        kinds.getPKinds().get(0).setStatus(0);
        assertEquals(4, kinds.getAreaCache("电影").size());
        assertEquals(1, kinds.getPKinds().get(0).getStatus());
    }

    @Test
    public void kindFromSerKnowsTheServersParentKinds() {
        KindHelper kinds = KindHelper.Ins();
        // The parent kind at index 1 comes from the server, while a kind built locally with only a
        // name does not.
        assertTrue(kinds.kindFromSer(kinds.getPKinds().get(1)));
        VodKind local = new VodKind();
        local.setName("直播");
        assertFalse(kinds.kindFromSer(local));
    }
}
