/*
 * Lets the user rate a finished order with stars and pick tags before submitting. Tags depend on
 * the star level: loadTags asks the server for the tags of the current starLevel, and showTagInfo
 * caches them in judgeMap and draws them in the FlowLayout. Later rating changes reuse the cache
 * when they can. The confirm button stays disabled until at least one tag is selected, and any
 * rating change disables it again. On confirm, the selected indexes are mapped to names and ids
 * that submitEvaluate posts. When the server answers with result "1", the screen finishes with the
 * order number.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.IconProvider;
import com.prilavia.academy.bean.EvaluateInfo;
import com.prilavia.academy.bean.EvaluateTagInfo;
import com.prilavia.academy.bean.StarTagInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.FlowLayout;
import com.prilavia.academy.view.LoadingDialog;
import com.hedgehog.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单评价
 */
public class EvaluateActivity extends BaseActivity {

    private ImageView servantPhoto;
    private TextView servantName;
    private RatingBar ratingBar;
    private FlowLayout flowLayout;
    private EmotionTitleView titleView;
    private TextView confirmTv;
    /**
     * Starts at 5, and is also the key into judgeMap, so the tags shown and the tags submitted
     * always belong to this level.
     */
    private int starLevel = 5;
    private String orderNum;//订单编号
    private String tagIds;
    private String tagNames;
    private String serviceId;//服务人员id
    /**
     * Caches tag lists by star level, so a level is fetched from the server at most once per
     * successful response.
     */
    private HashMap<Integer, List<StarTagInfo>> judgeMap = new HashMap<>();
    /**
     * The servant photo and name come from the same tag response; this flag makes only the first
     * successful response fill them in.
     */
    private boolean firstLoad = true;//首次加载
    private LoadingDialog.Builder loadingDialog;//Loading弹框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        initViews();
        initListeners();
        initData();
        // Runs after initData so that confirm starts disabled until the user selects a tag.
        setConfirmEnabled(false);
    }

    private void initData() {
        loadingDialog = new LoadingDialog.Builder(this);
        if (getIntent() != null) {
            orderNum = getIntent().getStringExtra("orderNum");
            serviceId = getIntent().getStringExtra("serviceID");
        }
        ratingBar.setStar(starLevel);
        loadTags();
    }

    private void initListeners() {
        flowLayout.setOnLabelClickListener(new FlowLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String label, int position) {
                // Confirm is enabled exactly when at least one label is selected; deselecting the
                // last label disables it again.
                if (flowLayout.getSelectLabelsIndex().size() == 0) {
                    setConfirmEnabled(false);
                } else {
                    setConfirmEnabled(true);
                }
            }
        });
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The cast drops any fraction, so a rating of 3.5 becomes level 3.
                starLevel = (int) RatingCount;
                // A new level brings a new tag set, so confirm is disabled until the user picks
                // from the new labels.
                setConfirmEnabled(false);
                if (judgeMap.get(starLevel) != null) {
                    setLabels(judgeMap.get(starLevel));
                } else {
                    loadTags();
                }
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                StringBuffer sb2= new StringBuffer();
                // The cast assumes FlowLayout returns an ArrayList of selected positions.
                ArrayList<Integer> list = (ArrayList<Integer>) flowLayout.getSelectLabelsIndex();
                List<StarTagInfo> tags = judgeMap.get(starLevel);
                // Without a cached list for the current level there are no tags to map indexes to,
                // so the click does nothing.
                if (tags == null) {
                    return;
                }
                // Names and ids are joined in the same order with commas. Selected indexes [0, 2]
                // over tags A (id 3), B (id 5) and C (id 7) give names "A,C" and ids "3,7".
                for(int index = 0; index < list.size(); index ++) {
                    if (index != 0) {
                        sb.append(",");
                        sb2.append(",");
                    }
                    sb.append(tags.get(list.get(index)).getTagName());
                    sb2.append(tags.get(list.get(index)).getId());
                }
                tagIds = sb2.toString();
                tagNames = sb.toString();
                submitEvaluate();
            }
        });
    }

    /**
     * The selected state drives the button's look and the enabled state blocks clicks; they are
     * always set together.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmTv.setSelected(enabled);
        confirmTv.setEnabled(enabled);
    }

    private void initViews() {
        servantPhoto = (ImageView) findViewById(R.id.iv_servant_photo);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        confirmTv = (TextView) findViewById(R.id.tv_evaluate_confirm);
        servantName = (TextView) findViewById(R.id.tv_servant_name);
    }

    /**
     * Sends the current starLevel and the servant id; the loading dialog is shown from onStart to
     * onStop.
     */
    public void loadTags() {
        HttpRequest.create("http://api.example/outer/judge/tagListByStar")
                .addParam("starLevel", starLevel + "")
                .addParam("tID", serviceId)
                .execute(new ResultCallback<EvaluateTagInfo>() {
                    @Override
                    public EvaluateTagInfo doInBackground(String response) {
                        return parseTagInfo(response);
                    }

                    @Override
                    public void onSuccess(EvaluateTagInfo response) {
                        showTagInfo(response);
                    }

                    @Override
                    public void onNetFailed() {
                        // The network error is reported from onNetFailed and the server error from
                        // onFailure.
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingDialog.dismiss();
                    }
                });
    }

    public EvaluateTagInfo parseTagInfo(String json) {
        return JsonResultUtils.parseResult(json, EvaluateTagInfo.class);
    }

    public void showTagInfo(EvaluateTagInfo info) {
        // A null parse result leaves the labels and the cache unchanged.
        if (info != null) {
            if (firstLoad) {
                GlideUtils.with(this)
                        .load(info.getHeadPicUrl())
                        .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                        .placeholder(R.drawable.round_placeholder)
                        .error(R.drawable.round_placeholder)
                        .into(servantPhoto);
                servantName.setText(info.getNickName());
                firstLoad = false;
            }
            // The list is stored under starLevel as it is when the response arrives, which is the
            // key that the rating listener and the confirm handler read.
            judgeMap.put(starLevel, info.getJudge());
            setLabels(info.getJudge());
        }
    }

    /**
     * The adapter reads from the given list on demand, so positions reported by the FlowLayout
     * match indexes into that same list.
     */
    private void setLabels(final List<StarTagInfo> tags) {
        flowLayout.setLabelsGravity(FlowLayout.LabelGravity.CENTER);
        flowLayout.setLabelAdapter(new IconProvider() {
            @Override
            public int getTotalCount() {
                return tags.size();
            }

            @Override
            public String getName(int position) {
                return tags.get(position).getTagName();
            }
        });
    }

    /**
     * Posts the order number, the comma-joined tag ids and names built by the confirm handler, the
     * star level, the user id and the servant id.
     */
    public void submitEvaluate() {
        HttpRequest.create("http://api.example/owner/judge/userJudge")
                .addParam("orderNum", orderNum)
                .addParam("tagId", tagIds)//标签id
                .addParam("tagName", tagNames)//标签名称
                .addParam("starLevel", starLevel + "")//星级
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("tID", serviceId)
                .execute(new ResultCallback<EvaluateInfo>() {
                    @Override
                    public EvaluateInfo doInBackground(String response) {
                        return parseEvaluateInfo(response);
                    }

                    @Override
                    public void onSuccess(EvaluateInfo response) {
                        showEvaluateResult(response);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingDialog.dismiss();
                    }
                });
    }

    public EvaluateInfo parseEvaluateInfo(String json) {
        return JsonResultUtils.parseResult(json, EvaluateInfo.class);
    }

    public void showEvaluateResult(EvaluateInfo info) {
        if (info != null) {
            // The server message is shown whatever the outcome, and only result value "1" closes
            // the screen.
            ToastUtil.showToastMessage(info.getMsg());
            if ("1".equals(info.getResultVal())) {
                //评价成功，返回订单编号
                finishWithResult(new Intent().putExtra("orderNum", getIntent().getStringExtra("orderNum")));
            }
        }
    }

    /**
     * Calls super.finish() after setting the result so the order number reaches the caller.
     */
    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
