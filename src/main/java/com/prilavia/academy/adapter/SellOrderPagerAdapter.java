/*
 * Supplies a pager with four ServerMySaleOrderFragment pages. Each new fragment is given its page
 * index as the order type, so page 0 has order type 0 and page 3 has order type 3.
 */
package com.prilavia.academy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prilavia.academy.fragment.ServerMySaleOrderFragment;

public class SellOrderPagerAdapter extends FragmentStatePagerAdapter {

    public SellOrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new ServerMySaleOrderFragment().setOrderType(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
