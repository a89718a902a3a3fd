/*
 * Supplies four order-list pages, each a new MyOrderFragment whose type is the page index 0 to 3;
 * FragmentStatePagerAdapter calls getItem only when it must create a page.
 */
package com.prilavia.academy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prilavia.academy.fragment.MyOrderFragment;

public class MyOrderPagetAdapter extends FragmentStatePagerAdapter {


    public MyOrderPagetAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new MyOrderFragment().setType(position);

    }

    @Override
    public int getCount() {
        return 4;
    }
}
