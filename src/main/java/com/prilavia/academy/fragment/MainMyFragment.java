/*
 * Builds the user profile tab, which shows nickname, ID, avatar with its review state, VIP state,
 * an order badge, a footer ad and an event icon, and sends taps on to other screens. onCreateView
 * binds the views, registers with EventObservable and requests the user's info. onResume and
 * onHiddenChanged re-read the shared user detail held by app, and update() pushes new order
 * counts. Changing the avatar goes through a popup: album or camera asks permissions,
 * onActivityResult sends codes 4 and 3 into a crop with code 6, and a finished crop uploads
 * cropPath. A default avatar instead posts the chosen ID.
 */
package com.prilavia.academy.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.activity.ApplyToServantActivity;
import com.prilavia.academy.activity.ApplyToServantProcessActivity;
import com.prilavia.academy.activity.BigImageBrowserActivity;
import com.prilavia.academy.activity.ChargeActivity;
import com.prilavia.academy.activity.ExchangeActivity;
import com.prilavia.academy.activity.MyCoursesActivity;
import com.prilavia.academy.activity.MyEditNickNameActivity;
import com.prilavia.academy.activity.MyOrderActivity;
import com.prilavia.academy.activity.MyServiceActivity;
import com.prilavia.academy.activity.MySettingActivity;
import com.prilavia.academy.activity.MyWalletActivity;
import com.prilavia.academy.activity.TalkVipActivity;
import com.prilavia.academy.adapter.DefaultAvatarAdapter;
import com.prilavia.academy.net.FileParam;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.DefaultHeadPicInfo;
import com.prilavia.academy.bean.HeadPicInfo;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.bean.SharePicInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.model.EventObservable;
import com.prilavia.academy.net.callback.ProgressCallback;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.permission.PermissionAllow;
import com.prilavia.academy.permission.PermissionDeny;
import com.prilavia.academy.share.ShareInfo;
import com.prilavia.academy.share.ShareManager;
import com.prilavia.academy.share.StatusCallback;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.CropImageUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.PermissionUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.util.image.CompressConfig;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.MyFragmentScrollView;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.hmy.popwindow.PopWindow;
import com.bratador.analysis.AopInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户模块-用户信息页
 */

public class MainMyFragment extends BaseFragment implements View.OnClickListener, DefaultAvatarAdapter.OnAvatarClickListener, Observer {
    public static final String TAG = MainMyFragment.class.getSimpleName();
    private ImageView editNameIcon;//编辑用户名图标
    private RelativeLayout settingLayout;//设置页入口
    private RelativeLayout chargeLayout;//充值入口
    private RelativeLayout orderLayout;//我的订单入口
    private TextView idText;//好id
    private TextView nicknameText;//用户昵称
    private ImageView photoImage;//用户头像
    /**
     * Popup offering view-big, album, camera, default and cancel. The builder and its view are
     * built once in showPhotoSelectDialog and then reused, while photoDialog holds the window from
     * the latest show(), which the click handlers dismiss.
     */
    private PopWindow photoDialog;
    private PopWindow.Builder photoDialogBuilder;
    private View photoDialogView;
    /**
     * Holds the window from the latest avatarDialogBuilder.show(). Both the cancel button and a
     * successful default-avatar update dismiss it.
     */
    private PopWindow avatarDialog;
    private PopWindow.Builder avatarDialogBuilder;
    /**
     * Stays null until requestDefaultAvatars gets a non-null list. Once it is set,
     * showAvatarDialog builds from it without fetching again, and onAvatarClick indexes into it.
     */
    private ArrayList<DefaultHeadPicInfo> defaultAvatars;
    /**
     * Shared by the share-ad, upload and default-avatar requests, each of which shows it in
     * onStart and dismisses it when it finishes.
     */
    LoadingDialog.Builder loadingDialog;
    private RelativeLayout courseLayout;//我的课程
    private RelativeLayout serviceLayout;//我的服务
    private RelativeLayout applyLayout;//申请为服务者
    private RelativeLayout kefuLayout;//客服
    /**
     * For the camera path, this holds the empty capture file made before launching, and then the
     * compressed copy once code 3 returns. For the album path, it holds the path resolved from the
     * picked Uri.
     */
    private String imagePath;//加载的原图片路径
    /**
     * Destination of the crop: the camera directory, a separator, the current millis and an
     * extension. uploadHeadPic reads it after code 6 returns OK, so it must be set before the crop
     * is started.
     */
    private String cropPath;//裁剪后的图片路径
    private RelativeLayout notJoinLayout;//未成为会员时布局
    private RelativeLayout alreadyJoinLayout;//已经成为会员布局
    private Button joinButton;//立即加入布局
    private LinearLayout walletLayout;//我的钱包入口
    private ImageView vipIcon;//会员Icon
    private ImageView ceremonyIcon;//活动图标
    /**
     * Captured once in onCreateView from app. The settings screen and the ID text read this object
     * rather than a fresh app.getUserDetailInfo().
     */
    private UserDetailInfo userDetail;//用户信息
    private TextView orderCountText;//订单数量
    private TextView headerReviewText;//审核中的提示
    private RelativeLayout advertisementLayout;//分享广告控件
    private ImageView advertisementImage;//分享图片
    private RelativeLayout couponLayout;//兑换专区
    /**
     * Both URLs are written during parsing in requestMyInfo and read in handleMyInfo. Each is null
     * when its key is missing from the response.
     */
    private String footAdUrl;
    private String activeUrl;
    private LinearLayout nicknameLayout;//昵称的layout

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        View view = View.inflate(getActivity(), R.layout.fragment_main_my, null);
        initViews(view);
        // Set here, before any share tap can reach openShareAd, which uses it to draw the
        // invitation code and open the share dialog.
        infoManager = ShareManager.getInstance();
        loadingDialog = new LoadingDialog.Builder(activity);
        userDetail = app.getUserDetailInfo();
        setClickListeners();
        // Registered here and removed in onDestroy. Until then, update() receives order-count
        // changes.
        EventObservable.getInstance().addObserver(this);
        requestMyInfo();

