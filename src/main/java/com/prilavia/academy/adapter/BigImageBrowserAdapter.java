/*
 * ViewPager adapter that creates one PhotoBrowserView per page. Each view loads its image URL with
 * a placeholder and is told its index and the total count. instantiateItem adds the view to the
 * pager and returns the view itself as the page key, and destroyItem removes it again.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.view.PhotoBrowserView;

import java.util.List;

public class BigImageBrowserAdapter extends PagerAdapter {

    private Context context;
    private List<BigImageInfo> images;

    public BigImageBrowserAdapter(Context context, List<BigImageInfo> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoBrowserView photoBrowserView = new PhotoBrowserView(context);
        container.addView(photoBrowserView);

        BigImageInfo imageInfo = images.get(position);
        GlideUtils.with(context).load(imageInfo.getUrl()).placeholder(R.drawable.photo_placeholder).into(photoBrowserView);
        // Example: the third of five images calls setPosition(2, 5).
        photoBrowserView.setPosition(position, images.size());
        return photoBrowserView;
    }
}
