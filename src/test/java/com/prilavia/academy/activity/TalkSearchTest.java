/*
 * Checks counsellor search from the search page. Results are read from the list adapter, and the
 * history is read straight from the app's database, so both are checked apart from what is drawn
 * on screen. One test covers a matching word and its history, which stays until the user clears
 * it. The other covers an empty box and a word that matches nobody.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.TalkRecommAdapter;
import com.prilavia.academy.bean.ListenerListInfo;
import com.prilavia.academy.bean.SearchHistoryTag;
import com.prilavia.academy.db.DBDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.AppTestBase;
import standin.Device;

/** Searching counsellors by a word: the results, the kept and cleared history, an empty box, and a word nobody holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkSearchTest extends AppTestBase {

    /**
     * Collects the tName of every item the adapter holds, including rows scrolled off screen, in
     * list order. It is package-visible so that other tests of this package can reuse it.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (ListenerListInfo info : ((TalkRecommAdapter) list.getAdapter()).getItems()) {
            names.add(info.gettName());
        }
        return names;
    }

    /**
     * Turns history rows into their keys so that a contains check does not depend on how
     * SearchHistoryTag compares objects.
     */
    private static List<String> keys(List<SearchHistoryTag> tags) {
        List<String> keys = new ArrayList<>();
        for (SearchHistoryTag tag : tags) {
            keys.add(tag.getKey());
        }
        return keys;
    }

    /**
     * Reads every SearchHistoryTag row through DBDao, which shows what was stored no matter what
     * the page draws.
     */
    private static List<SearchHistoryTag> history() {
        return DBDao.getDBDao(RuntimeEnvironment.getApplication(), SearchHistoryTag.class).queryForAll();
    }

    @Test
    public void aWordListsTheCounsellorsHoldingItAndIsKeptUntilCleared() throws Exception {
        // enter() submits the text in the search box, and that opens the result list.
        Device device = new Device().launch().tap("搜索").type("talk_search_et", "婚姻").enter();

        assertEquals(TalkSearchListActivity.class, device.current().getClass());
        // Three counsellors hold the word, and the test checks them in the order the adapter lists
        // them.
        assertEquals("[林老师, 陈老师, 孙老师]", names(device.current().findViewById(R.id.talk_search_list_rv)).toString());

        device.back();
        // Back on the search page, the history panel is visible because the word has just been
        // stored.
        assertEquals(View.VISIBLE, device.current().findViewById(R.id.talk_search_history_text_fl).getVisibility());
        assertTrue(history().toString(), keys(history()).contains("婚姻"));
        // The delete icon asks for a confirmation. After it, both the table and the page must be
        // empty, and the page shows its no-history text.
        device.tap("talk_search_history_delete_iv").tap("确认");
        assertTrue(history().isEmpty());
        assertTrue(device.screenText(), device.screenText().contains("暂无搜索记录"));
    }

    @Test
    public void anEmptyBoxIsRefusedAndAWordNobodyHoldsOffersHotServices() throws Exception {
        // An empty box leaves the user on TalkSearchActivity with a toast, and no result list is
        // opened.
        Device device = new Device().launch().tap("搜索").type("talk_search_et", "").enter();
        assertEquals(TalkSearchActivity.class, device.current().getClass());
        assertEquals("搜索内容不能为空", device.lastToast());

        device.type("talk_search_et", "天文").enter();
        // A word nobody holds shows the no-result message with hot service tags. Tapping one of
        // them opens that category's list instead of a search list.
        assertTrue(device.screenText(), device.screenText().contains("没有找到结果"));
        device.tap("职场压力");
        assertEquals(TalkCategoryListActivity.class, device.current().getClass());
        assertEquals("[王老师, 郑老师, 冯老师]", names(device.current().findViewById(R.id.talk_category_list_rv)).toString());
    }
}
