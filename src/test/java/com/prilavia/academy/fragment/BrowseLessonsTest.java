/*
 * Checks the lessons tab against the server's course data. The first screen lists only the default
 * category's courses. Picking a category shows its courses, and a course or a banner opens
 * LessonDetailActivity.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.LessonDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** The lessons tab: a category's courses, and a course or a banner opening the course. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseLessonsTest extends AppTestBase {

    @Test
    public void aCategoryListsItsCoursesAndACourseOrABannerOpensIt() throws Exception {
        Device device = new Device().launch().tap("main_tab_cours");
        assertTrue(device.screenText(), device.screenText().contains("走出失恋的七堂课"));
        // The marriage course is hidden until its category is picked.
        assertFalse(device.screenText().contains("婚姻中的沟通"));

        device.tap("婚姻");
        assertTrue(device.screenText(), device.screenText().contains("婚姻中的沟通"));
        device.tap("婚姻中的沟通");
        assertEquals(LessonDetailActivity.class, device.current().getClass());
        // The detail shows the course's content, which proves the right course was opened.
        assertTrue(device.screenText(), device.screenText().contains("倾听比说更重要"));

        device.back().tap("cours_banner_item");
        // The banner opens course "302" with the lesson pager on page 1 rather than page 0.
        assertEquals("302", device.current().getIntent().getStringExtra("curriculaId"));
        assertEquals(1, ((ViewPager) device.current().findViewById(R.id.vp_lesson)).getCurrentItem());
    }
}
