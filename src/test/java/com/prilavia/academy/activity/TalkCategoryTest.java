/*
 * Browses one category's counsellors and reads their names from the recycler view after each sort
 * or filter. The filter drawer can switch the category too, which changes the page title. When a
 * filter leaves no one, the page shows a second list of recommended counsellors.
 */
package com.prilavia.academy.activity;

import static com.prilavia.academy.activity.TalkSearchTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** A category's counsellors: sorted, filtered in the drawer, VIP-free for a user who isn't VIP, and none left by a filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkCategoryTest extends AppTestBase {

    /**
     * Uses TalkSearchTest.names to read the names, and List.toString gives the "[a, b]" form
     * compared below.
     */
    private static String listed(Device device) {
        return names(device.current().findViewById(R.id.talk_category_list_rv)).toString();
    }

    @Test
    public void aCategoryListsItsCounsellorsInTheChosenOrderAndFilter() throws Exception {
        Device device = new Device().launch().tap("全部").tap("情感挽回");
        // The default order lists the four 情感挽回 counsellors like this.
        assertEquals("[林老师, 周老师, 李老师, 宋老师]", listed(device));

        device.tap("综合排序").tap("价格由低到高");
        // Price from low to high reorders the same four.
        assertEquals("[李老师, 林老师, 宋老师, 周老师]", listed(device));

        device.tap("筛选").tap("男").tap("确定");
        // Confirming the filter stays on the category page and keeps only the two male
        // counsellors.
        assertEquals(TalkCategoryListActivity.class, device.current().getClass());
        assertEquals("[宋老师, 周老师]", listed(device));

        // Opening the category chooser in the drawer and picking 失恋疗愈 with 在线 changes both the
        // title and the list.
        device.tap("筛选").tap("talk_filter_dialog_category_put_away_iv").tap("失恋疗愈").tap("在线").tap("确定");
        assertEquals("失恋疗愈", ((TextView) device.current().findViewById(R.id.talk_category_list_title_text_tv)).getText().toString());
        assertEquals("[钱老师]", listed(device));
    }

    @Test
    public void vipFreeShowsItsBannerAndAFilterLeavingNoneShowsTheRecommended() throws Exception {
        Device device = new Device().launch().tap("全部").tap("失恋疗愈").tap("VIP限免");
        // The VIP-free choice shows the banner, and tapping the banner opens TalkVipActivity.
        assertEquals(View.VISIBLE, device.current().findViewById(R.id.talk_category_list_ll_vip).getVisibility());
        assertEquals("[钱老师]", listed(device));
        device.tap("talk_category_list_ll_vip");
        assertEquals(TalkVipActivity.class, device.current().getClass());

        device.back().tap("筛选").tap("陪伴者").tap("女").tap("确定");
        // A filter that leaves no one empties the main list, and the recommended list is shown
        // with 林老师 first.
        assertEquals("[]", listed(device));
        RecyclerView recommended = device.current().findViewById(R.id.talk_category_list_expand_rv);
        assertTrue(recommended.isShown());
        assertEquals("林老师", names(recommended).get(0));
    }
}
