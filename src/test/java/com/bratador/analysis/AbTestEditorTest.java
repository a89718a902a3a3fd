package com.bratador.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The A/B editor that the link sjk.<app key>://…/abtest?testid= starts, and the versions' delivery. */
@RunWith(RobolectricTestRunner.class)
public class AbTestEditorTest extends SdkTestBase {

    private static final String LINK = "sjk.placeholderappkey://open/abtest?testid=7";

    private JSONObject analytics() {
        return server.store().getJSONObject("analytics");
    }

    private Device editVersion() throws Exception {
        Device device = new Device().launch(LINK).tap("添加")
                .type("login_account", "13800000000").type("login_password", "sjk2468").tap("登录");
        assertTrue(device.screenText(), device.screenText().contains("版本1"));
        return device.tap("main_tab_cours");
    }

    @Test
    public void aVersionEditedAndSavedIsKeptAndShowsOnItsViewAtALaterStart() throws Exception {
        analytics().getJSONObject("config").getJSONObject("abtestInfo").put("status", true);
        Device device = editVersion().tap("abtest_edit_button_text").tap("abtest_content_et")
                .type("common_dialog_edit_text", "上课").tap("common_dialog_submit").tap("topbar_submit")
                .tap("abtest_edit_right_rl").tap("保存");

        JSONObject test = analytics().getJSONArray("abtests").getJSONObject(0);
        assertEquals(MainActivity.class.getName(), test.getString("url"));
        JSONObject version = test.getJSONArray("versions").getJSONObject(0);
        assertEquals("版本1", version.getString("version_name"));
        assertEquals("上课", version.getJSONArray("version_config").getJSONObject(0).getString("text"));
        assertEquals("", version.getJSONArray("version_config").getJSONObject(0).getString("color"));
        assertEquals("课程", test.getJSONObject("origin_version").getJSONArray("version_config").getJSONObject(0).getString("text"));

        restartProcess();
        device.launch();
        assertEquals("上课", ((TextView) device.current().findViewById(R.id.main_tab_cours)).getText().toString());
    }

    @Test
    public void theColourSizeAndLocationEditorsChangeTheViewOnlyTheirFieldsAreSavedAndADeletedVersionGoes() throws Exception {
        Device device = editVersion().tap("abtest_edit_button_text_color").tap("et_hex")
                .type("common_dialog_edit_text", "FF0000").tap("common_dialog_submit").tap("topbar_submit")
                .tap("abtest_edit_button_text_size");
        View wheel = device.current().findViewById(R.id.abtest_wheelview);
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 200, action, 50, 100 - step * 10, 0));
        }
        device.tap("topbar_submit").tap("abtest_edit_button_text_wh").tap("abtest_content_et_w")
                .type("common_dialog_edit_text", "90").tap("common_dialog_submit").tap("topbar_submit")
                .tap("abtest_edit_right_rl");

        TextView tab = device.current().findViewById(R.id.main_tab_cours);
        assertEquals(Color.RED, tab.getCurrentTextColor());
        device.tap("保存");
        JSONObject test = analytics().getJSONArray("abtests").getJSONObject(0);
        JSONObject saved = test.getJSONArray("versions").getJSONObject(0).getJSONArray("version_config").getJSONObject(0);
        assertEquals(Color.RED, saved.getIntValue("color"));
        assertEquals(tab.getTextSize(), saved.getFloatValue("font_size"), 0);
        assertTrue(saved.getFloatValue("font_size") != test.getJSONObject("origin_version")
                .getJSONArray("version_config").getJSONObject(0).getFloatValue("font_size"));
        assertEquals(90, saved.getIntValue("width"));
        assertEquals("", saved.getString("text"));
        assertEquals("", saved.getString("x"));

        device.tap("删除").tap("common_dialog_submit");
        assertTrue(analytics().getJSONArray("abtests").getJSONObject(0).getJSONArray("versions").isEmpty());
        assertFalse(device.screenText().contains("版本1"));
    }
}
