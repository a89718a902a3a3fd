/*
 * Binds each course bean to a row of item_my_course: a rounded cover, an audio or video type icon,
 * the name, a lesson-count line with lecturers, and a learned-progress label. Tapping a row opens
 * LessonDetailActivity for that course. The list given to the constructor is held by reference, so
 * its current contents drive every bind and the item count.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.LessonDetailActivity;
import com.prilavia.academy.bean.CurriculaListBean;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseAdapter.CourseViewHolder> {
    private Context context;
    /**
     * May be null; getItemCount then reports no rows, so onBindViewHolder is never asked to index
     * it.
     */
    private ArrayList<CurriculaListBean> courses;

    public MyCourseAdapter(Context context, ArrayList<CurriculaListBean> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder,final int position) {
        // The cover is rounded by RoundedCornersTransform, with 4dp converted to pixels by
        // AppUtils.dpToPx.
        GlideUtils.with(context).load(courses.get(position).getCover()).transform(new RoundedCornersTransform(AppUtils.dpToPx(context,4),1.67f))
               .into(holder.coverImage);

        // Type "0" loads the audio drawable and "1" the video drawable; any other type value loads
        // nothing into typeIcon.
        if ("0".equals(courses.get(position).getType())) {
            GlideUtils.with(context).load(R.drawable.audio).into(holder.typeIcon);
        }else if( "1".equals(courses.get(position).getType())){
            GlideUtils.with(context).load(R.drawable.video).into(holder.typeIcon);
        }

        holder.nameText.setText(courses.get(position).getName());
        // For lessonNum 12 and lecturers "A,B" this builds "共12课时 | A、B": commas become the 、
        // separator, and the " | " part is left out when lecturers is null or empty.
        StringBuffer sb = new StringBuffer("共" + courses.get(position).getLessonNum() + "课时");
        if (!android.text.TextUtils.isEmpty(courses.get(position).getLecturers())){
            sb.append(" | " + courses.get(position).getLecturers().replace(",","、"));
        }
        holder.lessonText.setText(sb);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the course id as the "curriculaId" extra and its type
                // as "type".
                context.startActivity(new Intent(context, LessonDetailActivity.class)
                        .putExtra("curriculaId",courses.get(position).getId())
                        .putExtra("type",courses.get(position).getType()));
            }
        });

        // Progress is read as a fraction, multiplied by 100 and truncated. "0.456" gives 45 and
        // shows 已学习45% in orange, while "1" or more gives 100 and shows 已学完 in grey. Null or empty
        // counts as 0, and a non-numeric string makes Double.valueOf throw NumberFormatException.
        BigDecimal progress = BigDecimal.valueOf(Double.valueOf(TextUtils.isEmpty(courses.get(position).getProgress())?"0":courses.get(position).getProgress()))
                .multiply(BigDecimal.valueOf(100))
                .setScale(0, RoundingMode.DOWN);

        if (progress.doubleValue() >= 100) {
            holder.learnedText.setText("已学完");
            holder.learnedText.setTextColor(Color.parseColor("#BDC3C7"));
        }else {
            holder.learnedText.setText("已学习" + progress.toString() + "%");
            holder.learnedText.setTextColor(Color.parseColor("#FF6D32"));
        }

    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    /**
     * Looks up the row's views once at creation, so each bind only sets content.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout contentLayout;
        ImageView coverImage;
        ImageView typeIcon;
        TextView nameText;
        TextView lessonText;
        TextView learnedText;

        public CourseViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_course_pic);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_course_type);
            nameText = (TextView) itemView.findViewById(R.id.tv_course_name);
            lessonText = (TextView) itemView.findViewById(R.id.tv_course_lesson);
            learnedText = (TextView) itemView.findViewById(R.id.tv_course_learned);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.course_content_rl);
        }
    }

}
