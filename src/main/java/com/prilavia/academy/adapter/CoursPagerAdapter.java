/*
 * Creates one CoursListFragment per lesson classification for a fragment ViewPager, handing each
 * the classification id as an int argument.
 */
package com.prilavia.academy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prilavia.academy.bean.LessonClassifyInfo;
import com.prilavia.academy.fragment.CoursListFragment;

import java.util.List;

// 课程列表页ViewPager Adapter
/**
 * 课程列表TAG的viewPager的adapter
 *
 */
public class CoursPagerAdapter extends FragmentPagerAdapter {
    private List<LessonClassifyInfo> lessons;

    public CoursPagerAdapter(FragmentManager manager, List<LessonClassifyInfo> lessons) {
        super(manager);
        this.lessons = lessons;
    }

    @Override
    public Fragment getItem(int position) {
        CoursListFragment coursListFragment = new CoursListFragment();
        Bundle bundle = new Bundle();
        // The classification id is stored under the key position; Integer.parseInt throws
        // NumberFormatException for a non-numeric id.
        bundle.putInt("position", Integer.parseInt(lessons.get(position).getId()));
        coursListFragment.setArguments(bundle);
        return coursListFragment;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }
}
