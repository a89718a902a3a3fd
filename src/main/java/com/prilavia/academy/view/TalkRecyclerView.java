package com.prilavia.academy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the counsellor list and the pay-mode list; the screens use only
 * RecyclerView's own members on it.
 */
public class TalkRecyclerView extends RecyclerView {

    public TalkRecyclerView(Context context) {
        super(context);
    }

    public TalkRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
