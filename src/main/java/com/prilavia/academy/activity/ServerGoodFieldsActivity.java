/*
 * Keeps a working copy of the user's expertise tags and redraws the flow layout from it and the
 * loaded system tags whenever either changes. Each click is decoded by label position into an own
 * tag, a pickable system tag or the add label. Additions from the server or from the add screen go
 * through addMyLabel, which writes a copy back to the user record.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.FlowFixedLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 擅长领域: the counsellor's fields of expertise, then the system's tags not yet among them (a tap
 * picks one, through /owner/skilledTag/addTag), with a last "+ 添加" label that opens
 * ServerAddLabelActivity. A tag it adds (pending review, isPassed "0") or a picked one goes into
 * the logged-in user's skilled fields, which the profile screens read again when they resume.
 */
public class ServerGoodFieldsActivity extends BaseActivity {

    private static final int REQUEST_ADD_LABEL = 1;

    private EmotionTitleView titleView;
    private FlowFixedLayout labelsLayout;
    /**
     * Copy of the user's skilled fields; the user record only changes when addMyLabel writes a new
     * list back.
     */
    private List<TagInfo> myLabels = new ArrayList<>();
    /**
     * Empty until the hot-tag request succeeds, so the first draw has only the user's tags and the
     * add label.
     */
    private List<TagInfo> systemLabels = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_good_fields);
        titleView = (EmotionTitleView) findViewById(R.id.server_good_fields_titleView);
        labelsLayout = (FlowFixedLayout) findViewById(R.id.server_good_fields_labels_fl);
        if (app.getUserDetailInfo().getSkilledField() != null) {
            myLabels.addAll(app.getUserDetailInfo().getSkilledField());
        }
        showLabels();
        setListeners();
        loadSystemLabels();
    }

    private void loadSystemLabels() {
        HttpRequest.create("http://app.example/outer/skilledTag/getHotSysServe").execute(new ResultCallback<List<TagInfo>>() {
            @Override
            public List<TagInfo> doInBackground(String result) {
                return JsonResultUtils.parseResultList(result, TagInfo.class);
            }

            @Override
            public void onSuccess(List<TagInfo> tags) {
                if (tags != null) {
                    // A null result keeps the tags already loaded.
                    systemLabels = tags;
                    showLabels();
                }
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
            }
        });
    }

    private List<TagInfo> otherSystemLabels() {
        // removeAll compares with TagInfo.equals, so a system tag drops out only when an equal one
        // is among the user's.
        List<TagInfo> others = new ArrayList<>(systemLabels);
        others.removeAll(myLabels);
        return others;
    }

    private void pickSystemLabel(TagInfo tag) {
        // Sends the tag text and the user id; nothing changes locally until the server answers.
        HttpRequest.create("https://api.example/owner/skilledTag/addTag").addParam("tag", tag.getTag())
                .addParam("userID", app.getUserDetailInfo().getUserID()).execute(new ResultCallback<TagInfo>() {
            @Override
            public TagInfo doInBackground(String result) {
                return JsonResultUtils.parseResult(result, TagInfo.class);
            }

            @Override
            public void onSuccess(TagInfo added) {
                // A reply without an id is ignored; a good one is appended, and the redraw leaves
                // it out of the system tags when the two compare equal.
                if (added != null && added.getId() != null) {
                    addMyLabel(added, myLabels.size());
                }
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
            }
        });
    }

    private void showLabels() {
        // The whole layout is rebuilt in a fixed order: own tags through the adapter, then the
        // other system tags, then the fixed label; the click indexes below depend on that order.
        labelsLayout.removeAllLabels();
        labelsLayout.setLabelAdapter(new FlowItemProvider() {
            @Override
            public int getItemCount() {
                return myLabels.size();
            }

            @Override
            public String getItemText(int position) {
                return myLabels.get(position).getTag();
            }
        });
        for (TagInfo tag : otherSystemLabels()) {
            labelsLayout.addLabel(tag.getTag(), Color.parseColor("#919CA9"), -1, false);
        }
        labelsLayout.addFixedLabel("+ 添加", Color.parseColor("#FF6D32"), -1);
    }

    private void setListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        labelsLayout.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String labelText, int index, FlowFixedLayout.Label label) {
                // The user's own come first, then the system's to pick; the last label adds one.
                List<TagInfo> others = otherSystemLabels();
                // With 2 own tags and 3 others, indexes 0-1 do nothing, 2-4 pick others.get(index
                // - 2), and 5 opens the add screen.
                if (index >= myLabels.size() && index < myLabels.size() + others.size()) {
                    pickSystemLabel(others.get(index - myLabels.size()));
                } else if (index == myLabels.size() + others.size()) {
                    Intent intent = new Intent(context, ServerAddLabelActivity.class);
                    // The add screen gets the current tags and the insert position, and sends that
                    // position back under the same key.
                    intent.putParcelableArrayListExtra("goodfields_my_labels", new ArrayList<>(myLabels));
                    intent.putExtra("goodfields_add_label_index", myLabels.size());
                    startActivityForResult(intent, REQUEST_ADD_LABEL);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_LABEL && resultCode == RESULT_OK && data != null) {
            TagInfo tagInfo = data.getParcelableExtra("add_label_my_label");
            // -1 when the key is missing, which addMyLabel turns into an append.
            int index = data.getIntExtra("goodfields_add_label_index", -1);
            if (tagInfo != null) {
                addMyLabel(tagInfo, index);
            }
        }
    }

    private void addMyLabel(TagInfo tagInfo, int index) {
        // An index equal to the size, or out of range, appends; only an index inside the list
        // inserts before the tag now there.
        if (index >= 0 && index < myLabels.size()) {
            myLabels.add(index, tagInfo);
        } else {
            myLabels.add(tagInfo);
        }
        // The user record gets a fresh copy, not myLabels itself.
        app.getUserDetailInfo().setSkilledField(new ArrayList<>(myLabels));
        showLabels();
    }
}
