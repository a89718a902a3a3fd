/*
 * Plays course lessons from the courses tab and reads the player's time texts and the video view
 * to tell whether playback is running. Leaving a lesson page writes a curriculaProgress row, and
 * reopening the page must resume past that stop. The last test follows the page's chat button and
 * share button.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pili.pldroid.player.widget.PLVideoView;
import com.prilavia.academy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** A course's page: its trial lessons play, locked ones ask to buy, the stop is kept; chat and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayLessonTest extends AppTestBase {

    /**
     * Reads the current text of a TextView on the screen in front.
     */
    private String text(Device device, int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    /** The seconds a player's time text shows ("mm:ss"). */
    private int seconds(Device device, int id) {
        // For "07:00" this gives 7 * 60 + 0 = 420. A text without a colon throws
        // ArrayIndexOutOfBoundsException.
        String[] time = text(device, id).split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /**
     * Reads the first curriculaProgress row; each test plays one lesson, so it is that lesson's
     * row.
     */
    private JSONObject progress() {
        return server.store().getJSONArray("curriculaProgress").getJSONObject(0);
    }

    @Test
    public void anAudioTrialPlaysALockedLessonAsksToBuyAndPlayingGoesOnWhereItStopped() throws Exception {
        Device device = new Device().launch().tap("main_tab_cours").tap("走出失恋的七堂课")
                .tap("继续").tap("iv_media_play_pause");
        assertEquals("失恋为什么这么痛", text(device, R.id.tv_media_name));
        assertEquals("07:00", text(device, R.id.mediacontroller_time_total));
        // A current time above zero shows that the trial lesson is playing.
        assertTrue(seconds(device, R.id.mediacontroller_time_current) > 0);

        // Tapping a locked lesson must refuse with the buy toast and keep the trial as the playing
        // lesson.
        device.tap("允许自己难过");
        assertEquals("请先购买", device.lastToast());
        assertEquals("失恋为什么这么痛", text(device, R.id.tv_media_name));

        // Leaving the page stores the stop for the lesson that was playing.
        device.back();
        assertEquals("30101", progress().getString("lessonId"));
        int stopAt = progress().getIntValue("stopAt");
        assertTrue(stopAt > 0);

        device.tap("走出失恋的七堂课").tap("继续").tap("iv_media_play_pause");
        // Reopening resumes from the stop, so the current time is already past it.
        assertTrue(seconds(device, R.id.mediacontroller_time_current) > stopAt);
    }

    @Test
    public void aVideoTrialPlaysInTheVideoViewAndItsStopIsKept() throws Exception {
        Device device = new Device().launch().tap("main_tab_cours").tap("如何经营一段关系").tap("iv_lesson_cover_play");
        PLVideoView video = device.current().findViewById(R.id.cours_player_view);
        assertEquals(View.GONE, device.current().findViewById(R.id.rl_video_preview).getVisibility());
        // 600000 ms is a 10-minute video.
        assertEquals(600000, video.getDuration());
        long played = video.getCurrentPosition();
        assertTrue(played > 0);

        device.back();
        assertEquals("30201", progress().getString("lessonId"));
        // stopAt is in seconds and the position is in milliseconds. With played at 2500 ms, for
        // example, the stop must be at least 2.
        assertTrue(progress().getLongValue("stopAt") >= played / 1000);
    }

    @Test
    public void theCourseChatsWithItsCounsellorAndSharesItsCard() throws Exception {
        Device device = new Device().launch().tap("main_tab_cours").tap("走出失恋的七堂课").tap("继续").tap("iv_qqs");
        assertEquals(ChatActivity.class, device.current().getClass());
        // 20001 is the counsellor tied to this course, passed to the chat by intent extra.
        assertEquals("20001", device.current().getIntent().getStringExtra("chat_other_user_id"));

        device.back().tap("title_share_iv");
        assertTrue(device.screenText(), device.screenText().contains("朋友圈"));
    }
}
