/*
 * Checks the My courses list with and without a bought course. For the bought case, a purchase and
 * a progress row are written into the store after launch but before the list opens. The course is
 * then opened to check that its detail page is unlocked.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.LessonRoutes;

/** My courses: the bought ones with how far the user got, each opening unlocked; none bought, the empty page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCoursesTest extends AppTestBase {

    private Device launch() throws Exception {
        // Sets mobileAuthStatus on the newUser template before launch, so the logged-in user is
        // created with it.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        return new Device().launch();
    }

    @Test
    public void boughtCoursesShowTheirProgressAndOpenUnlocked() throws Exception {
        Device device = launch();
        String userID = server.users().values().iterator().next().getString("userID");
        LessonRoutes.makeBought(server.store(), userID, "301");
        // A progress row stopping lesson 30103 at 240 is what the list turns into the 已学习62% text
        // asserted next.
        server.store().getJSONArray("curriculaProgress").add(new JSONObject()
                .fluentPut("userID", userID).fluentPut("curriculaId", "301").fluentPut("lessonId", "30103").fluentPut("stopAt", "240"));

        device.tap("main_tab_my").tap("好的").tap("rl_my_course");
        assertTrue(device.screenText(), device.screenText().contains("已学习62%"));
        device.tap("走出失恋的七堂课");
        assertEquals(LessonDetailActivity.class, device.current().getClass());
        // A bought course shows no bottom bar on its detail page.
        assertEquals(View.GONE, device.current().findViewById(R.id.ll_bottom).getVisibility());
        // The data-usage notice for playing appears, showing the lesson opens without asking to
        // buy.
        assertTrue(device.screenText(), device.screenText().contains("本次播放需消耗流量8M"));
    }

    @Test
    public void noCourseBoughtShowsTheEmptyPage() throws Exception {
        Device device = launch().tap("main_tab_my").tap("好的").tap("rl_my_course");
        assertTrue(device.screenText(), device.screenText().contains("暂无课程"));
    }
}