        // Runs after the views and listeners are set, so the dialog opens over a fully bound page.
        showFirstAlertDialog();
        return view;
    }

    /**
     * 首次进入显示弹窗
     */
    private void showFirstAlertDialog() {
        // The flag is stored per user ID and defaults to true, so each new user sees this at most
        // once.
        boolean isFirst = UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID()).getBoolean("isMyFragmentAlertDialog", true);
        if(!isFirst) return;
        // The flag is cleared and committed before deciding which dialog to show. If the
        // bind-phone dialog wins below, this notice is still never shown again for this user.
        UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID()).edit().putBoolean("isMyFragmentAlertDialog", false).commit();
        // When showBindPhoneDialog returns true, that dialog replaces the avatar/nickname notice.
        if(AppUtils.showBindPhoneDialog(context, true)) return;
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        builder.setContent("系统已为您分配好默认头像和昵称，" +
                "您可以匿名放心倾诉（头像和昵称如不喜欢，可自行更改）");
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click is reported to AopInterceptor first. The dialog is then closed only
                // when getStartMarkStatus() returns false.
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setClickListeners() {
        // Every entry routes to onClick, which reports the tap before dispatching on the view ID.
        editNameIcon.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        alreadyJoinLayout.setOnClickListener(this);
        advertisementImage.setOnClickListener(this);
        notJoinLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
    }

    private void initViews(View view) {
        editNameIcon = (ImageView) view.findViewById(R.id.iv_my_edit_name);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_my_setting);
        walletLayout = (LinearLayout) view.findViewById(R.id.ll_my_wallet);
        chargeLayout = (RelativeLayout) view.findViewById(R.id.ll_my_charge);
        orderLayout = (RelativeLayout) view.findViewById(R.id.ll_my_order);
        courseLayout = (RelativeLayout) view.findViewById(R.id.rl_my_course);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.rl_my_service);
        applyLayout = (RelativeLayout) view.findViewById(R.id.rl_my_apply);
        kefuLayout = (RelativeLayout) view.findViewById(R.id.rl_my_kefu);
        idText = (TextView) view.findViewById(R.id.tv_my_id);
        nicknameText = (TextView) view.findViewById(R.id.tv_my_nickname);
        photoImage = (ImageView) view.findViewById(R.id.iv_my_photo);
        joinButton = (Button) view.findViewById(R.id.main_my_immediately_join);
        notJoinLayout = (RelativeLayout) view.findViewById(R.id.main_my_not_join_rl);
        alreadyJoinLayout = (RelativeLayout) view.findViewById(R.id.main_my_already_join_rl);
        vipIcon = (ImageView) view.findViewById(R.id.my_vip_icon_iv);
        ceremonyIcon = (ImageView) view.findViewById(R.id.iv_my_ceremony);
        orderCountText = (TextView) view.findViewById(R.id.main_my_ordercount_tv);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rl_my_coupon);
        advertisementLayout = (RelativeLayout) view.findViewById(R.id.main_my_advertisement_rl);
        advertisementImage = (ImageView) view.findViewById(R.id.main_my_advertisement_iv);
        headerReviewText = (TextView) view.findViewById(R.id.tv_my_header_review);
        nicknameLayout = (LinearLayout) view.findViewById(R.id.ll_my_nickname);

        // The scroll view gets a visible-top offset and the title bar to track. The status-bar
        // spacer's height is set to the status bar height.
        MyFragmentScrollView mfsv = (MyFragmentScrollView) view.findViewById(R.id.main_my_mfsv);
        LinearLayout mainMyTitleParentLl = (LinearLayout) view.findViewById(R.id.main_my_title_parent_ll);
        View mainMyTitleView = view.findViewById(R.id.main_my_title_view);
        mainMyTitleView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(context);
        // Default offset is 12dp plus the status bar. For example, at 3x density with a 72px
        // status bar, that is 36 + 72 = 108px.
        mfsv.setVisibleTop(AppUtils.dpToPx(context, 12) + StatusBarUtil.getStatusBarHeight(context));
        mfsv.setVisibleTopView(mainMyTitleParentLl);
        // On Lollipop and above, local_os_type 1 or 3, or API 23+, shows the spacer, which already
        // takes the status bar height, and drops the offset to 12dp alone (36px in the example).
        // Below Lollipop, or for other types below API 23, the spacer keeps its layout visibility
        // and the offset keeps the status bar term.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int os_type = UserConfigStore.getPhonePrefs(context).getInt("local_os_type", 0);
            if (os_type == 1){
                mainMyTitleView.setVisibility(View.VISIBLE);
                mfsv.setVisibleTop(AppUtils.dpToPx(context, 12));
            }else if(os_type == 3){
                mainMyTitleView.setVisibility(View.VISIBLE);
                mfsv.setVisibleTop(AppUtils.dpToPx(context, 12));
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mainMyTitleView.setVisibility(View.VISIBLE);
                mfsv.setVisibleTop(AppUtils.dpToPx(context, 12));
            }
        }
    }

    /**
     * 设置订单数量
     *
     * @param count 订单数量
     */
    public void setOrderCount(int count) {
        // Made visible first so that a GONE left by an earlier zero count does not stick. For
        // example, 150 and 99 both show "99+", 0 hides the badge, and 7 shows "7".
        orderCountText.setVisibility(View.VISIBLE);
        if (count >= 99) {
            orderCountText.setText("99+");
        } else if (count == 0) {
            orderCountText.setVisibility(View.GONE);
        } else {
            orderCountText.setText(count + "");
        }
    }

    private void requestMyInfo() {
        // onSuccess casts its argument to the Integer built by doInBackground from the raw body.
        // All view updates therefore happen in handleMyInfo.
        HttpRequest.create("http://api.app.example/owner/user/getMyInfo")
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleMyInfo((Integer) o);
                    }

                    @Override
                    public Object doInBackground(String content) {
                        return parseOrderCount(content);
                    }

                    // Besides the count, this fills footAdUrl, activeUrl and the server status on
                    // the shared user detail as side effects. When the response cannot be parsed,
                    // none of these are touched and the count is 0.
                    public Integer parseOrderCount(String content) {
                        String orderNum = null;
                        JSONObject json = JsonResultUtils.parseResult(content, JSONObject.class);
                        if (json != null) {
                            if (json.containsKey("orderNum")) {
                                orderNum = json.getString("orderNum");
                            }
                            footAdUrl = json.containsKey("footAd")?json.getString("footAd"):null;
                            activeUrl = json.containsKey("activeUrl")?json.getString("activeUrl"):null;
                            // When serverStatus is absent, "-1" is stored, which handleItemClick
                            // maps to an empty label and treats like a user who has not applied.
                            String myServerStatus = "-1";//没有服务者状态
                            if (json.containsKey("serverStatus")) {
                                myServerStatus = json.getString("serverStatus");
                            }
                            app.getUserDetailInfo().setServerStatus(myServerStatus);

                            // Only an all-digit string is converted. For example, "12" gives 12,
                            // while "", "12a" and "-3" all give 0. A digit string past the int
                            // range makes Integer.valueOf throw.
                            if (TextUtils.isEmpty(orderNum)) return 0;

                            if (orderNum.matches("[1234567890]+"))
                                return Integer.valueOf(orderNum);
                        }
                        return 0;
                    }

                    public void handleMyInfo(Integer integer) {
                        setOrderCount(integer);
                        if (!TextUtils.isEmpty(footAdUrl)) {
                            advertisementLayout.setVisibility(View.VISIBLE);
                            // The ad spans the screen width minus 32dp, and its height is a third
                            // of that. For example, on a 1080px screen at 3x density: 1080 - 96 =
                            // 984 wide and 328 high.
                            int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 32))/3;
                            advertisementImage.getLayoutParams().height = width;
                            advertisementImage.getLayoutParams().width = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 32);
                            GlideUtils.with(context).load(footAdUrl)
                                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4), 3.0F))
                                    .placeholder(R.drawable.round_placeholder)
                                    .error(R.drawable.round_placeholder)
                                    .into(advertisementImage);
                        }
                        // The event icon is shown only when an activity URL came back. Otherwise
                        // it keeps its layout visibility.
                        if(!TextUtils.isEmpty(activeUrl)) {
                            ceremonyIcon.setVisibility(View.VISIBLE);
                            GlideUtils.with(context).load(activeUrl)
                                    .into(ceremonyIcon);
                        }
                    }

                    // Both failure paths leave the badge, the ad and the icon as they are.
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onNetFailed() {

                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again through hide/show does not call onResume, so the user info is
        // re-read here too.
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // The review hint is shown first, and the status switch below may hide it. With an empty
        // or unrecognised head status, it stays visible with its layout text.
        headerReviewText.setVisibility(View.VISIBLE);
        nicknameText.setText(app.getUserDetailInfo().getNickName());
        // This listener runs once and then removes itself, but a new one is added on every
        // refresh. If less than 48dp is left beside the nickname, the text is capped. For example,
        // with a 600px row, a 580px name and 144px for 48dp, the gap is 20 and the max width
        // becomes 456.
        nicknameLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                nicknameLayout.removeOnLayoutChangeListener(this);
                if(nicknameLayout.getWidth() - nicknameText.getWidth() < AppUtils.dpToPx(context, 48)){
                    nicknameText.setMaxWidth(nicknameLayout.getWidth() - AppUtils.dpToPx(context, 48));
                    nicknameLayout.requestLayout();
                }
            }
        });
        // This reads userDetail, captured in onCreateView, while the other fields here are read
        // from app.getUserDetailInfo() on each refresh.
        idText.setText("ID:" + userDetail.getGoodID());
        // The avatar comes from app's current user detail, so an upload or default choice made
        // earlier shows here after a resume.
        GlideUtils.with(context).load(app.getUserDetailInfo().getHeadPicUrl())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4), 1.0F))
                .placeholder(R.drawable.round_placeholder)
                .into(photoImage);
        updateVipState(app.getUserDetailInfo().getVipJHC());

        if (!TextUtils.isEmpty(app.getUserDetailInfo().getHeadStatus())) {
            String status = app.getUserDetailInfo().getHeadStatus();
            // The code is first mapped to a label and then the label to a UI action. "0" sets the
            // reviewing text, "1" and "2" hide the hint, and any other code becomes "未知状态", which
            // matches no second case.
            switch (status){
                case "0":
                    status = "正在审核";
                    break;
                case "1":
                    status = "审核通过";
                    break;
                case "2":
                    status = "审核失败";
                    break;
                default:
                    status = "未知状态";
                    break;
            }
            switch (status){
                case "正在审核":
                    headerReviewText.setText("审核中...");
                    break;
                case "审核通过":
                    headerReviewText.setVisibility(View.GONE);
                    break;
                case "审核失败":
                    headerReviewText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 根据是否是VIP 来更改UI
     *
     * @param vipState VIP的状态 0-不是VIP， 1-是VIP
     */
    public void updateVipState(String vipState) {
        // Only "0" and "1" change anything. Any other value leaves the VIP icon and both layouts
        // as they were.
        switch (vipState){
            case "0":
                GlideUtils.with(this).load(Integer.valueOf(R.drawable.vip_icon_white)).into(vipIcon);
                alreadyJoinLayout.setVisibility(View.GONE);
                notJoinLayout.setVisibility(View.VISIBLE);
                break;
            case "1":
                GlideUtils.with(this).load(Integer.valueOf(R.drawable.my_vip_icon)).into(vipIcon);
                alreadyJoinLayout.setVisibility(View.VISIBLE);
                notJoinLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported first. Only the IDs listed in reportClickEvent actually send an
        // event.
        reportClickEvent(v);
        switch (v.getId()) {
            case R.id.ll_my_charge:
                startActivity(new Intent(activity, ChargeActivity.class).putExtra("CHANNEL", 1000));
                break;
            case R.id.iv_my_photo:
                //审核中的状态不显示头像选择弹窗
                if (!app.getUserDetailInfo().getHeadStatus().equals("0")) {
                    showPhotoSelectDialog();
                }
                break;
            // These entries go through handleItemClick, which may stop at the bind-phone dialog
            // before opening anything.
            case R.id.iv_my_edit_name:
            case R.id.ll_my_wallet:
            case R.id.ll_my_order:
            case R.id.rl_my_course:
            case R.id.rl_my_service:
            case R.id.rl_my_apply:
                handleItemClick(v);
                break;
            case R.id.rl_my_setting:
                // Passes the userDetail captured at creation time, not a fresh copy from app.
                startActivity(new Intent(activity, MySettingActivity.class).putExtra("userinfo", userDetail));
                break;
            case R.id.rl_my_kefu:
                // ACTION_DIAL opens the dialer with the number prefilled rather than placing the
                // call. The new-task flag starts it in its own task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            // The join button, the non-member banner and the member banner below all open the same
            // VIP screen.
            case R.id.main_my_not_join_rl:
            case R.id.main_my_immediately_join://非会员立即加入
                Intent notJoinIntent = new Intent(getContext(), TalkVipActivity.class);
                startActivity(notJoinIntent);
                break;
            case R.id.main_my_already_join_rl://会员
                Intent alreadyIntent = new Intent(getContext(), TalkVipActivity.class);
                startActivity(alreadyIntent);
                break;
            case R.id.main_my_advertisement_iv: //打开分享
                openShareAd();
                break;
            case R.id.rl_my_coupon:
                startActivity(new Intent(activity, ExchangeActivity.class));
                break;
            default:
                break;
        }
    }

    private void reportClickEvent(View v) {
        // Each event is "q_click" with m_q_click set to "1" and a position label. Taps on IDs not
        // listed here send nothing.
        switch (v.getId()) {
            case R.id.ll_my_wallet://我的钱包
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","钱包")
                        .send();
                break;
            case R.id.ll_my_charge://充值
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","充值")
                        .send();
                break;
            case R.id.ll_my_order://订单
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","订单")
                        .send();
                break;
            case R.id.main_my_immediately_join:
            case R.id.main_my_not_join_rl://非会员立即加入
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","VIP会员入口")
                        .send();
                break;
            case R.id.rl_my_apply:
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","申请成为服务者")
                        .send();
                break;
            case R.id.main_server_growth_plan_rl://成长计划
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","成长计划入口")
                        .send();
                break;
            case R.id.main_my_advertisement_iv:
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","分享")
                        .send();
                break;
        }
    }

    public void handleItemClick(View view){
        // When the bind-phone dialog is shown (returns true), none of the screens below open.
        if(AppUtils.showBindPhoneDialog(context, false)) return;
        switch (view.getId()) {
            case R.id.iv_my_edit_name:
                // Request code 5 returns to onActivityResult, which re-reads the nickname from app
                // rather than from the result Intent.
                startActivityForResult(new Intent(activity, MyEditNickNameActivity.class).putExtra("nickname", nicknameText.getText().toString()), 5);
                break;
            case R.id.ll_my_wallet:
                startActivity(new Intent(activity, MyWalletActivity.class));
                break;
            case R.id.ll_my_order:
                // On an OK result with code 200, onActivityResult resets the badge to 0.
                startActivityForResult(new Intent(activity, MyOrderActivity.class), 200);
                break;
            case R.id.rl_my_course:
                startActivity(new Intent(activity, MyCoursesActivity.class));
                break;
            case R.id.rl_my_service:
                startActivity(new Intent(activity, MyServiceActivity.class));
                break;
            case R.id.rl_my_apply: //申请
                String serverStatus = app.getUserDetailInfo().getServerStatus();
                // The status is mapped to a label and then to a screen. "-1" (empty label) and "2"
                // open the application form, "0" opens the progress screen, and any other value
                // becomes "未知", which opens nothing.
                switch (serverStatus){
                    case "-1":
                        serverStatus = "";
                        break;
                    case "0":
                        serverStatus = "申请进行中";
                        break;
                    case "2":
                        serverStatus = "申请成功";
                        break;
                    default:
                        serverStatus = "未知";
                }
                switch (serverStatus){
                    case "申请成功":
                    case "":
                        startActivity(new Intent(activity, ApplyToServantActivity.class));
                        break;
                    case "申请进行中":
                        startActivity(new Intent(activity, ApplyToServantProcessActivity.class));
                        break;
                }
                break;
        }
    }

    /**
     * Singleton assigned in onCreateView and used only by the share flow.
     */
    ShareManager infoManager;

    /**
     * 打开分享
     */
    private void openShareAd() {
        // The flow runs onStart, which shows the loader, then parses the body into SharePicInfo in
        // doInBackground, then showSharePic. The loader is dismissed on each failure path and when
        // the image load finishes.
        HttpRequest.create("http://api.app.example/outer/conf/shareAd")
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        showSharePic((SharePicInfo) result);
                    }

                    @Override
                    public Object doInBackground(String content) {
                        return parseResponse(content);
                    }

                    @Override
                    public void onNetFailed() {
                        // onNetFailed is also called directly when the share info is null or the
                        // image fails to load, so it closes the loading dialog shown in onStart.
                        loadingDialog.dismiss();
                        ToastUtil.showToastMessage("获取分享图片失败");
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }
                    public SharePicInfo parseResponse(String content) {
                        return JsonResultUtils.parseResult(content, SharePicInfo.class);
                    }

                    public void showSharePic(final SharePicInfo info) {
                        // A body that does not parse yields null, which is reported through
                        // onNetFailed so the loader closes and a toast appears.
                        if(info == null){
                            onNetFailed();
                            return;
                        }
                        // The share image is loaded as a center-cropped Bitmap so the invitation
                        // code can be drawn onto it.
                        GlideUtils.with(context).asBitmap()
                                .load(info.getUrl())
                                .centerCrop()
                                .listener(new RequestListener<Bitmap>() {
                                    // Returning false lets Glide continue its normal handling. The
                                    // loader is closed here, and onNetFailed closes it again and
                                    // shows the failure toast.
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        loadingDialog.dismiss();
                                        onNetFailed();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false still delivers the bitmap to the
                                        // SimpleTarget below, where the share dialog is built.
                                        loadingDialog.dismiss();
                                        return false;
                                    }
                                })
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        ShareInfo shareInfo = new ShareInfo();
                                        // With an empty invitation code, nothing more happens: no
                                        // logo is drawn and no dialog opens, and the loader was
                                        // already closed by the listener.
                                        if(StringUtil2.isEmpty(info.getInvitCode()))
                                            return;
                                        shareInfo.logoBitmap = infoManager.drawInvitationCode(activity, info.getInvitCode(), resource);
                                        // The share dialog opens only while the host activity is
                                        // not finishing.
                                        if(!getActivity().isFinishing())
                                            infoManager.showShareDialog(activity, shareInfo, true, new StatusCallback() {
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
                    }
                });
    }

    /**
     * 显示选择图片对话框
     */
    public void showPhotoSelectDialog() {
        // Built only on the first call. The handlers refer to the photoDialog field, which show()
        // at the end assigns before any click can arrive.
        if (photoDialogBuilder == null) {
            photoDialogBuilder = new PopWindow.Builder(getActivity());
            photoDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_photo, null);
            TextView watchBigPicture = ((TextView) photoDialogView.findViewById(R.id.tv_watch_big));
            TextView selectAlbum = ((TextView) photoDialogView.findViewById(R.id.tv_select_album));
            TextView selectTake = ((TextView) photoDialogView.findViewById(R.id.tv_select_take));
            TextView selectDefault = ((TextView) photoDialogView.findViewById(R.id.tv_select_default));
            TextView selectCancel = ((TextView) photoDialogView.findViewById(R.id.tv_select_cancel));
            watchBigPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<BigImageInfo> list = new ArrayList<>();
                    BigImageInfo bigImageInfo = new BigImageInfo();
                    bigImageInfo.setUrl(app.getUserDetailInfo().getHeadPicUrl());
                    list.add(bigImageInfo);
                    getActivity().startActivity(new Intent(getActivity(), BigImageBrowserActivity.class).putParcelableArrayListExtra("BigImageInfos", list));
                    photoDialog.dismiss();
                }
            });
            // Request code 2 asks only for storage. Whether it is granted or denied, the result
            // comes back through onRequestPermissionsResult to the methods annotated with code 2.
            selectAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 请求码 2：相册
                    PermissionUtils.request(MainMyFragment.this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
            // Request code 1 asks for storage and camera together, and is answered by the methods
            // annotated with code 1.
            selectTake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 请求码 1：拍照
                    PermissionUtils.request(MainMyFragment.this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                }
            });
            selectDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                    showAvatarDialog();
                }
            });
            selectCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
            photoDialogBuilder.setView(photoDialogView);
            photoDialogBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
        }
        // This is re-checked on every show because the builder is cached. uploadHeadPic sets the
        // ID to "0", and updateDefaultAvatar sets it to the chosen avatar's ID. So after an upload
        // the view-big option appears, and after choosing a default it is hidden unless that
        // default's ID is "0".
        if ("0".equals(app.getUserDetailInfo().getHeadPicID())) {
            photoDialogView.findViewById(R.id.tv_watch_big).setVisibility(View.VISIBLE);
        } else {
            photoDialogView.findViewById(R.id.tv_watch_big).setVisibility(View.GONE);
        }
        photoDialog = photoDialogBuilder.show();
    }

    private void showAvatarDialog() {
        // The first call only fetches. requestDefaultAvatars calls back into this method once the
        // list is non-null. If the fetch fails or yields null, nothing opens and the next tap
        // fetches again.
        if (defaultAvatars == null) {
            requestDefaultAvatars();
        } else {
            if (avatarDialogBuilder == null) {
                avatarDialogBuilder = new PopWindow.Builder(getActivity());
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_default_avatar, null);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
                dialogView.findViewById(R.id.tv_default_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatarDialog.dismiss();
                    }
                });
                // With span count 2 and HORIZONTAL orientation, the avatars form two rows that
                // scroll sideways.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                DefaultAvatarAdapter avatarAdapter = new DefaultAvatarAdapter(getActivity(), defaultAvatars);
                // Taps arrive in onAvatarClick with a position into the same defaultAvatars list
                // given to the adapter.
                avatarAdapter.setOnDefaultAvatarClickListener(this);
                recyclerView.setAdapter(avatarAdapter);
                avatarDialogBuilder.setView(dialogView);
                avatarDialogBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
            }
            avatarDialog = avatarDialogBuilder.show();
        }
    }

    /**
     * 请求默认头像
     */
    private void requestDefaultAvatars() {
        HttpRequest.create("http://api.app.example/outer/conf/defaultIcon")
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleDefaultAvatars((List<DefaultHeadPicInfo>) result);
                    }

                    @Override
                    public Object doInBackground(String content) {
                        return parseResponse(content);
                    }

                    // Both failures are silent: defaultAvatars stays as it was and no dialog
                    // opens.
                    @Override
                    public void onNetFailed() {

                    }

                    @Override
                    public void onFailure() {

                    }
                    public List<DefaultHeadPicInfo> parseResponse(String content) {
                        return JsonResultUtils.parseResultList(content, DefaultHeadPicInfo.class);
                    }

                    public void handleDefaultAvatars(List<DefaultHeadPicInfo> defaultAvatars) {
                        // The field is assigned before the null check, so a null result keeps the
                        // cache empty and the next request fetches again.
                        MainMyFragment.this.defaultAvatars = (ArrayList<DefaultHeadPicInfo>) defaultAvatars;
                        if (defaultAvatars == null) return;
                        showAvatarDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled pick, capture or crop leaves imagePath and
        // cropPath as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6://裁剪
                    // The crop status extra defaults to 2 when it is missing, so only an explicit
                    // 1 uploads.
                    if (1 == data.getIntExtra("extra_crop_status", 2))
                        uploadHeadPic();
                    else
                        ToastUtil.showToastMessage("裁剪失败，请重新再试！");
                    break;
                case 4://相册选图
                    imagePath = AppUtils.getImagePath(getActivity(), data.getData());
                    if (imagePath != null) {
                        // The extension is taken from the last dot in the path. For example,
                        // ".../IMG_1.jpeg" gives ".jpeg", and a path with no dot gives a crop file
                        // with no extension.
                        String extension = "";
                        if (imagePath.contains(".")) {
                            extension = imagePath.substring(imagePath.lastIndexOf("."));
                        }
                        cropPath = StoragePaths.getCameraDir(getActivity()) + File.separator + System.currentTimeMillis() + extension;

                        // Request code 6 brings the crop result back to the case above.
                        CropImageUtils.startCropForResult(this, 6, imagePath, cropPath, new CompressConfig());
                    }
                    break;
                case 3://拍照
                    // imagePath still holds the capture file created in onCameraPermissionAllowed
                    // and is replaced by the compressed copy. When compression returns null, no
                    // crop is started.
                    imagePath = AppUtils.compressImageWithDefaults(getActivity(), imagePath);
                    if (imagePath != null) {
                        cropPath = StoragePaths.getCameraDir(getActivity()) + File.separator + System.currentTimeMillis() + ".jpg";

                        CropImageUtils.startCropForResult(this, 6, imagePath, cropPath, new CompressConfig());
                    }
                    break;
                case 5://修改昵称
                    nicknameText.setText(app.getUserDetailInfo().getNickName());
                    break;
                case 200:
                    // Returning from the order screen with OK clears the badge.
                    setOrderCount(0);
                    break;
            }
        }
    }

    public void uploadHeadPic() {
        HttpRequest.create("http://api.app.example/owner/upload/updateHeadPic")
                .upload(new FileParam(new File(cropPath), "headPic"), new ProgressCallback() {
                    @Override
                    public Object doInBackground(String content) {
                        return JsonResultUtils.parseResult(content, HeadPicInfo.class);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // A rejected upload parses to null.
                        if (data == null) {
                            onFailure();
                            return;
                        }
                        // The local crop file is used as the head URL and shown at once. Status
                        // "0" makes refreshUserInfo show the reviewing hint and makes onClick skip
                        // the photo popup until the status changes. ID "0" makes the view-big
                        // option visible.
                        app.getUserDetailInfo().setHeadPicUrl(cropPath);
                        GlideUtils.with(context).load(cropPath)
                                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4), 1.0F))
                                .placeholder(R.drawable.round_placeholder)
                                .into(photoImage);
                        headerReviewText.setVisibility(View.VISIBLE);
                        headerReviewText.setText("审核中...");
                        app.getUserDetailInfo().setHeadStatus("0");
                        app.getUserDetailInfo().setHeadPicID("0");
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showToastMessage("上传失败");
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToastMessage("上传失败");
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize, double percent) {
                    }

                    // The loader spans the whole upload, from onStart to onStop.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils answers the request with the methods annotated by @PermissionAllow and
        // @PermissionDeny below, matched by request code.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 相册权限拒绝
     */
    @PermissionDeny(requestCode = 2)
    public void onAlbumPermissionDenied() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    /**
     * 拍摄的权限允许
     */
    @PermissionAllow(requestCode = 1)
    public void onCameraPermissionAllowed() {
        try {
            // The capture target is named by the current millis with no extension. It is kept in
            // imagePath so that code 3 in onActivityResult can compress and crop it.
            imagePath = StoragePaths.getCameraDir(getActivity()) + File.separator + System.currentTimeMillis();
            // The parent directories and an empty file are created first, so the camera app has an
            // existing file behind the EXTRA_OUTPUT Uri.
            File imgFile = new File(imagePath);
            if (!imgFile.exists()) {
                imgFile.getParentFile().mkdirs();
                imgFile.createNewFile();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(context, imgFile));
            startActivityForResult(intent, 3);
            // The popup closes only after the camera launches. If creating the file throws
            // IOException, a toast is shown and the popup stays open.
            photoDialog.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToastMessage("拍照失败,请重试");
        }
    }

    /**
     * 拍摄权限拒绝
     */
    @PermissionDeny(requestCode = 1)
    public void onCameraPermissionDenied() {
        ToastUtil.showToastMessage("拍摄失败,权限未打开");
    }

    /**
     * 相册权限允许
     */
    @PermissionAllow(requestCode = 2)
    public void onAlbumPermissionAllowed() {
        // Picks from the shared image store. Request code 4 returns the chosen Uri to
        // onActivityResult, which resolves it to a path and starts the crop.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 4);
        photoDialog.dismiss();
    }

    @Override
    public void onAvatarClick(int position) {
        // The position comes from DefaultAvatarAdapter, which was built on this same list, so it
        // indexes the avatar that was shown.
        updateDefaultAvatar(defaultAvatars.get(position));
    }

    private void updateDefaultAvatar(final DefaultHeadPicInfo avatar) {
        // Posts the user ID and the chosen default's ID. The loader spans the request through
        // onStart and onStop.
        HttpRequest.create("http://api.app.example/owner/user/update")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("headPicID", avatar.getHeadPicID())
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleUpdateResult((Result) result);
                    }

                    @Override
                    public Object doInBackground(String content) {
                        return parseResponse(content);
                    }

                    // Both failures are silent. The loader is still closed in onStop and the
                    // avatar dialog stays open.
                    @Override
                    public void onNetFailed() {

                    }

                    @Override
                    public void onFailure() {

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
                    public Result parseResponse(String content) {
                        return JsonResultUtils.parseResult(content, Result.class);
                    }

                    public void handleUpdateResult(Result result) {
                        // A body that does not parse changes nothing. The server's message is
                        // shown whatever its status.
                        if (result == null) return;
                        ToastUtil.showToastMessage(result.msg);
                        // Only status "1" applies the choice locally: URL and ID on the shared
                        // user detail, the new image, the hidden review hint and the closed
                        // dialog. The head status field is not changed here.
                        if ("1".equals(result.resultStatus)) {
                            app.getUserDetailInfo().setHeadPicUrl(avatar.getUrl());
                            app.getUserDetailInfo().setHeadPicID(avatar.getHeadPicID());
                            GlideUtils.with(context).load(avatar.getUrl())
                                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4), 1.0F))
                                    .placeholder(R.drawable.round_placeholder)
                                    .into(photoImage);
                            headerReviewText.setVisibility(View.GONE);
                            avatarDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreateView, so the observable stops calling update() once
        // the fragment is destroyed.
        EventObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only EventObservable notifications are handled. They set the badge from its current
        // order count using the same rules as setOrderCount.
        if (o instanceof EventObservable) {
            setOrderCount(((EventObservable)o).getOrderCount());
        }
    }
}
