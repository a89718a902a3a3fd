/*
 * Shows the courses passed in through the fragment arguments as a single-column vertical list, and
 * passes purchase-state and selected-lesson changes on to the list's adapter.
 */
package com.prilavia.academy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.LessonIndexRecyclerAdapter;
import com.prilavia.academy.bean.LessonDetailInfo;

import java.util.List;

public class LessonIndexFragment extends BaseFragment {
    public static final String TAG = LessonIndexFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    List<LessonDetailInfo.CoursesBean> courses;
    LessonIndexRecyclerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_introindex, container, false);
        bindViews(view);
        // Arguments must hold a parcelable list under "lesson_detail"; if no arguments were set,
        // getArguments() returns null and this line throws.
        courses = getArguments().getParcelableArrayList("lesson_detail");
        // One span in a vertical staggered grid lays items out as a plain single column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new LessonIndexRecyclerAdapter(activity, courses);
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_lesson_index);
    }

    /**
     * Only usable after onCreateView, because adapter stays null until then; search and setFilter
     * each hand their argument straight to the adapter.
     */
    public void search(String state) {
        adapter.setPurchaseState(state);
    }

    public void setFilter(String roundId) {
        adapter.setSelectedLessonId(roundId);
    }
}
