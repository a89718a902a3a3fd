/*
 * Builds the profile page a service provider sees on the main screen. It fills the page from the
 * app's cached user record and refreshes it on every resume or re-show. All registered rows share
 * one click handler, which logs some taps, opens some screens directly and sends the rest through
 * a phone-binding check first. The order-count badge is fed by a request made when the view is
 * created, by the result from the order screen and by notifications from a shared observable.
 * Changing the avatar runs permission request, camera or gallery pick, crop and upload, with the
 * file paths kept in fields between those steps.
 */
package com.prilavia.academy.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.prilavia.academy.activity.BigImageBrowserActivity;
import com.prilavia.academy.activity.ChargeActivity;
import com.prilavia.academy.activity.ExchangeActivity;
import com.prilavia.academy.activity.ExtensionPlanActivity;
import com.prilavia.academy.activity.GrowthPlanActivity;
import com.prilavia.academy.activity.MyClientActivity;
import com.prilavia.academy.activity.MyCoursesActivity;
import com.prilavia.academy.activity.MyEditNickNameActivity;
import com.prilavia.academy.activity.MyOrderActivity;
import com.prilavia.academy.activity.MyServiceActivity;
import com.prilavia.academy.activity.MySettingActivity;
import com.prilavia.academy.activity.MyWalletActivity;
import com.prilavia.academy.activity.ServantSettingActivity;
import com.prilavia.academy.activity.ServerMyIncomeActivity;
import com.prilavia.academy.activity.ServerMySaleOrdersActivity;
import com.prilavia.academy.activity.TalkDetailActivity;
import com.prilavia.academy.activity.TalkVipActivity;
import com.prilavia.academy.net.FileParam;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.HeadPicInfo;
import com.prilavia.academy.model.EventObservable;
import com.prilavia.academy.model.TeacherOnlineManager;
import com.prilavia.academy.net.callback.ProgressCallback;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.permission.PermissionAllow;
import com.prilavia.academy.permission.PermissionDeny;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.CropImageUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.PermissionUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.util.image.CompressConfig;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.MyFragmentScrollView;
import com.bumptech.glide.Glide;
import com.hmy.popwindow.PopWindow;
import com.bratador.analysis.AopInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click listener for every row wired in setClickListeners and as an Observer of
 * EventObservable. It is registered as an observer in onCreateView and removed in onDestroy.
 */
