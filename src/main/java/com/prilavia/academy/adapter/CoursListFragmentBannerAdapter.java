/*
 * Supplies banner pages to a ViewPager, with one pre-inflated page view per banner kept in views.
 * notifyDataSetChanged rebuilds views from banners before telling the pager, and the constructor
 * calls it so views is filled before the first page is requested. instantiateItem takes the view
 * for its position, loads the banner image into it, and sets a tap handler that logs an analytics
 * event and opens a screen chosen by the banner's type. The banners list is the caller's own, so
 * later changes to it need notifyDataSetChanged to keep views the same length.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.LessonDetailActivity;
import com.prilavia.academy.activity.TalkDetailActivity;
import com.prilavia.academy.activity.TalkVipActivity;
import com.prilavia.academy.activity.WebViewActivity;
import com.prilavia.academy.bean.BannerInfo;
import com.prilavia.academy.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

//课程列表页轮播图适配器
public class CoursListFragmentBannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerInfo> banners;
    /**
     * Indexed like banners: views.get(i) is the page for banners.get(i).
     */
    private List<View> views = new ArrayList<>();

    public CoursListFragmentBannerAdapter(Context context, List<BannerInfo> banners) {
        this.context = context;
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return banners != null ? banners.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // instantiateItem returns the page view itself as the key, so identity comparison finds
        // the page.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the view made for this position in notifyDataSetChanged instead of inflating one
        // here.
        View convertView = views.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.cours_banner_item);
        GlideUtils.with(context)
                .load(banners.get(position).getImg())
                .placeholder(R.drawable.banner_lesson_list)
                .error(R.drawable.banner_lesson_list)
                .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tap with a 1-based slot label, so the first banner gives 课程轮播图1.
                    AnalyticsUtils.createEvent("q_click", context)
                            .addParam("m_q_click","1")
                            .addParam("ea_c_pos","课程轮播图" + (position+1)).send();
                    Intent intent = new Intent();
                    // Type strings pick the target: 1 opens a web page with a URL, 2 and 3 take a
                    // user id, 4 opens with no extras, 5 passes course id, type and tab, and any
                    // other value only logs the tap.
                    switch (banners.get(position).getType()) {
                        case "1":
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("webview_request_url", banners.get(position).getParams().getUrl());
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
                        default:
                            break;
                    }
                }
            });
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the page that instantiateItem returned for this position.
        container.removeView((View) object);
    }


    @Override
    public void notifyDataSetChanged() {

        // Clearing first and inflating one fresh view per banner keeps views exactly as long as
        // banners; this must run before super so pages created afterward find their views.
        views.clear();
        for (int i = 0; i < banners.size(); i++) {

            views.add(LayoutInflater.from(context).inflate(R.layout.cours_banner_view, null));
        }
        super.notifyDataSetChanged();
    }
}
