/*
 * Base for these fragments: when attached, it stores the host activity, the context and the
 * application instance in protected fields that subclasses use to build their views.
 */
package com.prilavia.academy.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.activity.BaseFragmentActivity;

public class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity;
    protected Context context;
    protected EmotionApp app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
        activity = (BaseFragmentActivity) getActivity();
        this.context = context;
        this.app = EmotionApp.getInstance();
    }
}
