package com.bratador.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilavia.academy.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** Taps that the screens hand to AopInterceptor are posted as clicks with the view's path. */
@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest extends SdkTestBase {

    @Test
    public void aTapIsPostedWithThePathOfTheViewTapped() throws Exception {
        new Device().launch().tap("talk_search_tv");

        String click = posts("type", "click").get(0);
        assertEquals("com.prilavia.academy.activity.MainActivity", field(click, "current_page"));
        String path = field(click, "tag_type_id");
        assertTrue(path, path.startsWith("LinearLayout-FrameLayout-") && path.endsWith("-TextView"));
        assertEquals(path.split("-").length, field(click, "tag_location_id").split("-").length);
        assertTrue(field(click, "tag_id").endsWith("-TextView-0-" + SessionTracker.md5("" + R.id.talk_search_tv)
                + "-" + SessionTracker.md5("搜索")));
        assertEquals(field(click, "abtest_tag_id") + "-" + SessionTracker.md5("搜索"), field(click, "tag_id"));
    }

    @Test
    public void aTabLeftHiddenAddsNothingToThePath() throws Exception {
        new Device().launch().tap("talk_search_tv").back().tap("main_tab_cours").tap("main_tab_talk").tap("talk_search_tv");

        List<String> clicks = posts("type", "click");
        assertEquals(field(clicks.get(0), "tag_id"), field(clicks.get(clicks.size() - 1), "tag_id"));
    }
}
