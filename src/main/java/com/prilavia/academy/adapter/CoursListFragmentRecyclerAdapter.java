/*
 * Lists courses in a RecyclerView with an optional banner header. When banners has entries,
 * position 0 is a view-type 1 row hosting a PointViewPage driven by a
 * CoursListFragmentBannerAdapter, and every course row sits one position later. getItemCount,
 * getItemViewType, onBindViewHolder and the row click handler all apply this one-position offset,
 * so a change to the header rule must be made in all four. bindItem fills a course row with cover,
 * title, lesson count, lecturers, learner count and price, and the constructor expects the course
 * list first and the banner list second.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.LessonDetailActivity;
import com.prilavia.academy.bean.BannerInfo;
import com.prilavia.academy.bean.CurriculaListBean;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.PointViewPage;

import java.util.List;

//课程列表页RecyclerView adapter
public class CoursListFragmentRecyclerAdapter extends RecyclerView
        .Adapter {

    private final Context context;
    private final List<CurriculaListBean> curriculums;
    private final List<BannerInfo> banners;
    /**
     * Stays null when no banner list was given; only then is the notify call in onBindViewHolder
     * skipped.
     */
    private CoursListFragmentBannerAdapter bannerAdapter = null;

    public CoursListFragmentRecyclerAdapter(Context context, List... lists) {

        this.context = context;
        // Varargs order matters: at least two lists are needed, lists[0] the courses and lists[1]
        // the banners, and the casts are unchecked, so wrong element types fail only when items
        // are read.
        banners = (List<BannerInfo>) lists[1];
        curriculums = (List<CurriculaListBean>) lists[0];
        if (banners != null) {
            bannerAdapter = new CoursListFragmentBannerAdapter(context, banners);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is a course row and type 1 the banner header, matching getItemViewType.
        switch (viewType) {
            case 0:
                viewHolder = new ViewItemHolder(LayoutInflater.from(context).inflate(R.layout
                                .fragment_cours_list_item,
                        null));
                break;
            case 1:
                viewHolder = new ViewBannerHolder(LayoutInflater.from(context).inflate(R
                                .layout.fragment_cours_list_banner,
                        parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                // With a banner header at position 0, course rows start at position 1, so position
                // 2 binds curriculums.get(1).
                if (banners.size() == 0) {

                    bindItem((ViewItemHolder) holder, position);
                } else {

                    bindItem((ViewItemHolder) holder, position - 1);
                }
                break;
            case 1:
                ((ViewBannerHolder) holder).bannerPager.setAdapter(bannerAdapter);
                ((ViewBannerHolder) holder).bannerPager.getLayoutParams().height = AppUtils
                        .getScreenWidth(context) * 160 / 375;
                break;
        }
        if (bannerAdapter != null) {

            // Runs on every row bind, so all banner page views are inflated again each time any
            // row is bound.
            bannerAdapter.notifyDataSetChanged();
        }
    }

    private void bindItem(ViewItemHolder holder, int position) {
        CurriculaListBean bean = curriculums.get(position);
        holder.titleText.setText("" + bean.getName());
        GlideUtils.with(context)
                .load(bean.getCover())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4f), 1.67f))
                .placeholder(R.drawable.cover_lesson_default)
                .error(R.drawable.cover_lesson_default)
                .into(holder.coverImage);
        // Fills the template with the lesson count and, when lecturers are listed and not 暂无,
        // appends them with commas swapped for 、, so 12 lessons by A,B gives 共12课时 | A、B.
        String classHourText = "共hour课时".replace("hour", bean.getLessonNum());
        if (!StringUtil2.isEmpty(bean.getLecturers())
                && !bean.getLecturers().equals("暂无")) {
            classHourText += " | " + bean.getLecturers().replaceAll(",","、");
        }
        // Type 0 marks audio; every other value gets the video icon.
        if ("0".equals(bean.getType())) {
            holder.typeIcon.setImageResource(R.drawable.cours_audio_icon);
        } else {
            holder.typeIcon.setImageResource(R.drawable.cours_video_icon);
        }
        holder.classHourText.setText(classHourText);
        holder.studyCountText.setText("count人学过".replace("count", bean.getLearnNum()));
        // Each branch sets both price views' visibility, because recycled rows may carry the other
        // state; a price of 0 shows the struck-through original price and 免费.
        if (bean.getNowPrice().equals("0")) {
            holder.priceIcon.setVisibility(View.GONE);
            holder.originalPriceText.setVisibility(View.VISIBLE);
            holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPriceText.setText(bean.getOriginalPrice());
            holder.nowPriceText.setText("免费");
        } else {
            holder.priceIcon.setVisibility(View.VISIBLE);
            holder.originalPriceText.setVisibility(View.GONE);
            holder.nowPriceText.setText(StringUtil2.formatPercent(bean.getNowPrice()));
        }
    }

    @Override
    public int getItemCount() {

        // A missing or empty banner list means no header row, so the count is just the courses.
        if (banners == null || banners.size() == 0) {

            return curriculums.size();
        } else {

            return curriculums.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (banners == null || banners.size() == 0) {

            return 0;
        } else {
            if (position == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public class ViewItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public ImageView coverImage;
        public TextView titleText;
        public ImageView typeIcon;
        public TextView classHourText;
        public LinearLayout classHourInfo;
        public TextView studyCountText;
        public ImageView priceIcon;
        public TextView originalPriceText;
        public TextView nowPriceText;

        public ViewItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The whole row opens the course; the handler is attached once here rather than on
            // every bind and reads the current layout position when tapped.
            itemView.setOnClickListener(this);
            coverImage = (ImageView) itemView.findViewById(R.id.cours_item_image);
            titleText = (TextView) itemView.findViewById(R.id.cours_item_title);
            typeIcon = (ImageView) itemView.findViewById(R.id.cours_item_icon);
            classHourText = (TextView) itemView.findViewById(R.id.cours_item_classHour);
            classHourInfo = (LinearLayout) itemView.findViewById(R.id.cours_item_classHour_info);
            studyCountText = (TextView) itemView.findViewById(R.id.cours_item_studyCount);
            priceIcon = (ImageView) itemView.findViewById(R.id.cours_item_price_icon);
            originalPriceText = (TextView) itemView.findViewById(R.id.cours_item_originalPrice);
            nowPriceText = (TextView) itemView.findViewById(R.id.cours_item_nowPrice);
        }

        @Override
        public void onClick(View v) {
            // Both branches log a 1-based course number: with a header, layout position 3 is
            // curriculums index 2 and is logged as 3.
            if (banners != null) {
                if (banners.size() == 0) {

                    AnalyticsUtils.createEvent("q_click", context)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "课程列表位置" + (getLayoutPosition() + 1)).send();
                    context.startActivity(new Intent(context, LessonDetailActivity.class)
                            .putExtra("curriculaId", curriculums.get(getLayoutPosition()).getId())
                            .putExtra("type", curriculums.get(getLayoutPosition()).getType()));
                } else {

                    AnalyticsUtils.createEvent("q_click", context)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "课程列表位置" + (getLayoutPosition())).send();
                    context.startActivity(new Intent(context, LessonDetailActivity.class)
                            .putExtra("curriculaId", curriculums.get(getLayoutPosition() - 1).getId())
                            .putExtra("type", curriculums.get(getLayoutPosition() - 1).getType()));
                }
            }
        }
    }

    public class ViewBannerHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public PointViewPage bannerPager;

        public ViewBannerHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bannerPager = (PointViewPage) itemView.findViewById(R.id.cours_banner);
        }
    }
}
