package com.bratador.analysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The app's custom events, and the SDK's public calls that the app makes nowhere, called as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends SdkTestBase {

    @Test
    public void theCourseTabsEventsArePostedWithTheParametersTheScreenGives() throws Exception {
        new Device().launch().tap("main_tab_cours").tap("婚姻");

        assertEquals("课程分类位置1", field(posts("event_name", "q_click").get(0), "ea_c_pos"));
        assertEquals("情感", field(posts("event_name", "ke_type").get(0), "ea_ke_t_name"));
        assertEquals("婚姻", field(posts("event_name", "ke_type").get(1), "ea_ke_t_name"));
        assertEquals("com.prilavia.academy.activity.MainActivity",
                field(posts("event_name", "ke_type").get(1), "current_page"));
    }

    @Test
    public void attributesAndTheBoundUserGoWithEventsAndWebPagePosts() throws Exception {
        Activity activity = new Device().launch().current();
        SjkAgent.setAttribute(activity, "city", "杭州");
        SjkAgent.setAttribute(activity, new HashMap<>(Map.of("plan", "vip", "city", "上海")));
        UserBean user = new UserBean();
        user.setUserId("10001");
        user.setUserRegisterChannel("placeholder");
        user.setUserSex("2");
        user.setUserAge("30");
        user.setUserType("1");
        user.setUserLevel("0");
        user.setUserProvince("浙江");
        user.setUserCity("杭州");
        SjkAgent.bindUserInfo(activity, user);

        SjkAgent.postEvent(activity, "share", new HashMap<>(Map.of("ea_target", "朋友圈")));
        String share = posts("event_name", "share").get(0);
        assertEquals("朋友圈", field(share, "ea_target"));
        assertEquals("上海", field(share, "a_city"));
        assertEquals("vip", field(share, "a_plan"));
        assertEquals("10001", field(share, "ap"));
        assertEquals("杭州", field(share, "aw"));

        WebView page = new WebView(activity);
        SjkAgent.trackWebView(activity, page);
        ((App2JavaScript) shadowOf(page).getJavascriptInterface("SjkMobile")).postDataToMobile("page=lesson&action=play&empty");
        String js = posts("type", "js").get(0);
        assertEquals("lesson", field(js, "page"));
        assertEquals("play", field(js, "action"));
        assertEquals("vip", field(js, "a_plan"));
    }
}
