package com.bratador.analysis;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppTestBase;
import standin.Device;

/** The SDK's page views and the app's custom events reach the collector, gzipped, with the app key. */
@RunWith(RobolectricTestRunner.class)
public class CollectorTest extends AppTestBase {

    @Test
    public void launchPageViewAndCourseTabEventsArePosted() throws Exception {
        new Device().launch().tap("main_tab_cours");

        List<String> posts = server.collected();
        assertTrue(posts.toString(), posts.stream().anyMatch(post -> post.contains("type=view")
                && post.contains("current_page=com.prilavia.academy.activity.SplashActivity")));
        assertTrue(posts.toString(), posts.stream().anyMatch(post -> post.contains("event_name=ke_type")
                && post.contains("ea_ke_t_name=" + URLEncoder.encode("情感", StandardCharsets.UTF_8))));
        assertTrue(posts.toString(), posts.stream().allMatch(post -> post.startsWith("app_key=placeholderappkey&")));
    }
}