public class MainServerMyFragment extends BaseFragment implements View.OnClickListener, Observer {
    public static final String TAG = MainServerMyFragment.class.getSimpleName();
    private RelativeLayout courseLayout;        //我的课程
    private RelativeLayout serviceLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout orderSaleLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout orderLayout;
    private ImageView photoImage;
    private RelativeLayout homePageText;
    private RelativeLayout customerLayout;
    /**
     * Window returned by the latest photoBuilder.show(); every item in the avatar menu dismisses
     * it through this field.
     */
    private PopWindow photoPopWindow;
    private View photoDialogView;
    private PopWindow.Builder photoBuilder;
    /**
     * Shared loading dialog, created in initUserId; both the order-status switch and the avatar
     * upload show and dismiss it.
     */
    private LoadingDialog.Builder progressDialog;
    /**
     * Path of the image being turned into an avatar: first the empty capture file, then the
     * compressed result, or the resolved gallery path; it must survive until the matching activity
     * result arrives.
     */
    private String photoPath;
    /**
     * Destination the cropper writes to; uploadHeadPic sends this file and then stores this local
     * path as the head picture URL, so it must be set before request code 6 succeeds.
     */
    private String croppedPath;
    private RelativeLayout shareLayout;
    private TextView identityText;
    private RelativeLayout extensionPlanLayout;
    private RelativeLayout orderStatusLayout;
    private TextView orderStatusText;
    /**
     * Created on the first showOrderStatusDialog call and reused afterwards together with the view
     * given to it then.
     */
    private PopWindow.Builder orderStatusBuilder;
    private PopWindow orderStatusPopWindow;
    private TextView orderCountView;
    /**
     * Label over the avatar showing review state, driven by head status in refreshUserInfo and set
     * directly after an upload.
     */
    private TextView headReviewView;
    private RelativeLayout kefuLayout;
    /**
     * Written while parsing the info response and read in showOrderCount; a null or empty value
     * leaves the ceremony image hidden.
     */
    private String activeUrl;//活动地址
    private ImageView editNameIcon;//编辑昵称icon
    private ImageView vipIconView;
    private RelativeLayout notJoinLayout;
    private Button immediateJoinButton;
    private RelativeLayout alreadyJoinLayout;
    private TextView nicknameText;
    private LinearLayout nicknameLayout;
    private LinearLayout walletLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout chargeLayout;
    private RelativeLayout listenerSettingLayout;
    private TextView idText;
    private RelativeLayout growthPlanLayout;
    private TextView joinStatusView;
    private ImageView ceremonyImage;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay the
     * order-status switch until after its popup closes.
     */
    private Handler handler = new Handler();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container passed in is not used for layout params.
        View view = View.inflate(getActivity(), R.layout.fragment_main_server_my, null);
        // Order matters: initViews fills the fields that setClickListeners and initUserId
        // dereference, and initUserId creates progressDialog used later by the status switch and
        // the upload.
        initViews(view);
        setClickListeners();
        initUserId();
        // Registered here and removed in onDestroy; update() then pushes order counts raised
        // elsewhere in the app into the badge.
        EventObservable.getInstance().addObserver(this);
        // Fetched once per view creation; the badge and ceremony image are set when the response
        // arrives.
        loadOrderCount();
        showFirstLaunchAlert();
        return view;
    }

    /**
     * 第一次触发绑定手机提示(每个用户一次)
     */
    private void showFirstLaunchAlert() {
        // The flag is stored per user ID and defaults to true, so each account reaches this path
        // once on this device.
        boolean isMyFragmentAlertDialog = UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID())
                .getBoolean("isMyFragmentAlertDialog", true);

        if (isMyFragmentAlertDialog) {
            // The flag is cleared with a synchronous commit before any dialog is shown, so this
            // path never runs again for this user, whichever dialog follows.
            UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID()).edit().putBoolean("isMyFragmentAlertDialog", false).commit();
            // The default-avatar notice appears only when this call returns false; a true result
            // skips it permanently, because the flag is already cleared.
            boolean isBindPhone = AppUtils.showBindPhoneDialog(context, true);

            if (!isBindPhone) {
                DialogBuilder.AlertDialogBuilder alertDialog = new DialogBuilder.AlertDialogBuilder(context);
                alertDialog.setContent("系统已为您分配好默认头像和昵称，您可以匿名放心倾诉（头像和昵称如不喜欢，可自行更改）");

                alertDialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog,which);
                        // The click is forwarded to AopInterceptor first; dismissal happens only
                        // when it reports its start mark as not set.
                        if (!AopInterceptor.getStartMarkStatus()){
                            dialog.dismiss();
                        }
                    }
                });
                alertDialog.show();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes when a hidden fragment is shown again, because show/hide transactions do not
        // call onResume.
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // The review label is made visible first; the head-status switch below hides it for "1" or
        // "2", labels it for "0", and leaves it visible with its current text for empty or other
        // values.
        headReviewView.setVisibility(View.VISIBLE);
        nicknameText.setText(app.getUserDetailInfo().getNickName());
        // A one-shot listener is added on every refresh and removes itself on the first layout
        // change, then caps the nickname width so at least 48dp stays free beside it. Example at
        // density 2: layout 600 px, text 570 px; 600 - 570 = 30 < 96, so max width becomes 600 -
        // 96 = 504 px and layout is requested again.
        nicknameLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                nicknameLayout.removeOnLayoutChangeListener(this);

                if (nicknameLayout.getWidth() - nicknameText.getWidth() < AppUtils.dpToPx(context, 48.0F)) {
                    nicknameText.setMaxWidth(nicknameLayout.getWidth() - AppUtils.dpToPx(context, 48.0F));
                    nicknameLayout.requestLayout();
                }
            }
        });
        // Loads the cached head picture URL, which after a successful upload is the local cropped
        // file path.
        GlideUtils.with(context)
                .load(app.getUserDetailInfo().getHeadPicUrl())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                .placeholder(R.drawable.round_placeholder)
                .into(photoImage);
        // Waiting for orders, consulting and calling all show as available; any other status,
        // including null, shows as resting.
        TeacherOnlineManager.OnlineStatus onlineStatus = app.getOnlineStatusHelper().getStatus();
        if (onlineStatus == TeacherOnlineManager.OnlineStatus.WAIT_ORDER) {
            orderStatusText.setText("可接单");
        } else if (onlineStatus == TeacherOnlineManager.OnlineStatus.CONSULTATIVE_ING) {
            orderStatusText.setText("可接单");
        } else if (onlineStatus == TeacherOnlineManager.OnlineStatus.CALL_ING) {
            orderStatusText.setText("可接单");
        } else {
            orderStatusText.setText("休息中");
        }

        // The join-status label hides only for VipJHS "1"; null or any other value keeps it
        // visible.
        if("1".equals(app.getUserDetailInfo().getVipJHS())){
            joinStatusView.setVisibility(View.GONE);
        } else {
            joinStatusView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(app.getUserDetailInfo().getHeadStatus())) {
            switch (app.getUserDetailInfo().getHeadStatus()) {
                case "0":                      //审核中
                    headReviewView.setText("审核中...");
                    break;
                case "1":
                    headReviewView.setVisibility(View.GONE);
                    break;
                case "2":
                    headReviewView.setVisibility(View.GONE);
                    break;
            }
        }
        updateVipState(app.getUserDetailInfo().getVipJHC());
        //更新服务者标识文字
        updateIdentityText();
    }

    private void updateIdentityText() {
        // Only types "2" and "3" set a label; other values keep the layout's text, and a null type
        // throws NullPointerException from the String switch.
        switch (app.getUserDetailInfo().getType()) {
            case "2":
                identityText.setText("陪伴者");
                break;
            case "3":
                identityText.setText("咨询师");
                break;

        }

    }

    /**
     * "0" shows the not-joined layout with the white icon and "1" shows the joined layout with the
     * colored icon. Any other value changes nothing, and null throws NullPointerException from the
     * String switch.
     */
    public void updateVipState(final String JHC) {
        switch (JHC) {
            case "0":
                GlideUtils.with(this)
                        .load(Integer.valueOf(R.drawable.vip_icon_white))
                        .into(vipIconView);
                alreadyJoinLayout.setVisibility(View.GONE);           //未加入
                notJoinLayout.setVisibility(View.VISIBLE);
                break;
            case "1":
                GlideUtils.with(this)
                        .load(Integer.valueOf(R.drawable.my_vip_icon))
                        .into(vipIconView);
                alreadyJoinLayout.setVisibility(View.VISIBLE);       //已加入
                notJoinLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void initUserId() {
        // progressDialog is created here, so showOrderStatusDialog and uploadHeadPic depend on
        // onCreateView having run.
        progressDialog = new LoadingDialog.Builder(activity);
        // String concatenation renders a null GoodID as "ID:null".
        idText.setText("ID:"+app.getUserDetailInfo().getGoodID());
    }

    public void showOrderStatusDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_take_order_status, null);
        TextView statusEnable = (TextView) view.findViewById(R.id.tv_status_enable);
        TextView statusRest = (TextView) view.findViewById(R.id.tv_status_rest);
        statusEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes at once and the status switch is posted 200 ms later, so the
                // progress dialog from onStart appears after the popup is gone.
                orderStatusPopWindow.dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onStart shows and onStop dismisses the shared progress dialog; only
                        // onSuccess changes the label, so an error leaves the previous text and
                        // shows a network toast.
                        app.getOnlineStatusHelper().switchToWaitOrder(new TeacherOnlineManager.OnlineStatusCallback() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                orderStatusText.setText("可接单");
                            }

                            @Override
                            public void onError() {
                                ToastUtil.showNetworkError();
                            }

                            @Override
                            public void onStop() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }, 200);
            }
        });
        statusRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatusPopWindow.dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same sequence as the option above, but for going offline; only success
                        // sets the resting label.
                        app.getOnlineStatusHelper().switchToOffline(new TeacherOnlineManager.OnlineStatusCallback() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                orderStatusText.setText("休息中");
                            }

                            @Override
                            public void onError() {
                                ToastUtil.showNetworkError();
                            }

                            @Override
                            public void onStop() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }, 200);
            }
        });

        // The builder keeps the view from the first call; later calls show that same view. Its
        // listeners read orderStatusPopWindow at click time, so they dismiss the latest window.
        if (null == orderStatusBuilder) {
            orderStatusBuilder = new PopWindow.Builder(activity);
            orderStatusBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
            orderStatusBuilder.setView(view);
        }
        // Each show replaces orderStatusPopWindow, which both status options dismiss.
        orderStatusPopWindow = orderStatusBuilder.show();
    }

    private void setClickListeners() {
        // Every row here routes to onClick; the rows handled by handleMenuClick also pass the
        // phone-binding check there.
        editNameIcon.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        orderSaleLayout.setOnClickListener(this);
        listenerSettingLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        orderStatusLayout.setOnClickListener(this);
        homePageText.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        growthPlanLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        extensionPlanLayout.setOnClickListener(this);
        notJoinLayout.setOnClickListener(this);
        immediateJoinButton.setOnClickListener(this);
        alreadyJoinLayout.setOnClickListener(this);
    }

    /**
     * 获取控件
     *
     * @param view
     */
    private void initViews(View view) {
        // Casts must match the XML view types: walletLayout and nicknameLayout are LinearLayouts
        // and the button is a Button. A mismatch throws ClassCastException during view creation.
        orderStatusText = (TextView) view.findViewById(R.id.tv_my_order_status);
        editNameIcon = (ImageView) view.findViewById(R.id.iv_my_edit_name);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_my_setting);
        walletLayout = (LinearLayout) view.findViewById(R.id.ll_my_wallet);
        chargeLayout = (RelativeLayout) view.findViewById(R.id.ll_my_charge);
        orderLayout = (RelativeLayout) view.findViewById(R.id.ll_my_order);
        courseLayout = (RelativeLayout) view.findViewById(R.id.rl_my_course);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.rl_my_service);
        incomeLayout = (RelativeLayout) view.findViewById(R.id.rl_my_income);
        orderSaleLayout = (RelativeLayout) view.findViewById(R.id.rl_my_order_sale);
        listenerSettingLayout = (RelativeLayout) view.findViewById(R.id.rl_my_listener_setting);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rl_my_coupon);
        kefuLayout = (RelativeLayout) view.findViewById(R.id.rl_my_kefu);
        orderStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_my_order_status);
        photoImage = (ImageView) view.findViewById(R.id.iv_my_photo);
        nicknameText = (TextView) view.findViewById(R.id.tv_my_nickname);
        idText = (TextView) view.findViewById(R.id.tv_my_id);
        homePageText = (RelativeLayout) view.findViewById(R.id.rl_my_homepage);
        customerLayout = (RelativeLayout) view.findViewById(R.id.rl_my_customer);
        growthPlanLayout = (RelativeLayout)view.findViewById(R.id.main_server_growth_plan_rl);
        identityText = (TextView) view.findViewById(R.id.main_server_identity);
        joinStatusView = (TextView) view.findViewById(R.id.main_server_join_status);
        shareLayout = (RelativeLayout) view.findViewById(R.id.rl_my_share);
        extensionPlanLayout = (RelativeLayout) view.findViewById(R.id.main_server_extensionPlan_rl);
        orderCountView = (TextView) view.findViewById(R.id.main_my_ordercount_tv);
        headReviewView = (TextView) view.findViewById(R.id.tv_my_header_review);
        notJoinLayout = (RelativeLayout)view.findViewById(R.id.main_my_not_join_rl);
        immediateJoinButton = (Button)view.findViewById(R.id.main_my_immediately_join);
        alreadyJoinLayout = (RelativeLayout) view.findViewById(R.id.main_my_already_join_rl);
        vipIconView = (ImageView) view.findViewById(R.id.my_vip_icon_iv);
        ceremonyImage = (ImageView) view.findViewById(R.id.iv_my_ceremony);
        nicknameLayout = (LinearLayout)view.findViewById(R.id.ll_my_nickname);

        MyFragmentScrollView scrollView = (MyFragmentScrollView) view.findViewById(R.id.main_server_my_mfsv);
        LinearLayout titleParentLayout = (LinearLayout) view.findViewById(R.id.main_server_my_title_parent_ll);
        View titleBarView = view.findViewById(R.id.main_server_my_title_view);
        //设置状态栏占位高度
        titleBarView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(context);
        // The default visible top is 12dp plus the status bar height; at density 3 with a 72 px
        // bar that is 36 + 72 = 108 px. The branch below lowers it to 12dp alone whenever it shows
        // the placeholder view.
        scrollView.setVisibleTop(AppUtils.dpToPx(context, 12.0F) + StatusBarUtil.getStatusBarHeight(context));
        scrollView.setVisibleTopView(titleParentLayout);

        // On API 21-22 the placeholder is shown only when the stored os type is 1 or 3. On API 23
        // and above it is shown for any type, including the default 0. Below API 21 it keeps its
        // XML visibility and the larger visible top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //按系统类型决定是否显示状态栏占位区域
            int localOsType = UserConfigStore.getPhonePrefs(context).getInt("local_os_type", 0);
            if(localOsType == 1){
                titleBarView.setVisibility(View.VISIBLE);
                scrollView.setVisibleTop(AppUtils.dpToPx(context, 12.0F));
            } else if(localOsType == 3){
                titleBarView.setVisibility(View.VISIBLE);
                scrollView.setVisibleTop(AppUtils.dpToPx(context, 12.0F));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleBarView.setVisibility(View.VISIBLE);
                scrollView.setVisibleTop(AppUtils.dpToPx(context, 12.0F));
            }
        }
    }

    /**
     * 更新订单数
     *
     * @param count
     */
    public void updateOrderCount(int count) {
        // Visibility is reset first so that a badge hidden by an earlier zero reappears. Examples:
        // 150 and 99 show "99+", 0 hides the badge, 7 shows "7", and a negative count falls to the
        // last branch and prints as a number.
        orderCountView.setVisibility(View.VISIBLE);
        if (count >= 99) {
            orderCountView.setText("99+");
        } else if (count == 0) {
            orderCountView.setVisibility(View.GONE);
        } else {
            orderCountView.setText(String.valueOf(count));
        }
    }

    /**
     * 获取订单数
     */
    private void loadOrderCount() {
        HttpRequest.create("http://app.example/owner/user/getMyInfo")
                .execute(new ResultCallback<Integer>() {
                    @Override
                    public Integer doInBackground(String responseBody) {
                        // Parsing runs here, and onSuccess receives its Integer result.
                        return parseOrderCount(responseBody);
                    }

                    public Integer parseOrderCount(String responseBody) {
                        // When parseResult returns null, the count is 0 and activeUrl keeps its
                        // earlier value.
                        JSONObject userObj = JsonResultUtils.parseResult(responseBody, JSONObject.class);
                        if (userObj != null) {
                            String orderNum;
                            if (userObj.containsKey("orderNum")) {
                                orderNum = userObj.getString("orderNum");
                            } else {
                                orderNum = null;
                            }
                            // activeUrl is written here as a side effect and read later in
                            // showOrderCount, so parsing must run before onSuccess.
                            activeUrl = userObj.containsKey("activeUrl") ? userObj.getString("activeUrl") : null;
                            if (TextUtils.isEmpty(orderNum)) {
                                return 0;
                            }
                            // Only all-digit strings are parsed: "12" gives 12, while "-3", "1.5"
                            // and "12 " give 0, as do missing or empty values.
                            if (orderNum.matches("[1234567890]+")) {
                                int orderCount = Integer.valueOf(orderNum);
                                return orderCount;
                            }
                        }
                        return 0;
                    }

                    public void showOrderCount(Integer orderCount) {
                        updateOrderCount(orderCount);
                        // The ceremony image is shown and loaded only for a non-empty URL;
                        // otherwise its visibility is left as it was.
                        if (!TextUtils.isEmpty(activeUrl)) {
                            ceremonyImage.setVisibility(View.VISIBLE);
                            GlideUtils.with(context)
                                    .load(activeUrl)
                                    .into(ceremonyImage);
                        }
                    }

                    @Override
                    public void onSuccess(Integer orderCount) {
                        showOrderCount(orderCount);
                    }

                    // Network and server failures change nothing, so the badge keeps its layout
                    // state.
                    @Override
                    public void onNetFailed() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        // The tap is logged before dispatch, but only for the IDs that reportClickEvent lists.
        reportClickEvent(v);
        switch (v.getId()) {
            case R.id.iv_my_edit_name:          //编辑
                handleMenuClick(v);
                break;
            case R.id.iv_my_photo:              //用户头像
                // The avatar menu opens only when head status isn't "0", which uploadHeadPic sets
                // after a successful upload.
                if(!app.getUserDetailInfo().getHeadStatus().equals("0")){
                    showPhotoDialog();
                }
                break;
            case R.id.rl_my_setting:            //设置
                startActivity(new Intent(activity, MySettingActivity.class));
                break;
            case R.id.ll_my_wallet:             //我的钱包（月钱）
                handleMenuClick(v);
                break;
            case R.id.ll_my_charge:             //充值
                startActivity(new Intent(activity, ChargeActivity.class).putExtra("CHANNEL", 1000));
                break;
            case R.id.ll_my_order:              //我的订单
                handleMenuClick(v);
                break;
            case R.id.rl_my_homepage:
                Intent intent = new Intent(context, TalkDetailActivity.class);
                // Opens the detail page for the current user's own ID, marked as their own page
                // through the is_myselft extra.
                intent.putExtra("t_user_id", app.getUserDetailInfo().getUserID());
                intent.putExtra("is_myselft", true);
                startActivity(intent);
                break;
            case R.id.rl_my_course:             //开课计划
                handleMenuClick(v);
                break;
            case R.id.rl_my_customer:           //我的客户
                startActivity(new Intent(activity, MyClientActivity.class));
                break;
            case R.id.rl_my_kefu:               //咨询客服
                Intent consultIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "400-0000-000"));
                consultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(consultIntent);
                break;
            case R.id.rl_my_service:            //我的服务
                handleMenuClick(v);
                break;
            case R.id.rl_my_income:             //我的收入
                startActivity(new Intent(activity, ServerMyIncomeActivity.class));
                break;
            case R.id.rl_my_order_sale:         //订单销售额
                startActivity(new Intent(activity, ServerMySaleOrdersActivity.class));
                break;
            case R.id.rl_my_listener_setting:   //倾听者设置
                handleMenuClick(v);
                break;
            case R.id.rl_my_coupon:             //我的代金券
                startActivity(new Intent(activity, ExchangeActivity.class));
                break;
            case R.id.rl_my_order_status:       //接单状态
                handleMenuClick(v);
                break;
            case R.id.main_server_growth_plan_rl:   //成长计划

                // VipJHS "5" blocks entry with an explanatory dialog; any other value, including
                // null, opens the growth plan.
                if("5".equals(app.getUserDetailInfo().getVipJHS())){
                    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_growthplan_abnormal, null);
                    DialogBuilder.AlertDialogBuilder alertDialog = new DialogBuilder.AlertDialogBuilder(context);
                    alertDialog.setCustomView(contentView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog,which);
                            if (!AopInterceptor.getStartMarkStatus()){
                                dialog.dismiss();
                            }
                        }
                    }).create().show();

                }else{
                    startActivity(new Intent(getContext(),GrowthPlanActivity.class));
                }
                break;
            case R.id.main_server_extensionPlan_rl:

                // This entry point always passes IsJoin as false.
                startActivity(new Intent(getContext(),ExtensionPlanActivity.class).putExtra("IsJoin",false)); //推广计划

                break;
            case R.id.main_my_already_join_rl:    //已加入会员
                startActivity(new Intent(getContext(),TalkVipActivity.class));
                break;
            // Both the not-joined layout and its button open the VIP screen, as the joined layout
            // above does.
            case R.id.main_my_not_join_rl:        //未加入会员
            case R.id.main_my_immediately_join:
                startActivity(new Intent(getContext(),TalkVipActivity.class));
                break;

        }
    }

    /**
     * 上报点击事件
     *
     * @param view 当前被点击的控件
     */
    private void reportClickEvent(View view) {
        // IDs outside the switch return before anything is sent; the chosen label is sent as
        // ea_c_pos together with a fixed m_q_click of "1".
        String pos = "";
        switch (view.getId()) {
            case R.id.ll_my_wallet:
                pos = "钱包";
                break;
            case R.id.ll_my_charge:
                pos = "充值";
                break;
            case R.id.ll_my_order:
                pos = "订单";
                break;
            case R.id.main_my_advertisement_iv:
                pos = "分享";
                break;
            case R.id.rl_my_apply:
                pos = "申请成为服务者";
                break;
            case R.id.main_server_growth_plan_rl:
                pos = "成长计划入口";
                break;
            case R.id.main_my_not_join_rl:
            case R.id.main_my_immediately_join://vip入口按钮
                pos = "VIP会员入口";
                break;
            default:
                return;
        }
        AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", pos).send();
    }

    /**
     * 检查功能的可用性,是否需要绑定手机
     *
     * @param view 被点击的控件
     */
    public void handleMenuClick(View view) {
        // Every item below runs only when this returns false; when it returns true, nothing opens
        // here.
        boolean isBindPhone = AppUtils.showBindPhoneDialog(context, false);
        if (!isBindPhone) {
            switch (view.getId()) {
                case R.id.iv_my_edit_name:          //编辑
                    Intent editIntent = new Intent(activity, MyEditNickNameActivity.class);
                    editIntent.putExtra("nickname", nicknameText.getText().toString());
                    // Request code 5 makes onActivityResult re-read the nickname from the cached
                    // user record on RESULT_OK.
                    startActivityForResult(editIntent, 5);
                    break;
                case R.id.ll_my_wallet:             //我的钱包（月钱）
                    startActivity(new Intent(activity, MyWalletActivity.class));
                    break;
                case R.id.ll_my_order:              //我的订单
                    // Request code 200 makes onActivityResult clear the badge when the order
                    // screen returns RESULT_OK.
                    startActivityForResult(new Intent(activity, MyOrderActivity.class), 200);
                    break;
                case R.id.rl_my_course:             //开课计划
                    startActivity(new Intent(activity, MyCoursesActivity.class));
                    break;
                case R.id.rl_my_service:            //我的服务
                    startActivity(new Intent(activity, MyServiceActivity.class));
                    break;
                case R.id.rl_my_listener_setting:   //倾听者设置
                    startActivity(new Intent(activity, ServantSettingActivity.class));
                    break;
                case R.id.rl_my_order_status:       //接单状态
                    // The status popup is reached only through this check, so taking orders also
                    // depends on the binding state.
                    showOrderStatusDialog();
                    break;
            }
        }

    }

    public void showPhotoDialog() {
        // Builder, view and listeners are built only once and then reused; each show stores the
        // new window in photoPopWindow.
        if (null == photoBuilder) {
            photoBuilder = new PopWindow.Builder(getActivity());
            photoDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_photo, null);
            TextView watchBigView = (TextView) photoDialogView.findViewById(R.id.tv_watch_big);
            TextView albumView = (TextView) photoDialogView.findViewById(R.id.tv_select_album);
            TextView takeView = (TextView) photoDialogView.findViewById(R.id.tv_select_take);
            TextView cancelView = (TextView) photoDialogView.findViewById(R.id.tv_select_cancel);
            TextView defaultView = (TextView) photoDialogView.findViewById(R.id.tv_select_default);
            View defaultLine = photoDialogView.findViewById(R.id.view_default_line);
            // The default-avatar option and its divider are always hidden in this fragment.
            defaultView.setVisibility(View.GONE);
            defaultLine.setVisibility(View.GONE);

            watchBigView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<BigImageInfo> list = new ArrayList<>();
                    BigImageInfo bigImageInfo = new BigImageInfo();
                    bigImageInfo.setUrl(app.getUserDetailInfo().getHeadPicUrl());
                    list.add(bigImageInfo);
                    // Passes a one-item list holding the current head picture URL to the image
                    // browser.
                    getActivity().startActivity(new Intent(getActivity(), BigImageBrowserActivity.class).putParcelableArrayListExtra("BigImageInfos", list));
                    photoPopWindow.dismiss();
                }
            });

            albumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2 comes back through onRequestPermissionsResult to the handlers
                    // annotated with requestCode 2. The menu stays open on denial and is dismissed
                    // only once the picker starts.
                    PermissionUtils.request(MainServerMyFragment.this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }
            });

            takeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera route needs both storage and camera permissions, under request
                    // code 1.
                    PermissionUtils.request(MainServerMyFragment.this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopWindow.dismiss();
                }
            });
            photoBuilder.setView(photoDialogView);
            photoBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
        }

        this.photoPopWindow = photoBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards each result to PermissionUtils, which reaches the matching annotated allow or
        // deny handler below.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionDeny(requestCode = 2)
    public void onAlbumPermissionDenied() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    @PermissionAllow(requestCode = 2)
    public void onAlbumPermissionAllow() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The gallery pick comes back as request code 4 in onActivityResult.
        startActivityForResult(intent, 4);
        photoPopWindow.dismiss();
    }

    @PermissionAllow(requestCode = 1)
    public void onCameraPermissionAllow() {
        try {
            // Timestamped file name under the camera directory; the capture app writes into this
            // file, and the path must survive until request code 3 returns.
            photoPath = StoragePaths.getCameraDir(getActivity()) + System.currentTimeMillis() + ".jpg";
            File photoFile = new File(photoPath);
            // The parent directories and an empty file are created first so that a real file backs
            // the output URI. An IOException here shows a toast, starts nothing and leaves the
            // menu open.
            if (!photoFile.exists()) {
                photoFile.getParentFile().mkdirs();
                photoFile.createNewFile();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(context, photoFile));
            // The capture result comes back as request code 3.
            startActivityForResult(intent, 3);
            photoPopWindow.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToastMessage("拍照失败,请重试");
        }

    }

    @PermissionDeny(requestCode = 1)
    public void onCameraPermissionDenied() {
        ToastUtil.showToastMessage("拍摄失败,权限未打开");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            String newPath;
            switch (requestCode) {
                case 3:                        //拍照
                    // The compressed path replaces photoPath; a null result stops the flow before
                    // cropping.
                    photoPath = AppUtils.compressImageWithDefaults(getActivity(), photoPath);
                    if (photoPath != null) {
                        // Crop output goes to a new timestamped file; the crop result returns as
                        // request code 6, and croppedPath is the file that uploadHeadPic sends.
                        croppedPath = StoragePaths.getCameraDir(getActivity()) + File.separator + System.currentTimeMillis() + ".jpg";
                        CropImageUtils.startCropForResult(this, 6, photoPath, croppedPath, new CompressConfig());
                    }
                    break;
                case 6:                        //裁剪
                    // A missing status defaults to 2, so only an explicit 1 starts the upload; any
                    // other value shows the retry toast.
                    int status = data.getIntExtra("extra_crop_status", 2);
                    if (1 == status) {
                        uploadHeadPic();
                    } else {
                        ToastUtil.showToastMessage("裁剪失败，请重新再试！");
                    }
                    break;
                case 4:                        //相册
                    // Resolves the picked URI to a file path; null ends the flow before cropping.
                    photoPath = AppUtils.getImagePath(getActivity(), data.getData());
                    if (photoPath != null) {
                        newPath = "";
                        // Keeps the source extension for the crop target: "/sdcard/a.png" gives
                        // ".png", and a path without a dot gives a file with no extension.
                        if (photoPath.contains(".")) {
                            newPath = photoPath.substring(photoPath.lastIndexOf("."));
                        }
                        croppedPath = StoragePaths.getCameraDir(getActivity()) + File.separator + System.currentTimeMillis() + newPath;
                        CropImageUtils.startCropForResult(this, 6, photoPath, croppedPath, new CompressConfig());
                    }
                    break;
                case 5:                        //编辑昵称
                    nicknameText.setText(app.getUserDetailInfo().getNickName());
                    break;
                case 200:
                    // Returning from the order screen with RESULT_OK clears the badge by passing
                    // 0.
                    updateOrderCount(0);
                    break;
                case 9:
                    nicknameText.setText(app.getUserDetailInfo().getNickName());
                    Glide.with(getActivity()).load(app.getUserDetailInfo().getHeadPicUrl());
                    break;
            }
        }
    }

    public void uploadHeadPic() {
        // Sends the cropped file as the headPic form field; the loading dialog stays up from
        // onStart to onStop.
        HttpRequest.create("http://app.example/owner/upload/updateHeadPic")
                .upload(new FileParam(new File(croppedPath), "headPic"), new ProgressCallback<HeadPicInfo>() {
                    @Override
                    public HeadPicInfo doInBackground(String responseBody) {
                        // The response is parsed into HeadPicInfo, and onSuccess receives the
                        // result.
                        return JsonResultUtils.parseResult(responseBody, HeadPicInfo.class);
                    }

                    @Override
                    public void onSuccess(HeadPicInfo headPicInfo) {
                        // A rejected upload parses to null.
                        if (headPicInfo == null) {
                            onFailure();
                            return;
                        }
                        // On success the local cropped path becomes the cached head picture URL,
                        // and the avatar is reloaded from that file with the same rounded
                        // transform as refreshUserInfo.
                        app.getUserDetailInfo().setHeadPicUrl(croppedPath);
                        GlideUtils.with(context)
                                .load(croppedPath)
                                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                                .placeholder(R.drawable.round_placeholder)
                                .into(photoImage);
                        // Status "0" marks the new picture as under review: the label shows now,
                        // refreshUserInfo keeps showing it, and onClick refuses the avatar menu
                        // while the status stays "0".
                        headReviewView.setVisibility(View.VISIBLE);
                        headReviewView.setText("审核中...");
                        app.getUserDetailInfo().setHeadStatus("0");
                        app.getUserDetailInfo().setHeadPicID("0");
                    }

                    @Override
                    public void onNetFailed() {
                        // Network errors and server failures show the same upload-failed toast.
                        ToastUtil.showToastMessage("上传失败");
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToastMessage("上传失败");
                    }

                    @Override
                    public void onProgress(long written, long total, double percent) {
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog shows here and is dismissed in onStop, whatever the
                        // outcome.
                        progressDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addObserver in onCreateView; without it the shared EventObservable instance
        // would keep notifying and referencing this fragment.
        EventObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only EventObservable notifications are handled; the data argument is ignored and the
        // count is read from the observable itself.
        if (observable instanceof EventObservable) {
            EventObservable eventObservable = (EventObservable) observable;
            updateOrderCount(eventObservable.getOrderCount());
        }
    }

}
