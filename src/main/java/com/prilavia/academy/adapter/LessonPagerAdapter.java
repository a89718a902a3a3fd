/*
 * Supplies a two-page pager for the lesson detail screen: page 0 is an introduction fragment given
 * the detail's introduction picture URL, page 1 an index fragment given the course list. The
 * adapter keeps a reference to the page-1 fragment so the screen can forward purchase state and
 * the selected lesson id to it. instantiateItem refreshes that reference even when the
 * FragmentManager reuses an existing fragment instead of calling getItem.
 */
package com.prilavia.academy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.prilavia.academy.bean.LessonDetailInfo;
import com.prilavia.academy.fragment.BaseFragment;
import com.prilavia.academy.fragment.LessonIndexFragment;
import com.prilavia.academy.fragment.LessonIntroduceFragment;

import java.util.ArrayList;

/**
 * 课程详情界面适配器
 */
public class LessonPagerAdapter extends FragmentPagerAdapter {
    /**
     * Set when page 1 is instantiated, whether getItem builds it or the FragmentManager restores
     * a page it already holds.
     */
    private LessonIndexFragment indexFragment;

    /**
     * Both pages read their arguments from this, so it must be non-null before getItem runs.
     */
    private LessonDetailInfo detailInfo;

    public LessonPagerAdapter(FragmentManager fm, LessonDetailInfo info) {
        super(fm);
        detailInfo = info;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        if(position == 0) {
            fragment = new LessonIntroduceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("introduce_url", detailInfo.getInfoPic());
            fragment.setArguments(bundle);
        } else if (position == 1) {
            indexFragment = new LessonIndexFragment();
            Bundle bundle = new Bundle();
            // The course list is cast to ArrayList for the bundle, so getCourses must return an
            // ArrayList or this throws.
            bundle.putParcelableArrayList("lesson_detail", (ArrayList) detailInfo.getCourses());
            indexFragment.setArguments(bundle);
            return indexFragment;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 1) {
            indexFragment = (LessonIndexFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        // Fixed at two pages; getItem returns null for any other position.
        return 2;
    }

    /**
     * 设置购买状态
     */
    public void setPurchaseState(String state) {
        // Does nothing until page 1 has been instantiated, since indexFragment is null until then.
        if (indexFragment != null) {
            indexFragment.search(state);
        }
    }

    /**
     * 设置课程选中状态
     */
    public void setSelectedLessonId(String lessonId) {
        // Unlike setPurchaseState there is no null check here, so page 1 must already have been
        // instantiated.
        indexFragment.setFilter(lessonId);
    }
}
