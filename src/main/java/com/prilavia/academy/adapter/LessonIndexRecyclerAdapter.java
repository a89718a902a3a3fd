/*
 * Flattens a list of courses, each with an optional list of lessons, into one RecyclerView list
 * where each course contributes a title row followed by its lesson rows. buildTitlePositions
 * records the flat position of every title row at construction, and getItemCount, getItemViewType
 * and onBindViewHolder all rely on that index to tell rows apart and to map a flat position back
 * to a course and lesson. Lesson rows take their icon, trial badge, text color and click behavior
 * from purchaseState and selectedLessonId, and both setters redraw the whole list.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.LessonDetailActivity;
import com.prilavia.academy.bean.LessonDetailInfo;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录列表适配器
 */
public class LessonIndexRecyclerAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<LessonDetailInfo.CoursesBean> courses;
    /**
     * "1" marks the course as purchased, which makes every lesson playable; any other value leaves
     * only trial lessons playable.
     */
    private String purchaseState = "0";
    /**
     * Id of the lesson drawn in the highlight color; null or empty highlights nothing.
     */
    private String selectedLessonId;

    /**
     * Ascending flat positions of title rows, one per course in course order; stays null when the
     * list is null or empty, where the item count is 0 so no row is ever bound.
     */
    public ArrayList<Integer> titlePositions;   //标题位置索引

    /**
     * 构造函数
     */
    public LessonIndexRecyclerAdapter(Context context, List courses) {
        this.context = context;
        this.courses = courses;
        if (courses!=null && courses.size()>0) {
            buildTitlePositions();
        }
    }

    /**
     * 设置课程的购买状态
     */
    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
        notifyDataSetChanged();
    }

    /**
     * 设置当前选中状态的课程id
     */
    public void setSelectedLessonId(String selectedLessonId) {
        this.selectedLessonId = selectedLessonId;
        notifyDataSetChanged();
    }

    /**
     * 遍历集合，构建索引
     */
    private void buildTitlePositions() {
        // Each course takes one title row plus one row per lesson. Example: lesson counts 2 and 3
        // give title positions 0 and 3, with lessons at 1–2 and 4–6.
        titlePositions = new ArrayList<>();
        int itemIndex = 0;
        for (int i=0; i<courses.size(); i++) {
            titlePositions.add(itemIndex);
            // A course with null lessons still takes its title row.
            if (courses.get(i).getLessons() == null) {
                itemIndex++;
            } else {
                itemIndex = itemIndex + courses.get(i).getLessons().size() + 1;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a lesson row and type 1 a course title, matching getItemViewType; any other
        // type yields null.
        switch (type) {
            case 0:
                holder = new ViewItemHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson_introduce, viewGroup, false));
                break;
            case 1:
                holder = new ViewTitleHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson_introtitle, viewGroup, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Finds the first title after this position, and the course before that title owns
                // the row. The lesson number passed on subtracts the titles before the row, so
                // numbering runs on across courses instead of restarting.
                for (int i=0; i<titlePositions.size(); i++) {
                    if (titlePositions.get(i) > position) {
                        // With titles at 0 and 3, position 1 stops at i=1, giving course 0, lesson
                        // index 1-1-0=0, shown as lesson 1.
                        LessonDetailInfo.CoursesBean recycleBean = courses.get(i - 1);
                        LessonDetailInfo.CoursesBean.LessonsBean lessonBean = (LessonDetailInfo.CoursesBean.LessonsBean) courses.get(i - 1).getLessons().get(position - 1 - titlePositions.get(i - 1));
                        bindLessonItem((ViewItemHolder) holder, lessonBean, recycleBean, position-i+1);
                        break;
                    } else if (i == titlePositions.size()-1) {
                        LessonDetailInfo.CoursesBean recycleBean = courses.get(i);
                        LessonDetailInfo.CoursesBean.LessonsBean lessonBean = (LessonDetailInfo.CoursesBean.LessonsBean) courses.get(i).getLessons().get(position - 1 - titlePositions.get(i));
                        bindLessonItem((ViewItemHolder) holder, lessonBean, recycleBean, position-i);
                    }
                }
                break;

            case 1:
                // A title row maps straight back to its course through its index in
                // titlePositions.
                int index = titlePositions.indexOf(position);
                String title = courses.get(index).getCourseName();
                ((ViewTitleHolder)holder).titleText.setText(title);
                // The first title hides its top divider; every other title shows it, which also
                // resets recycled holders.
                if (position == 0) {
                    ((ViewTitleHolder)holder).topLine.setVisibility(View.GONE);
                } else {
                    ((ViewTitleHolder)holder).topLine.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 绑定课程条目
     */
    private void bindLessonItem(ViewItemHolder holder, final LessonDetailInfo.CoursesBean.LessonsBean lessonBean, LessonDetailInfo.CoursesBean recycleBean, int position) {
        if (lessonBean != null) {
            // When purchased every lesson shows the play icon and no badge; otherwise trial
            // lessons get the play icon plus an end-side badge, and the rest get the other icon
            // with no badge.
            if ("1".equals(purchaseState)) {
                holder.statusIcon.setImageResource(R.drawable.lesson_video_play);
                holder.nameText.setCompoundDrawables(null, null, null, null);
            } else {
                if ("1".equals(lessonBean.getTrial())) {
                    holder.statusIcon.setImageResource(R.drawable.lesson_video_play);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.lesson_st);
                    // setCompoundDrawables needs bounds set on the drawable, so it is sized to its
                    // minimum dimensions first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.lesson_wjs);
                    holder.nameText.setCompoundDrawables(null, null, null, null);
                }
            }
            // Every branch sets all three colors, so a recycled holder never keeps the previous
            // row's highlight.
            if (!StringUtil2.isEmpty(selectedLessonId) && selectedLessonId.equals(lessonBean.getId())) {
                holder.indexText.setTextColor(Color.parseColor("#ff6f32"));
                holder.nameText.setTextColor(Color.parseColor("#ff6f32"));
                holder.sizeText.setTextColor(Color.parseColor("#ff6f32"));
            } else {
                holder.indexText.setTextColor(Color.parseColor("#5e6671"));
                holder.nameText.setTextColor(Color.parseColor("#5e6671"));
                holder.sizeText.setTextColor(Color.parseColor("#bdc3c7"));
            }
            holder.indexText.setText("第" + position + "课");
            holder.nameText.setText(lessonBean.getName());
            // getMins is parsed as whole seconds and getSize as a number that formatSize divides
            // by 1024; a non-numeric value throws during binding.
            holder.sizeText.setText(formatDuration(Integer.parseInt(lessonBean.getMins())) + " | " + formatSize(Double.parseDouble(lessonBean.getSize())));
            // The listener reads purchaseState at click time, so a later setPurchaseState also
            // changes what an already bound row does. Casting context requires the adapter to be
            // created with a LessonDetailActivity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(lessonBean.getTrial()) || "1".equals(purchaseState)) {
                        ((LessonDetailActivity) context).selectLesson(lessonBean);
                    } else {
                        ToastUtil.showToastMessage("请先购买");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per course plus one per lesson, which must agree with buildTitlePositions; null
        // lessons add none.
        int count = 0;
        if (courses != null) {
            count = courses.size();
            for (int i=0; i<courses.size(); i++) {
                if (courses.get(i).getLessons() != null) {
                    count = count + courses.get(i).getLessons().size();
                }
            }
        }
        return count+0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Any position listed in titlePositions is a title (1); every other position is a lesson
        // (0).
        if (titlePositions.contains(position)) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * 课程条目viewholder
     */
    public class ViewItemHolder extends RecyclerView.ViewHolder {
        public ImageView statusIcon;
        public TextView indexText;
        public TextView nameText;
        public TextView sizeText;

        public ViewItemHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_video_status);
            indexText = (TextView) itemView.findViewById(R.id.tv_lesson_index);
            sizeText = (TextView) itemView.findViewById(R.id.tv_lesson_size);
            nameText = (TextView) itemView.findViewById(R.id.tv_lesson_name);
        }
    }

    /**
     * 标题viewholder
     */
    public class ViewTitleHolder extends RecyclerView.ViewHolder {
        public View topLine;
        public TextView titleText;

        public ViewTitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_lesson_title);
            topLine = itemView.findViewById(R.id.line_top);
        }
    }

    /**
     * 格式化课程时长
     * @param mins 时长(单位：秒)
     */
    public String formatDuration(int mins) {
        // The argument is seconds despite its name: 125 gives 2 minutes and 5 seconds, shown as
        // "2:05", with a leading zero below 10 seconds.
        long minute = mins / 60;
        int second = mins % 60;
        return minute + ":" + (second>=10 ? String.valueOf(second) : "0"+second);
    }

    /**
     * 格式化课程文件大小
     */
    public String formatSize(double sizes) {
        // Pattern "0" rounds to a whole number, so 5120 becomes "5M".
        DecimalFormat df1=new DecimalFormat("0");
        return df1.format(sizes/1024)+"M";
    }
}
