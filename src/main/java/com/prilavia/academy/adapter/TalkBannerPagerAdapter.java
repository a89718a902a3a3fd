/*
 * Feeds a ViewPager of banner images, each page being a single center-cropped ImageView loaded
 * through Glide over a flat colour placeholder. The page object is the view itself, so
 * isViewFromObject compares identity and destroyItem only removes the view from the container.
 * Tapping a banner first sends an analytics click event carrying the banner's one-based position.
 * It then opens a screen chosen by the banner's type string and passes values from the banner's
 * params as intent extras.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.LessonDetailActivity;
import com.prilavia.academy.activity.TalkDetailActivity;
import com.prilavia.academy.activity.TalkVipActivity;
import com.prilavia.academy.activity.WebViewActivity;
import com.prilavia.academy.bean.BannerInfo;
import com.prilavia.academy.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkBannerPagerAdapter extends PagerAdapter {
    private Context context;
    private List<BannerInfo> banners;
    /**
     * Checked by position in instantiateItem before a new ImageView is built.
     */
    private Map<Integer, ImageView> imageViews;
    /**
     * Built once and shared by every page as the placeholder shown while its image loads.
     */
    private ColorDrawable placeholder;

    public TalkBannerPagerAdapter(Context context) {
        this.context = context;
        imageViews = new HashMap<>();
        placeholder = new ColorDrawable(Color.rgb(0xef, 0xf2, 0xf4));
        banners = new ArrayList<>();
    }

    /**
     * Clears and refills the adapter's own list instead of keeping the caller's list, then asks
     * the pager to refresh.
     */
    public void setBanners(List<BannerInfo> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Uses the ImageView stored for this position if there is one; otherwise it creates a new
        // one with center-crop scaling.
        ImageView imageView = imageViews.get(position);
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        container.addView(imageView);
        String url = banners.get(position).getImg();
        GlideUtils.with(context).load(url).placeholder(placeholder).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the page index captured at creation, so position + 1 gives a
                // one-based slot: the first banner reports 1.
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "\u503e\u8bc9\u9875-\u8f6e\u64ad\u56fe\u4f4d\u7f6e" + (position + 1))
                        .send();
                Intent intent = new Intent();
                // Type "1" opens a web page with sharing turned on for the banner's id, "2" a talk
                // detail for a user, "3" a chat with a user, "4" the VIP screen and "5" a lesson
                // detail. Any other type leaves the tap with only the analytics event.
                switch (banners.get(position).getType()) {
                    case "1":
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("webview_request_url", banners.get(position).getParams().getUrl());
                        intent.putExtra("share_id", banners.get(position).getId());
                        intent.putExtra("share_visible", true);
                        context.startActivity(intent);
                        break;
                    case "2":
                        intent.setClass(context, TalkDetailActivity.class);
                        intent.putExtra("t_user_id", banners.get(position).getParams().getUserID());
                        context.startActivity(intent);
                        break;
                    case "3":
                        intent.setClass(context, ChatActivity.class);
                        intent.putExtra("chat_other_user_id", banners.get(position).getParams().getUserID());
                        context.startActivity(intent);
                        break;
                    case "4":
                        intent.setClass(context, TalkVipActivity.class);
                        context.startActivity(intent);
                        break;
                    case "5":
                        intent.setClass(context, LessonDetailActivity.class);
                        intent.putExtra("curriculaId", banners.get(position).getParams().getCurID());
                        intent.putExtra("type", banners.get(position).getParams().getCurType());
                        intent.putExtra("tab", banners.get(position).getParams().getCurTab());
                        context.startActivity(intent);
                        break;
                }
            }
        });
        // The returned view is the key that isViewFromObject and destroyItem later receive back.
        return imageView;
    }
}
