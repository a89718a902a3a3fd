/*
 * Runs the SDK's tagging flow end to end on a Robolectric device. A normal launch first records a
 * click post. The link launch then routes a tap through login to the mark screen, which charts
 * that view's clicks and saves a tag to the server. The other tests check that a quote in a tag
 * name survives local storage, and that switching the float bar off leaves taps acting normally.
 */
package com.bratador.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.activity.MainActivity;
import com.prilavia.academy.activity.TalkSearchActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The tagging tool that the link sjk.<app key>://…/mobile starts: pick a view, see its clicks, keep a tag. */
@RunWith(RobolectricTestRunner.class)
public class TaggingToolTest extends SdkTestBase {

    /**
     * The scheme's app key has to match the one the SDK is initialised with, or the link does not
     * open the tool.
     */
    private static final String LINK = "sjk.placeholderappkey://open/mobile";

    @Test
    public void aPickedViewShowsItsClicksAndItsTagIsKeptAfterLogin() throws Exception {
        Device device = new Device().launch().tap("talk_search_tv").back();
        // Takes the tag_id of the first click post. get(0) throws if no click post arrives within
        // the polling window of posts.
        String clicked = field(posts("type", "click").get(0), "tag_id");

        device.launch(LINK).tap("talk_search_tv");
        // In tool mode, a tap on a view requires login before the view can be picked.
        assertEquals(LoginActivity.class, device.current().getClass());
        device.type("login_account", "13800000000").type("login_password", "sjk1357").tap("登录");
        // The first password is refused with a toast, and the screen stays on login for the second
        // try.
        assertEquals("手机号码或密码错误!", device.lastToast());
        device.type("login_password", "sjk2468").tap("登录");

        MarkActivity mark = (MarkActivity) device.current();
        Field chart = MarkActivity.class.getDeclaredField("barChart");
        chart.setAccessible(true);
        Field values = BarChart.class.getDeclaredField("values");
        values.setAccessible(true);
        // The chart's private values array is read by reflection. It holds exactly one bar with
        // count 1, which is the single click made before the link launch.
        assertArrayEquals(new int[] {1}, (int[]) values.get(chart.get(mark)));

        device.type("select_event_name", "搜索栏").tap("select_event_save");
        assertEquals(MainActivity.class, device.current().getClass());
        JSONObject tag = server.store().getJSONObject("analytics").getJSONArray("tags").getJSONObject(0);
        assertEquals("搜索栏", tag.getString("name"));
        // The saved tag's real_tag is the same tag_id the click post carried, which ties the tag
        // to that view.
        assertEquals(clicked, tag.getString("real_tag"));
        assertEquals(MainActivity.class.getName(), tag.getString("url"));
    }

    @Test
    public void aTagNameWithAQuoteIsKeptOnTheDevice() throws Exception {
        Device device = new Device().launch(LINK).tap("talk_search_tv");
        device.type("login_account", "13800000000").type("login_password", "sjk2468").tap("登录");
        device.type("select_event_name", "搜索\"栏").tap("select_event_save");
        // Reads the tag back from the device's own store. With only one mark saved, the first
        // value is the new one.
        assertEquals("搜索\"栏", MarkDataStore.loadMarks().values().iterator().next().getName());
    }

    @Test
    public void withTheFloatBarSwitchedOffATapActsAndPicksNothing() throws Exception {
        Device device = new Device().launch(LINK).tap("open_switch").tap("talk_search_tv");

        assertEquals(TalkSearchActivity.class, device.current().getClass());
        // Zero click posts means the full polling wait of posts runs out before this assertion
        // passes.
        assertEquals(0, posts("type", "click").size());
    }
}
