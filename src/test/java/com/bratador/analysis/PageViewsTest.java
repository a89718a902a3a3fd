package com.bratador.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** Page views and sessions: each screen's resume and pause, the session, the report policy. */
@RunWith(RobolectricTestRunner.class)
public class PageViewsTest extends SdkTestBase {

    private static final String PAGES = "com.prilavia.academy.activity.";

    @Test
    public void screensVisitedArePostedInOrderWithTheReferringPageAndTheTimeOnEach() throws Exception {
        new Device().launch().tap("搜索").back();

        List<String> views = new ArrayList<>();
        for (String post : posts("type", "view")) {
            views.add(field(post, "refer_page") + " > " + field(post, "current_page").replace(PAGES, ""));
        }
        assertEquals(List.of("null > SplashActivity", PAGES + "SplashActivity > MainActivity",
                PAGES + "MainActivity > TalkSearchActivity", PAGES + "TalkSearchActivity > MainActivity"), views);
        // A pause is posted from its own thread, as is the next screen's resume, so the page a stay
        // names is only sure when the next screen takes a while to come: not so going back.
        List<String> stays = posts("type", "behave");
        assertEquals(3, stays.size());
        assertEquals(PAGES + "MainActivity", field(stays.get(1), "current_page"));
        assertTrue(Long.parseLong(field(stays.get(1), "duration")) > 0);
    }

    @Test
    public void aNewSessionStartsAfterTheTimeoutAndOnlyPostNowIsSent() throws Exception {
        Device device = new Device().launch().tap("main_tab_cours");
        String session = field(posts("type", "click").get(0), "session_id");
        assertEquals(session, field(posts("event_name", "ke_type").get(0), "session_id"));

        Preferences.getInstance().setLong(Preferences.PrefKey.SESSION_SAVE_TIME, System.currentTimeMillis() - 31 * 60 * 1000);
        device.tap("婚姻");
        assertNotEquals(session, field(posts("type", "click").get(1), "session_id"));

        SjkAgent.setDefaultReportPolicy(device.current(), SjkAgent.ReportPolicy.POST_ONSTART);
        int sent = server.collected().size();
        device.tap("成长");
        assertEquals(sent, server.collected().size());
    }
}
