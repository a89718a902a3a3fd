/*
 * Pages through local photos, one new PhotoBrowserView per page. instantiateItem adds the view to
 * the pager's container, loads the photo path into it with Glide and tells it its position out of
 * the total. That view also serves as the page's key object, which is why isViewFromObject
 * compares by identity and destroyItem only removes it from the container.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.bean.LocalPhotoInfo;
import com.prilavia.academy.bean.PhotoBrowserInfo;
import com.prilavia.academy.view.PhotoBrowserView;

import java.util.List;

public class PhotoBrowserAdapter extends PagerAdapter {
    private Context context;

    private List<LocalPhotoInfo> photos;

    public PhotoBrowserAdapter(Context context, List<LocalPhotoInfo> photos, PhotoBrowserInfo currentInfo) {
        this.context = context;

        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoBrowserView photoBrowserView = new PhotoBrowserView(context);
        container.addView(photoBrowserView);

        LocalPhotoInfo photoInfo = photos.get(position);

        GlideUtils.with(context).load(photoInfo.getPhotoPath()).into(photoBrowserView);

        photoBrowserView.setPosition(position,photos.size());

        return photoBrowserView;
    }

}
