/*
 * Supplies four service-list pages, each a new MyServiceFragment given its page index as a string
 * order type, "0" to "3"; FragmentStatePagerAdapter creates pages only when it needs them.
 */
package com.prilavia.academy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prilavia.academy.fragment.MyServiceFragment;

public class MyServicePagerAdapter extends FragmentStatePagerAdapter {


    public MyServicePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new MyServiceFragment().setOrderType(String.valueOf(position));

    }

    @Override
    public int getCount() {
        return 4;
    }
}
