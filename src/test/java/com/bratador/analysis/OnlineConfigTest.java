package com.bratador.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The device's client data posted at start, and the online config's switches applied where the SDK reads them. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest extends SdkTestBase {

    private static final String MAIN = "com.prilavia.academy.activity.MainActivity";

    private void config(String json) {
        server.store().getJSONObject("analytics").getJSONObject("config").putAll(JSON.parseObject(json));
    }

    @Test
    public void clientDataIsPostedAndAutoCollectOffStopsPageViewsAndClicksButNotEvents() throws Exception {
        config("{isAutoCollectData: false, abtestInfo: {status: true},"
                + " playbackInfo: {status: false, quality: 3, hide_input: false, duration_limit: 10}}");
        new Device().launch().tap("main_tab_cours");

        String client = posts("event_name", "startapp").get(0);
        assertEquals("1.0", field(client, "app_version"));
        assertEquals("com.prilavia.academy", field(client, "package_name"));
        assertEquals("android", field(client, "os"));
        assertEquals("320*470", field(client, "resolution"));
        assertEquals("情感", field(posts("event_name", "ke_type").get(0), "ea_ke_t_name"));
        assertTrue(server.collected().stream().noneMatch(post -> post.contains("type=view") || post.contains("type=click")));

        Preferences preferences = Preferences.getInstance();
        assertTrue(preferences.getBoolean(Preferences.PrefKey.ABTEST_CONFIG_IS_START));
        assertFalse(preferences.getBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_HIDE_INPUT));
        assertEquals(3, preferences.getInt(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_LEVEL));
        assertEquals(10000, preferences.getLong(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_DURATION_TIME));
    }

    @Test
    public void theBlacklistStopsEveryPostButTheConfigsOwn() throws Exception {
        config("{isInBlacklist: {status: true}}");
        new Device().launch().tap("main_tab_cours");
        Thread.sleep(500);

        assertTrue(server.collected().stream().noneMatch(post -> post.contains(MAIN)));
        assertTrue(server.requests().stream().anyMatch(request -> request.path.equals("/config.fcgi")));
    }
}
