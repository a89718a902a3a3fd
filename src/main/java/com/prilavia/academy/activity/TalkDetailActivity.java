/*
 * Shows the profile page of one user of the talk service, fetched by user id, and lets the viewer
 * share it or open a chat with that user. onCreate reads the id and a self flag from the launching
 * intent, binds the views, prepares the share manager and loading dialog, then requests the
 * profile. The request's callbacks move the StatusLayout between content, network-error and
 * server-error states and pass a parsed UserDetailInfo to bindDetail, which fills each section and
 * hides those with no data. Taps on the error views rerun the same request. The share icon fetches
 * share data on demand and opens the share dialog, after first loading a remote image when there
 * is one.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.adapter2.IconProvider;
import com.prilavia.academy.bean.EvaluationInfo;
import com.prilavia.academy.bean.QualificationInfo;
import com.prilavia.academy.bean.TeacherShareInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.share.ShareInfo;
import com.prilavia.academy.share.ShareManager;
import com.prilavia.academy.share.StatusCallback;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.CertificationLayout;
import com.prilavia.academy.view.FlowFixedLayout;
import com.prilavia.academy.view.FlowLayout;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * 聊一聊详情页
 */
public class TalkDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 整体管理样式
     **/
    private StatusLayout statusLayout;
    /**
     * 加载进度条
     **/
    private LoadingDialog.Builder loadingDialogBuilder;
    /**
     * 分享管理类
     **/
    private ShareManager shareManager;
    /**
     * 用户id
     **/
    private String otherUserId;
    /**
     * 是否是自己
     **/
    private boolean isMyself;
    /* ---------------------- 标题栏开始 ----------------------*/
    /**
     * 返回ImageView
     **/
    private ImageView backIv;
    /**
     * 分享ImageView
     **/
    private ImageView shareIv;
    /* ---------------------- 标题栏结束 ----------------------*/

    /* ---------------------- 老师简介开始 ----------------------*/
    /**
     * 头像ImageView
     **/
    private ImageView headIv;
    /**
     * 姓名TextView
     **/
    private TextView nameTv;
    /**
     * ID号
     **/
    private TextView idTv;
    /**
     * 老师头衔TextView
     **/
    private TextView jobTitleTv;
    /**
     * 老师状态TextView
     **/
    private TextView statusTv;
    /**
     * 被咨询次数TextView
     **/
    private TextView inquiriesTv;
    /**
     * 好评率TextView
     **/
    private TextView rateTv;
    /**
     * 贝壳数TextView
     **/
    private TextView coinTv;
    /* ---------------------- 老师简介结束 ----------------------*/

    /* ---------------------- 资质认证开始 ----------------------*/
    /**
     * 资质认证整体
     */
    private LinearLayout qualificationLl;
    /**
     * 资质认证展示容器
     **/
    private CertificationLayout qualificationCl;
    /* ---------------------- 资质认证结束  ----------------------*/

    /* ---------------------- 技能领域开始 ----------------------*/
    /**
     * 技能领域展示容器
     **/
    private FlowFixedLayout labelsFl;
    /* ---------------------- 技能领域结束 ----------------------*/

    /* ---------------------- 个人介绍开始 ----------------------*/
    /**
     * 个人简介整体
     */
    private LinearLayout introductionLl;
    /**
     * 个人简介TextView
     **/
    private TextView introductionTv;
    /* ---------------------- 个人介绍结束 ----------------------*/

    /* ---------------------- 教育经历开始 ----------------------*/
    /**
     * 教育经验整体
     */
    private LinearLayout educationLl;
    /**
     * 教育经历TextView
     **/
    private TextView educationTv;
    /* ---------------------- 教育经历结束 ----------------------*/

    /* ---------------------- 个人成就开始 ----------------------*/
    /**
     * 个人成就整体
     */
    private LinearLayout awardLl;
    /**
     * 个人成就TextView
     **/
    private TextView awardTv;
    /* ---------------------- 个人成就结束 ----------------------*/

    /* ---------------------- 评价开始 ----------------------*/
    /**
     * 评分数TextView
     **/
    private TextView evaluationTv;
    /**
     * 星星ImageView
     **/
    private ImageView evaluationStarIv;
    /**
     * 好评率TextView
     **/
    private TextView evaluationRateTv;
    /**
     * 标签FlowLayout
     **/
    private FlowLayout evaluationLabelsFl;
    /**
     * 暂无评论整体
     **/
    private LinearLayout evaluationNoLl;
    /* ---------------------- 评价结束 ----------------------*/

    /**
     * 立即购买Button
     **/
    private Button buyBtn;
    /**
     * 我来倾诉Button
     **/
    private Button talkBtn;
    /**
     * 底部LinearLayout
     **/
    private LinearLayout bottomll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews runs, since every findViewById lookup below
        // resolves against activity_talk_detail.
        setContentView(R.layout.activity_talk_detail);
        // The "t_user_id" extra must be present. loadUserDetail calls equals on this value, so a
        // missing extra ends in a NullPointerException on the first load.
        otherUserId = getIntent().getStringExtra("t_user_id");
        // This flag only hides the bottom buttons in initComponents. Which endpoint loadUserDetail
        // calls is decided separately, by comparing otherUserId with the signed-in user's id.
        isMyself = getIntent().getBooleanExtra("is_myselft", false);

        // findViews must run first because initComponents touches bottomll and the request
        // callbacks touch statusLayout. initComponents must in turn come before loadUserDetail,
        // whose onStart shows loadingDialogBuilder.
        findViews();
        initComponents();
        loadUserDetail();
        // The retry handlers attached here only call loadUserDetail again, so they need no state
        // beyond what the earlier steps set up.
        bindListeners();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        // The ShareManager from getInstance is kept in a field so that onNewIntent and the share
        // dialog work with the same object.
        shareManager = ShareManager.getInstance();
        loadingDialogBuilder = new LoadingDialog.Builder(context);
        // Only the intent flag is checked here. A page opened on one's own id without the flag
        // still shows the buy and talk buttons.
        if(isMyself){
            bottomll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handed to the share manager so that a share result returning to this
        // running page through onNewIntent gets processed.
        super.onNewIntent(intent);
        /* ----------分享方法调用----------- */
        shareManager.handleWeiboResult(intent);
    }

    /**
     * 加载老师详情
     */
    private void loadUserDetail() {
        // The signed-in user's id from app.getUserDetailInfo() picks the endpoint. One's own
        // profile is fetched with userID alone; anyone else's is fetched with userID plus otherID.
        // Both branches parse into UserDetailInfo and display it the same way.
        if (otherUserId.equals(app.getUserDetailInfo().getUserID())) {
            HttpRequest.create("https://api.example/owner/user/getUserDetail").addParam("userID", app.getUserDetailInfo().getUserID()).execute(new ResultCallback() {
                @Override
                public Object doInBackground(String jsonStr) {
                    // The value returned from doInBackground is what onSuccess receives, so it
                    // must stay the UserDetailInfo type that onSuccess casts to.
                    return parseUserDetail(jsonStr);
                }

                private UserDetailInfo parseUserDetail(String jsonStr) {
                    // JsonResultUtils maps the JSON body to UserDetailInfo. showDetail treats a
                    // null result as "no data".
                    return JsonResultUtils.parseResult(jsonStr, UserDetailInfo.class);
                }

                @Override
                public void onSuccess(Object result) {
                    // This cast only holds while doInBackground keeps returning UserDetailInfo or
                    // null.
                    showDetail((UserDetailInfo) result);
                }

                private void showDetail(UserDetailInfo detailInfo) {
                    // A null parse result shows the no-network view, as onNetFailed does. Only
                    // onFailure switches to the request-failed view.
                    if (detailInfo != null) {
                        //有网有数据显示内容
                        statusLayout.showContent();
                        // bindDetail runs only on a non-null result, right after the content state
                        // is shown.
                        bindDetail(detailInfo);
                    } else {
                        //有网没数据
                        statusLayout.showNetworkError();
                    }
                }

                @Override
                public void onNetFailed() {
                    // Network failures and null results share the network-error view, and tapping
                    // it reloads the page through bindListeners.
                    statusLayout.showNetworkError();
                }

                @Override
                public void onFailure() {
                    // Whichever error view appears, bindListeners routes every click on it back to
                    // loadUserDetail.
                    statusLayout.showServerError();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // onStart and onStop bracket the request, showing and dismissing the builder
                    // created in initComponents.
                    loadingDialogBuilder.show();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    loadingDialogBuilder.dismiss();
                }
            });
        } else {
            // For another user's profile, the viewer's own id goes as userID and otherUserId goes
            // as otherID.
            HttpRequest.create("https://api.example/owner/user/getOtherUserDetail").addParam("userID", app.getUserDetailInfo().getUserID()).addParam("otherID", otherUserId).execute(new ResultCallback() {
                @Override
                public Object doInBackground(String jsonStr) {
                    return parseUserDetail(jsonStr);
                }

                private UserDetailInfo parseUserDetail(String jsonStr) {
                    return JsonResultUtils.parseResult(jsonStr, UserDetailInfo.class);
                }

                @Override
                public void onSuccess(Object result) {
                    showDetail((UserDetailInfo) result);
                }

                private void showDetail(UserDetailInfo detailInfo) {
                    // A null parse result shows the no-network view, as onNetFailed does. Only
                    // onFailure shows the request-failed view.
                    if (detailInfo != null) {
                        //有网有数据显示内容
                        statusLayout.showContent();
                        bindDetail(detailInfo);
                    } else {
                        //有网没数据
                        statusLayout.showNetworkError();
                    }
                }

                @Override
                public void onNetFailed() {
                    statusLayout.showNetworkError();
                }

                @Override
                public void onFailure() {
                    statusLayout.showServerError();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Uses the same show and dismiss pairing as the own-profile branch above.
                    loadingDialogBuilder.show();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    loadingDialogBuilder.dismiss();
                }
            });
        }

    }

    /**
     * 绑定数据
     *
     * @param info 数据
     */
    private void bindDetail(final UserDetailInfo info) {
        // 加载图片
        GlideUtils.with(this).load(info.getHeadPicUrl()).transform(new RoundedCornersTransform(AppUtils.dpToPx(this, 4.0F), 1.0F)).placeholder(R.drawable.round_placeholder).into((headIv));
        // 设置昵称
        nameTv.setText(info.getNickName());
        // 设置id
        idTv.setText("ID：" + info.getGoodID());
        // 设置头衔
        if ("3".equals(info.getType())) {
            // Type "3" labels the user as a counselor. Any other value, null included, labels them
            // as a companion.
            jobTitleTv.setText("咨询师");
        } else {
            jobTitleTv.setText("陪伴者");
        }
        // 设置状态
        if("1".equals(info.getOnlineStatus())){
            // Status "1" gets the green online style, "2" the orange in-service style, and any
            // other value the grey resting style. Each branch sets text, background and color
            // together, so a rebind fully replaces the previous look.
            statusTv.setText("在线");
            statusTv.setBackgroundResource(R.drawable.talk_detail_online_status_background);
            statusTv.setTextColor(Color.parseColor("#4FC333"));
        }else if("2".equals(info.getOnlineStatus())){
            statusTv.setText("服务中");
            statusTv.setBackgroundResource(R.drawable.talk_detail_service_status_background);
            statusTv.setTextColor(Color.parseColor("#FF9B39"));
        }else {
            statusTv.setText("休息中");
            statusTv.setBackgroundResource(R.drawable.talk_detail_not_online_status_background);
            statusTv.setTextColor(Color.parseColor("#BDC3C7"));
        }
        // 设置被倾诉次数
        inquiriesTv.setText(info.getInquiries());
        // 设置好评率
        rateTv.setText(info.getFeedbackRate() + "%");
        // 设置贝壳
        String contentStr = StringUtil2.formatRatio(info.getPrilaviaGold()) + "起";
        // Example: if formatRatio yields "50", the string is "50起" with length 3. Both spans then
        // cover index 2 to 3, so only the trailing character turns grey and 10sp, while the amount
        // keeps the TextView's own style.
        SpannableString spanString = new SpannableString(contentStr);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#BDC3C7")), spanString.length() - 1, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The size is converted to pixels because the one-argument AbsoluteSizeSpan constructor
        // takes a pixel size.
        int shellTvTextSize = AppUtils.spToPx(context, 10.0F);
        spanString.setSpan(new AbsoluteSizeSpan(shellTvTextSize), spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        coinTv.setText(spanString);
        // 设置资质认证
        final List<QualificationInfo> qualifications = info.getQualification();
        // A null or empty list hides the whole qualification block. Otherwise the provider reads
        // the captured list by position each time the layout asks.
        if (qualifications != null && qualifications.size() > 0) {
            qualificationCl.setCertificationAdapter(new CertificationLayout.CertificationNameProvider() {
                @Override
                public int getCount() {
                    return qualifications.size();
                }

                @Override
                public String getName(int pos) {
                    return qualifications.get(pos).getName();
                }
            });
        } else {
            // bindDetail only ever hides this block and never sets it visible again.
            qualificationLl.setVisibility(View.GONE);
        }
        // 设置标签
        labelsFl.setLabelAdapter(new FlowItemProvider() {
            @Override
            public int getItemCount() {
                // Size and text are read from info.getSkilledField() on every call rather than
                // copied. Unlike qualifications, no branch hides this section when the list is
                // empty.
                return info.getSkilledField().size();
            }

            @Override
            public String getItemText(int pos) {
                return info.getSkilledField().get(pos).getTag();
            }
        });
        // 设置个人简介
        String introductionStr = info.getIntroduction();
        // Each of the three text sections is hidden when StringUtil2.isEmpty holds and filled
        // otherwise. Since nothing here sets them visible again, a section hidden by one response
        // stays hidden if a later reload on this page returns text.
        if (StringUtil2.isEmpty(introductionStr)) {
            introductionLl.setVisibility(View.GONE);
        } else {
            introductionTv.setText(introductionStr);
        }
        // 设置教育背景
        String educationStr = info.getEducation();
        if (StringUtil2.isEmpty(educationStr)) {
            educationLl.setVisibility(View.GONE);
        } else {
            educationTv.setText(educationStr);
        }
        // 设置个人成就
        String awardStr = info.getAward();
        if (StringUtil2.isEmpty(awardStr)) {
            awardLl.setVisibility(View.GONE);
        } else {
            awardTv.setText(awardStr);
        }
        // 设置评分
        final String evaluation = info.getEvaluation();
        // The rating text is shown as received and then parsed for the star image. A null value
        // makes Float.parseFloat throw NullPointerException, and non-numeric text makes it throw
        // NumberFormatException.
        evaluationTv.setText(evaluation);
        // 设置评分星级
        switch (Math.round(Float.parseFloat(evaluation))) {
            case 0:
                evaluationStarIv.setImageResource(R.drawable.evaluation_star0);
                break;
            case 1:
                evaluationStarIv.setImageResource(R.drawable.evaluation_star1);
                break;
            case 2:
                evaluationStarIv.setImageResource(R.drawable.evaluation_star2);
                break;
            case 3:
                evaluationStarIv.setImageResource(R.drawable.evaluation_star3);
                break;
            case 4:
                evaluationStarIv.setImageResource(R.drawable.evaluation_star4);
                break;
            case 5:
                evaluationStarIv.setImageResource(R.drawable.evaluation_star5);
                break;
        }
        // 设置好评率
        evaluationRateTv.setText("好评率：" + info.getFeedbackRate() + "%");
        // 设置评价标签
        final List<EvaluationInfo> evaluationList = info.getEvaluationList();
        // Tag backgrounds are picked between these two pinks and tag text between the two greys.
        // The position in each pair comes from the tag's count relative to the highest count.
        final int bgStartColor = Color.parseColor("#FFF4F2");
        final int bgEndColor = Color.parseColor("#FFECE9");
        final int fromColor = Color.parseColor("#91979E");
        final int toColor = Color.parseColor("#48515E");
        // maxCount ends as the largest tag count; with counts "8", "4" and "2" it ends at 8.
        // Integer.valueOf throws NumberFormatException if any count is not an integer string.
        int maxCount = 0;
        for (int index = 0; evaluationList != null && index < evaluationList.size(); index++) {
            maxCount = Math.max(maxCount, Integer.valueOf(evaluationList.get(index).getCount()));
        }
        // A final copy is needed because the anonymous provider below captures it.
        final int maxCountFinal = maxCount;
        if (evaluationList != null && evaluationList.size() > 0) {
            evaluationLabelsFl.setLabelAdapter(new IconProvider() {
                @Override
                public int getTotalCount() {
                    return evaluationList.size();
                }

                @Override
                public String getName(int pos) {
                    EvaluationInfo evaluationInfo = evaluationList.get(pos);
                    // Each label reads as the tag name, a space and the raw count string; a tag
                    // with count "4" shows its name followed by " 4".
                    return evaluationInfo.getTagName() + " " + evaluationInfo.getCount();
                }

                @Override
                public float getWeight(int pos) {
                    // Every label gets the same weight of 12, whatever the position.
                    return 12f;
                }

                @Override
                public int getBadgeCount(int pos) {
                    // Returns a color int, not a count. With a maximum of 8, a tag with count 4
                    // gets fraction 0.5 and a tag with count 8 gets 1.0; that fraction is passed
                    // to AppUtils.blendColor between fromColor and toColor.
                    float fraction = (float) Integer.valueOf(evaluationList.get(pos).getCount()) / maxCountFinal;
                    return AppUtils.blendColor(fromColor, toColor, fraction);
                }

                @Override
                public Drawable getIcon(int pos) {
                    // Uses the same fraction as getBadgeCount, so a tag's text and background sit
                    // at the same point between their color pairs.
                    float fraction = (float) Integer.valueOf(evaluationList.get(pos).getCount()) / maxCountFinal;
                    int blendColor = AppUtils.blendColor(bgStartColor, bgEndColor, fraction);
                    // 每个标签单独着色，不共享背景状态
                    GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.talk_detail_evaluation_flowlayout_label_background).mutate();
                    background.setColor(blendColor);
                    return background;
                }
            });
        } else {
            // With no evaluation tags, the placeholder block is shown in place of the tag layout.
            evaluationNoLl.setVisibility(View.VISIBLE);
            evaluationLabelsFl.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backIv.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        talkBtn.setOnClickListener(this);

        // All three clicks on the status views reload the profile, and the request callbacks then
        // choose which state to show next.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadUserDetail();
            }

            @Override
            public void onFailClick() {
                loadUserDetail();
            }

            @Override
            public void onExpandClick() {
                loadUserDetail();
            }
        });
    }

    /**
     * 找View并获取实例
     */
    private void findViews() {
        // Each cast must match the view type declared in activity_talk_detail; a mismatch throws
        // ClassCastException when the page starts.
        backIv = (ImageView) findViewById(R.id.talk_detail_back_iv);
        shareIv = (ImageView) findViewById(R.id.talk_detail_share_iv);
        statusLayout = (StatusLayout) findViewById(R.id.talk_detail_sl);
        headIv = (ImageView) findViewById(R.id.talk_detail_head_iv);
        nameTv = (TextView) findViewById(R.id.talk_detail_name_tv);
        jobTitleTv = (TextView) findViewById(R.id.talk_detail_jobtitle_tv);
        idTv = (TextView) findViewById(R.id.talk_detail_id_tv);
        statusTv = (TextView) findViewById(R.id.talk_detail_status_tv);
        inquiriesTv = (TextView) findViewById(R.id.talk_detail_inquiries_tv);
        rateTv = (TextView) findViewById(R.id.talk_detail_rate_tv);
        coinTv = (TextView) findViewById(R.id.talk_detail_coin_tv);
        labelsFl = (FlowFixedLayout) findViewById(R.id.talk_detail_labels_fl);
        evaluationTv = (TextView) findViewById(R.id.talk_detail_evaluation_tv);
        evaluationStarIv = (ImageView) findViewById(R.id.talk_detail_evaluation_star_iv);
        evaluationLabelsFl = (FlowLayout) findViewById(R.id.talk_detail_evaluation_labels_fl);
        evaluationNoLl = (LinearLayout) findViewById(R.id.talk_detail_evaluation_no_ll);
        evaluationRateTv = (TextView) findViewById(R.id.talk_detail_evaluation_rate_tv);
        introductionLl = (LinearLayout) findViewById(R.id.talk_detail_introduction_ll);
        introductionTv = (TextView) findViewById(R.id.talk_detail_introduction_tv);
        educationLl = (LinearLayout) findViewById(R.id.talk_detail_education_ll);
        educationTv = (TextView) findViewById(R.id.talk_detail_education_tv);
        awardLl = (LinearLayout) findViewById(R.id.talk_detail_award_ll);
        awardTv = (TextView) findViewById(R.id.talk_detail_award_tv);
        qualificationLl = (LinearLayout) findViewById(R.id.talk_detail_qualification_ll);
        qualificationCl = (CertificationLayout) findViewById(R.id.talk_detail_qualification_cl);
        talkBtn = (Button) findViewById(R.id.talk_detail_talk_btn);
        buyBtn = (Button) findViewById(R.id.talk_detail_buy_btn);
        bottomll = (LinearLayout)findViewById(R.id.talk_detail_bottom_ll);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.talk_detail_back_iv:
                finish();
                break;

            case R.id.talk_detail_share_iv:
                //获取分享信息
                HttpRequest.create("https://api.example/outer/conf/shareTeach").addParam("otherID", otherUserId).execute(new ResultCallback() {
                    @Override
                    public Object doInBackground(String jsonStr) {
                        return parseTeacherShare(jsonStr);
                    }

                    private TeacherShareInfo parseTeacherShare(String jsonStr) {
                        return JsonResultUtils.parseResult(jsonStr, TeacherShareInfo.class);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        showShare((TeacherShareInfo) result);
                    }

                    private void showShare(TeacherShareInfo teacher) {
                        if (teacher != null) {
                            //初始化分享参数
                            final ShareInfo shareInfo = new ShareInfo();
                            // Fields are copied as written: description takes getImg, appName
                            // takes getTitle, shareTitle takes getIntroduction and siteUrl takes
                            // getUrl.
                            shareInfo.description = teacher.getImg();
                            shareInfo.appName = teacher.getTitle();
                            shareInfo.shareTitle = teacher.getIntroduction();
                            shareInfo.siteUrl = teacher.getUrl();
                            // The getImg value is loaded as a remote bitmap only when it contains
                            // an http or https scheme. Otherwise the bundled iconRes is decoded
                            // and the dialog opens at once. A null getImg would throw
                            // NullPointerException at this contains call.
                            if (shareInfo.description.contains("http://") || shareInfo.description.contains("https://")) {
                                GlideUtils.with(app).asBitmap().load(shareInfo.description).centerCrop().listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // On a failed load, the bundled icon becomes the logo and
                                        // the dialog opens from here. Returning false lets Glide
                                        // continue its normal failure path, and the SimpleTarget
                                        // below does not override onLoadFailed, so the dialog
                                        // opens only once.
                                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), shareInfo.iconRes);
                                        shareInfo.logoBitmap = bmp;
                                        shareManager.showShareDialog(TalkDetailActivity.this, shareInfo, false, new StatusCallback() {
                                            @Override
                                            public void onShowLoading() {
                                                // Each StatusCallback method shows a fixed toast:
                                                // onShowLoading a success message, onHideLoading a
                                                // failure message and onError a cancel message.
                                                ToastUtil.showToastMessage("分享成功");
                                            }

                                            @Override
                                            public void onHideLoading() {
                                                ToastUtil.showToastMessage("分享失败");
                                            }

                                            @Override
                                            public void onError() {
                                                ToastUtil.showToastMessage("取消分享");
                                            }
                                        });
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false passes the loaded bitmap on to the
                                        // SimpleTarget, which opens the dialog. Returning true
                                        // would consume the bitmap, and no dialog would appear on
                                        // success.
                                        return false;
                                    }
                                }).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The centre-cropped remote bitmap becomes the share logo
                                        // in place of the bundled icon.
                                        shareInfo.logoBitmap = resource;
                                        shareManager.showShareDialog(TalkDetailActivity.this, shareInfo, false, new StatusCallback() {
                                            @Override
                                            public void onShowLoading() {
                                                ToastUtil.showToastMessage("分享成功");
                                            }

                                            @Override
                                            public void onHideLoading() {
                                                ToastUtil.showToastMessage("分享失败");
                                            }

                                            @Override
                                            public void onError() {
                                                ToastUtil.showToastMessage("取消分享");
                                            }
                                        });
                                    }
                                });
                            } else {
                                shareInfo.logoBitmap = BitmapFactory.decodeResource(context.getResources(), shareInfo.iconRes);
                                shareManager.showShareDialog(TalkDetailActivity.this, shareInfo, false, new StatusCallback() {
                                    @Override
                                    public void onShowLoading() {
                                        ToastUtil.showToastMessage("分享成功");
                                    }

                                    @Override
                                    public void onHideLoading() {
                                        ToastUtil.showToastMessage("分享失败");
                                    }

                                    @Override
                                    public void onError() {
                                        ToastUtil.showToastMessage("取消分享");
                                    }
                                });
                            }
                        } else {
                            // A null share result reuses onNetFailed, which in this callback shows
                            // the network-error toast rather than a loading state.
                            onNetFailed();
                        }
                    }

                    @Override
                    public void onNetFailed() {
                        // Share errors surface as toasts instead of switching the StatusLayout, so
                        // the loaded profile stays on screen.
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The profile request's loading dialog is reused while share data loads.
                        loadingDialogBuilder.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingDialogBuilder.dismiss();
                    }
                });
                break;

            case R.id.talk_detail_buy_btn:
                // The analytics event is sent before the phone-binding check, so the tap is
                // recorded even when the chat does not open.
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "老师详情页_立即购买").send();
                // The chat opens only when showBindPhoneDialog returns false, and then with
                // "chat_isshow_groods" set to true.
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    Intent chat_intent = new Intent(context, ChatActivity.class);
                    chat_intent.putExtra("chat_other_user_id", otherUserId);
                    chat_intent.putExtra("chat_isshow_groods", true);
                    // CLEAR_TOP together with SINGLE_TOP makes Android reuse an existing
                    // ChatActivity in the task through onNewIntent and close the activities above
                    // it, instead of stacking a new chat screen.
                    chat_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chat_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(chat_intent);
                }
                break;

            case R.id.talk_detail_talk_btn:
                // The talk button logs its own position and opens the chat without the
                // phone-binding check and without the "chat_isshow_groods" extra.
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "老师详情页_倾诉按钮").send();
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chat_other_user_id", otherUserId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
