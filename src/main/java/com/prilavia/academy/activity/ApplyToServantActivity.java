/*
 * Drives the apply-to-become-a-servant form: it shows each prerequisite (avatar, nickname, phone
 * binding, skilled tags, introduction, education, research, real-name status, agreement) from the
 * shared user detail held by app, and opens an editor screen when a row is tapped. State is
 * re-read from that shared user detail in onResume, at the end of onActivityResult and when a
 * "bind" broadcast arrives. refreshApplyButton enables the submit button only when every
 * prerequisite holds and the agreement is ticked. Changing the avatar runs permission request,
 * camera or album, crop (request 6) and then a multipart upload. Submitting sends the user ID, and
 * on success opens the process screen with request 201, whose return closes this activity.
 */
package com.prilavia.academy.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.adapter.DefaultAvatarAdapter;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.DefaultHeadPicInfo;
import com.prilavia.academy.bean.HeadPicInfo;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.FileParam;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ProgressCallback;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.permission.PermissionAllow;
import com.prilavia.academy.permission.PermissionDeny;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.CropImageUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.PermissionUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.util.image.CompressConfig;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.bumptech.glide.Glide;
import com.hmy.popwindow.PopWindow;
import com.bratador.analysis.AopInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请成为服务者
 */
public class ApplyToServantActivity extends BaseActivity implements View.OnClickListener, DefaultAvatarAdapter.OnAvatarClickListener {

    /**
     * Row containers for the prerequisites; bindClickListeners routes all their clicks to onClick,
     * which switches on the view ID.
     */
    private RelativeLayout photoLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout goodFieldLayout;
    private LinearLayout introLayout;
    private LinearLayout educationLayout;
    private LinearLayout researchLayout;
    private LinearLayout bindPhoneLayout;
    private LinearLayout certificationLayout;

    /**
     * The intro, education and research images pair with the matching edit texts below;
     * updateSection shows exactly one of each pair depending on whether the field is filled.
     */
    private ImageView photoImage;
    private ImageView introImage;
    private ImageView educationImage;
    private ImageView researchImage;
    private ImageView agreeImage;

    private TextView nicknameText;
    private TextView introEditText;
    private TextView educationEditText;
    private TextView researchEditText;
    private TextView bindPhoneText;
    private TextView tvAgreement;

    private TextView tvApply;
    private TextView tvCertification;
    private LinearLayout tagLayout;

    /**
     * Kept only in memory, so it is false on every new instance and must be toggled again before
     * refreshApplyButton can enable the button.
     */
    private boolean agreed = false;//是否同意服务协议
    /**
     * Registered once in setUpContent and unregistered in onDestroy, so both calls apply to the
     * same instance.
     */
    private BindReceiver bindReceiver;

    /**
     * Set by takePhoto to the file the camera writes into, or by the album result to the picked
     * image's resolved path; for camera shots it is then replaced by the compressed file's path
     * before cropping.
     */
    private String imagePath;//选中或拍摄的图片路径
    /**
     * Output file of the crop step; uploadHeadPic reads it, so the camera or album result must
     * have set it before request code 6 returns.
     */
    private String cropPath;//裁剪后图片路径

    /**
     * The menu view and builder are created on the first showPhotoMenu and reused, so choices made
     * while building, such as hiding the view-large option, are fixed from then on.
     */
    private View photoDialogView;
    private PopWindow.Builder photoPopBuilder;
    private PopWindow.Builder avatarPopBuilder;
    /**
     * Rebound on every show(); the menu handlers, openAlbum, takePhoto and updateHeadPic dismiss
     * through these fields, so the matching menu must have been shown first.
     */
    private PopWindow photoPopWindow;
    private PopWindow avatarPopWindow;
    /**
     * One loading dialog shared by the upload and avatar-update requests, shown in their onStart
     * and dismissed in their onStop.
     */
    private LoadingDialog.Builder progressDialog;

    private EmotionTitleView titleView;

    private TextView headerReviewText;
    /**
     * Null until fetchDefaultAvatars returns a list; showDefaultAvatarPicker reads null as the
     * signal to fetch first.
     */
    private ArrayList<DefaultHeadPicInfo> defaultHeadPics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order below matters: bindViews fills the fields that bindClickListeners and
        // setUpContent dereference.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_to_servant);
        bindViews();
        bindClickListeners();
        setUpContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads on every resume, so changes made in screens started without a result code
        // (phone binding, skilled fields, verification) appear on return.
        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(bindReceiver);
    }

    private void bindViews() {
        titleView = findViewById(R.id.titleView);
        photoLayout = findViewById(R.id.ll_photo);
        nicknameLayout = findViewById(R.id.ll_nickname);
        bindPhoneLayout = findViewById(R.id.ll_bind_Phone);
        goodFieldLayout = findViewById(R.id.ll_good_field);
        introLayout = findViewById(R.id.ll_personal_introduce);
        educationLayout = findViewById(R.id.ll_educational_background);
        researchLayout = findViewById(R.id.ll_research_findings);

        photoImage = findViewById(R.id.iv_photo);
        introImage = findViewById(R.id.iv_personal);
        educationImage = findViewById(R.id.iv_educational);
        researchImage = findViewById(R.id.iv_research);
        nicknameText = findViewById(R.id.tv_nickname);
        introEditText = findViewById(R.id.tv_personal_edit);
        educationEditText = findViewById(R.id.tv_background_edit);
        researchEditText = findViewById(R.id.tv_finding_edit);
        bindPhoneText = findViewById(R.id.tv_bind_phone);

        tvAgreement = findViewById(R.id.tv_agreement);
        tvApply = findViewById(R.id.tv_apply);
        agreeImage = findViewById(R.id.iv_agree);
        tvCertification = findViewById(R.id.tv_certification);
        certificationLayout = findViewById(R.id.ll_certification);
        tagLayout = findViewById(R.id.ll_tag);
        headerReviewText = findViewById(R.id.apply_header_review);
    }

    private void setUpContent() {

        // 注册广播接收者，接收绑定手机的广播
        bindReceiver = new BindReceiver();
        // Listens for the custom action "bind"; BindReceiver checks the same string before
        // updating the phone text.
        IntentFilter filter = new IntentFilter();
        filter.addAction("bind");
        ApplyToServantActivity.this.registerReceiver(bindReceiver, filter);

        // Created here, before any request that shows it can start.
        progressDialog = new LoadingDialog.Builder(this);

        // Draws the avatar and its review label from the current head fields.
        loadHeadPic();

        nicknameText.setText(app.getUserDetailInfo().getNickName());

        // 设置同意服务协议的文字及字体颜色
        final String agreeText = "同意《晴空情感服务者服务协议》";
        // Two clickable spans share one string: the title from the index of 《 through 》 (end index
        // plus one because span ends are exclusive) opens the agreement page, and the
        // two-character 同意 prefix toggles agreement.
        SpannableString rueText = new SpannableString(agreeText);
        rueText.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link styling with a fixed color and no underline.
                ds.setColor(Color.parseColor("#4D9DE3"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                ToastUtil.showToastMessage("晴空情感服务者服务协议");
                // Shows a toast and opens the agreement in WebViewActivity, passing the page
                // address in the "webview_request_url" extra.
                startActivity(new Intent(ApplyToServantActivity.this.context, WebViewActivity.class)
                        .putExtra("webview_request_url", "http://h5.example/appstatic/servant"));
            }
        }, agreeText.indexOf("《"), agreeText.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rueText.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Gives the 同意 prefix its own fixed color, also with no underline.
                ds.setColor(Color.parseColor("#919ca9"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Calls the activity's own click handler with agreeImage, so tapping the word
                // toggles agreed and refreshes the button exactly as tapping the image does.
                ApplyToServantActivity.this.onClick(agreeImage);
            }
        }, agreeText.indexOf("同意"), agreeText.indexOf("同意") + "同意".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(rueText);
        // A transparent highlight color hides the background that LinkMovementMethod paints on a
        // pressed span.
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without a LinkMovementMethod the TextView does not pass touches to its ClickableSpans.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // At this point agreed is still false, so this first evaluation always leaves the button
        // disabled.
        refreshApplyButton();
    }

    private void loadHeadPic() {
        // Shown by default; each branch below either sets its text or hides it.
        headerReviewText.setVisibility(View.VISIBLE);
        // A default head shows a local drawable and the 未上传 label instead of any remote URL.
        if (app.getUserDetailInfo().isDefaultHead()) {
            // Both branches round the corners by 4 dp, converted to pixels for the current
            // density.
            GlideUtils.with(this)
                    .load(R.drawable.apply_default_head_icon)
                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                    .placeholder(R.drawable.round_placeholder)
                    .into(photoImage);

            headerReviewText.setText("未上传");
        } else {
            // 头像
            GlideUtils.with(this)
                    .load(app.getUserDetailInfo().getHeadPicUrl())
                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                    .placeholder(R.drawable.round_placeholder)
                    .into(photoImage);

            // Head status "0" shows the under-review label; any other value, "2" included, hides
            // the label.
            if ("0".equals(app.getUserDetailInfo().getHeadStatus())) {
                headerReviewText.setText("审核中...");
            } else if ("2".equals(app.getUserDetailInfo().getHeadStatus())) {
                headerReviewText.setVisibility(View.GONE);
            } else {
                headerReviewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新实名认证信息
     */
    private void updateCertificationText() {
        // Status "0" and "2" both show as not verified and "1" as verified; any other value leaves
        // the previous text. Switching on a null String throws NullPointerException.
        switch (app.getUserDetailInfo().getRealnameAuthStatus()) {
            case "2":
            case "0":
                tvCertification.setText("未认证");
                break;
            case "1":
                tvCertification.setText("已认证");
                break;
        }
    }

    /**
     * Updates every section that can change in another screen; the apply button is re-evaluated
     * separately, at the end of onActivityResult, in BindReceiver and on the agreement toggle.
     */
    public void refreshUserInfo() {
        updatePhoneText();
        updateIntroduction();
        updateEducation();
        updateAward();
        updateCertificationText();
        showSkilledTags(app.getUserDetailInfo().getSkilledField());
    }

    private void updatePhoneText() {
        // 是否绑定手机
        if ("1".equals(app.getUserDetailInfo().getMobileAuthStatus())) {
            // 显示部分手机号码
            String phoneNum = StringUtil2.maskPhoneNumber(app.getUserDetailInfo().getMobile());
            bindPhoneText.setText(phoneNum);
        } else {
            bindPhoneText.setText("未绑定");
        }
    }

    private void updateIntroduction() {
        updateSection(app.getUserDetailInfo().getIntroduction(), introEditText, introImage);
    }

    private void updateEducation() {
        updateSection(app.getUserDetailInfo().getEducation(), educationEditText, educationImage);
    }

    private void updateAward() {
        updateSection(app.getUserDetailInfo().getAward(), researchEditText, researchImage);
    }

    /**
     * Shared by the three text sections: an empty field shows the edit prompt and hides the image,
     * and a filled one does the reverse. The field's text itself is never placed in the view.
     */
    public void updateSection(String text, TextView textView, ImageView imageView) {
        if (StringUtil2.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        // The left title button closes the screen; the right one has no action.
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Every row, the agreement image and the apply button share onClick(View), which tells
        // them apart by ID.
        photoLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        goodFieldLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        researchLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        agreeImage.setOnClickListener(this);
        tvApply.setOnClickListener(this);
        certificationLayout.setOnClickListener(this);
    }

    /**
     * 加载擅长领域
     */
    private void showSkilledTags(List<TagInfo> skilledFields) {
        // Null or empty input returns before removeAllViews, so tags already shown stay on screen.
        if (skilledFields == null || skilledFields.size() == 0) {
            return;
        }
        tagLayout.removeAllViews();
        for (int i = 0; i < skilledFields.size(); i++) {
            // At most three tags are shown; the count includes only tags actually added, so
            // skipped tags do not use up a slot.
            if (tagLayout.getChildCount() >= 3) break;
            TagInfo tagInfo = skilledFields.get(i);
            // A tag is skipped only when its pass flag is present and not "1"; a null flag counts
            // as passed. Example: flags "0", null, "1", "1", "1" add the second, third and fourth
            // tags, and the loop stops before the fifth.
            if (tagInfo.getIsPassed() != null && !"1".equals(tagInfo.getIsPassed())) continue;
            View tagView = LayoutInflater.from(context).inflate(R.layout.item_fields_tag, null);
            TextView tagText = tagView.findViewById(R.id.item_fields_tag);
            tagText.setText(skilledFields.get(i).getTag());
            tagLayout.addView(tagView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_photo://头像
                // While the avatar is under review (status "0") tapping the photo row does
                // nothing.
                if (!app.getUserDetailInfo().getHeadStatus().equals("0")) {
                    showPhotoMenu();
                }
                break;
            case R.id.ll_nickname://昵称
                // Request codes 10 to 13 are matched in onActivityResult to redraw the section
                // that was edited.
                startActivityForResult(new Intent(this, MyEditNickNameActivity.class), 10);
                break;
            case R.id.ll_bind_Phone://绑定手机
                if (!"1".equals(app.getUserDetailInfo().getMobileAuthStatus())) {
                    // Unbound users go to the binding screen with type "1"; bound users see the
                    // success screen.
                    startActivity(new Intent(this, BindMobilePhoneActivity.class).putExtra("type","1"));
                } else {
                    startActivity(new Intent(this, BindSuccessActivity.class));
                }
                break;
            case R.id.ll_good_field://擅长领域
                startActivity(new Intent(this, ServerGoodFieldsActivity.class));
                break;
            case R.id.ll_personal_introduce://个人介绍
                // PersonalIntroduceActivity edits one of three sections chosen by the type extra
                // "1", "2" or "3", each with its own request code 11, 12 or 13.
                startActivityForResult(new Intent(this, PersonalIntroduceActivity.class).putExtra("type","1"), 11);
                break;
            case R.id.ll_educational_background://教育背景
                startActivityForResult(new Intent(this, PersonalIntroduceActivity.class).putExtra("type","2"), 12);
                break;
            case R.id.ll_research_findings://调研发现
                startActivityForResult(new Intent(this, PersonalIntroduceActivity.class).putExtra("type","3"), 13);
                break;
            case R.id.ll_certification://实名认证
                startActivity(new Intent(this.context, RealNameVerifiedActivity.class));
                break;
            case R.id.iv_agree:
                // Flips agreed and swaps the checkbox background in the same step, so image and
                // flag never disagree.
                if (!agreed) {
                    agreeImage.setBackgroundResource(R.drawable.agree_selected);
                    agreed = true;
                } else {
                    agreeImage.setBackgroundResource(R.drawable.agree_unsel);
                    agreed = false;
                }
                refreshApplyButton();
                break;
            case R.id.tv_apply:
                // Reachable only after setApplyEnabled(true), since a disabled view delivers no
                // clicks.
                showApplyDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shared by the camera and album branches; each resets it to empty before deriving it.
        String suffix;
        switch (requestCode) {
            case 3://拍照结果
                // The camera branch continues only on RESULT_OK, because imagePath was set before
                // the capture started whether or not a photo was taken.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // 压缩拍照得到的图片
                imagePath = AppUtils.compressImageWithDefaults(this, imagePath);
                suffix = "";
                // The suffix keeps the extension for the crop file: "/x/123.jpg" gives ".jpg", and
                // a path with no dot gives an empty suffix.
                if (imagePath != null && imagePath.contains(".")) {
                    suffix = imagePath.substring(imagePath.lastIndexOf("."));
                }

                if (!StringUtil2.isEmpty(imagePath)) {
                    // The crop target is named by the current millisecond time plus the suffix,
                    // for example <millis>.jpg in the camera directory.
                    cropPath = StoragePaths.getCameraDir(this) + File.separator + System.currentTimeMillis() + suffix;
                    // Request code 6 brings the crop result back to the case below.
                    CropImageUtils.startCropForResult(this, 6, imagePath, cropPath, new CompressConfig());
                } else {
                    // Returning here also skips the refreshApplyButton call at the end of this
                    // method.
                    return;
                }
                break;
            case 4://相册结果
                // The album branch checks for result data rather than resultCode; a cancelled pick
                // usually delivers no Intent.
                if (data != null) {
                    suffix = "";
                    // Resolves the picked content Uri to a file path, which the crop step needs.
                    imagePath = AppUtils.getImagePath(this, data.getData());

                    if (!StringUtil2.isEmpty(imagePath)) {
                        if (imagePath.contains(".")) {
                            suffix = imagePath.substring(imagePath.lastIndexOf("."));
                        }
                        cropPath = StoragePaths.getCameraDir(this) + File.separator + System.currentTimeMillis() + suffix;
                        CropImageUtils.startCropForResult(this, 6, imagePath, cropPath, new CompressConfig());
                    } else {
                        return;
                    }
                }
                break;
            case 6://裁剪以后的结果
                if (data != null) {
                    // The crop screen reports its status in an int extra where 1 means success; a
                    // missing extra defaults to 2 and is treated as failure.
                    if (1 == data.getIntExtra("extra_crop_status", 2)) {
                        uploadHeadPic();
                    } else {
                        ToastUtil.showToastMessage("裁剪失败，请重新再试！");
                    }
                }
                break;
            case 10:
                // Reads the nickname from the shared user detail, not from the result Intent.
                nicknameText.setText(app.getUserDetailInfo().getNickName());
                break;
            case 11:
                app.getUserDetailInfo().setIntroduction(app.getUserDetailInfo().getIntroduction());
                // Redraws from the shared user detail whatever the result code was.
                updateIntroduction();
                break;
            case 12:
                app.getUserDetailInfo().setEducation(app.getUserDetailInfo().getEducation());
                updateEducation();
                break;
            case 13:
                app.getUserDetailInfo().setAward(app.getUserDetailInfo().getAward());
                updateAward();
                break;
            case 201://申请成为服务者成功
                // 201 is the request code submitApply uses for the process screen, so returning
                // from it closes this screen too.
                this.finish();
                break;
        }
        // Runs for every request code and result code, except when the camera or album branch
        // returns early.
        refreshApplyButton();
    }

    private void showApplyDialog() {
        // Submission goes through a confirmation dialog; only the positive button calls
        // submitApply.
        new DialogBuilder.AlertDialogBuilder(context)
                .setContent("正式成为服务者前，我们会先审核您提交的资料，通过后可开启倾听 服务，是否确认提交审核？")
                .setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button first reports the click to AopInterceptor and returns
                        // without acting when getStartMarkStatus is true.
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                    }
                }).setPositiveButton("提交审核", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) {
                    return;
                }
                // The dialog is dismissed before the request starts, so the loading state is not
                // hidden behind it.
                dialog.dismiss();
                submitApply();
            }
        }).create().show();
    }

    /**
     * 选择头像弹层
     */
    public void showPhotoMenu() {
        // The menu is built once per activity instance; later calls only show it again.
        if (photoPopBuilder == null) {
            photoPopBuilder = new PopWindow.Builder(this);
            photoDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, null);

            TextView tv_watch_big = photoDialogView.findViewById(R.id.tv_watch_big);
            // The view-large option appears only for a non-default head, judged when the menu is
            // first built.
            if (app.getUserDetailInfo().isDefaultHead()) {
                tv_watch_big.setVisibility(View.GONE);
            } else {
                tv_watch_big.setVisibility(View.VISIBLE);
            }
            TextView tv_select_album = photoDialogView.findViewById(R.id.tv_select_album);
            TextView tv_select_take = photoDialogView.findViewById(R.id.tv_select_take);
            TextView tv_select_default = photoDialogView.findViewById(R.id.tv_select_default);
            TextView tv_select_cancel = photoDialogView.findViewById(R.id.tv_select_cancel);

            // The default-avatar option is hidden every time the menu is built.
            tv_select_default.setVisibility(View.GONE);
            tv_watch_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the menu, then opens the browser with a one-item list holding the
                    // current head URL.
                    photoPopWindow.dismiss();

                    ArrayList<BigImageInfo> imageInfos = new ArrayList<>();
                    BigImageInfo imageInfo = new BigImageInfo();
                    imageInfo.setUrl(app.getUserDetailInfo().getHeadPicUrl());
                    imageInfos.add(imageInfo);
                    ApplyToServantActivity.this.startActivity(
                            new Intent(ApplyToServantActivity.this, BigImageBrowserActivity.class)
                                    .putParcelableArrayListExtra("BigImageInfos", imageInfos));
                }
            });
            tv_select_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 2 matches the PermissionAllow and PermissionDeny annotations on
                    // openAlbum and onAlbumPermissionDenied.
                    PermissionUtils.request(ApplyToServantActivity.this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
            tv_select_take.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1 asks for storage and camera together and matches the annotations on
                    // takePhoto and onCameraPermissionDenied.
                    PermissionUtils.request(ApplyToServantActivity.this, 1,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                }
            });
            tv_select_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopWindow.dismiss();
                    showDefaultAvatarPicker();
                }
            });
            tv_select_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopWindow.dismiss();
                }
            });
            photoPopBuilder.setView(photoDialogView);
            photoPopBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
        }
        // show() is called on each opening and the returned window replaces photoPopWindow.
        photoPopWindow = photoPopBuilder.show();
    }

    private void showDefaultAvatarPicker() {
        // On first use this only starts the fetch and returns; the fetch's onSuccess calls back
        // in, and the picker opens once the list is present.
        if (defaultHeadPics == null) {
            fetchDefaultAvatars();
            return;
        }
        if (avatarPopBuilder == null) {
            avatarPopBuilder = new PopWindow.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_default_avatar, null);

            RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
            TextView tv_default_cancel = view.findViewById(R.id.tv_default_cancel);

            tv_default_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatarPopWindow.dismiss();
                }
            });
            // 横向两行网格
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);
            // The adapter gets the same list that onAvatarClick indexes, so a click position maps
            // straight to an entry of defaultHeadPics.
            DefaultAvatarAdapter avatarAdapter = new DefaultAvatarAdapter(this, defaultHeadPics);
            avatarAdapter.setOnDefaultAvatarClickListener(this);
            mRecyclerView.setAdapter(avatarAdapter);

            avatarPopBuilder.setView(view);
            avatarPopBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
        }
        avatarPopWindow = avatarPopBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to PermissionUtils, which pairs them with the methods
        // annotated with the same request code.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionDeny(requestCode = 2)
    public void onAlbumPermissionDenied() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    @PermissionAllow(requestCode = 2)
    public void openAlbum() {
        // Opens the system picker on external images; the choice returns as request code 4.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 4);
        // The menu closes only after the picker starts, since the permission result arrives while
        // it is still shown.
        photoPopWindow.dismiss();
    }

    @PermissionAllow(requestCode = 1)
    public void takePhoto() {
        try {
            // The camera file is named by the current millisecond time with ".jpg"; imagePath
            // keeps this path so request code 3 can compress it.
            imagePath = StoragePaths.getCameraDir(this) + System.currentTimeMillis() + ".jpg";
            File file = new File(imagePath);
            // The parent directories and an empty file are created first so the camera app has a
            // file to write into through the Uri.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to EXTRA_OUTPUT, so the code 3 handler reads
            // imagePath and ignores the result Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(context, file));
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
    public void onAvatarClick(int position) {
        // Sends the chosen default avatar's ID to the server; local state changes only when the
        // server reports success.
        updateHeadPic(defaultHeadPics.get(position));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 上传头像
     */
    public void uploadHeadPic() {
        // Uploads the cropped file as the "headPic" part; progress callbacks are ignored, and
        // onStart and onStop only drive the loading dialog.
        HttpRequest.create("http://api.example/owner/upload/updateHeadPic")
                .upload(new FileParam(new File(cropPath), "headPic"), new ProgressCallback() {
                    @Override
                    public Object doInBackground(String result) {
                        // Parsing runs in the background callback, so onSuccess receives a
                        // HeadPicInfo or null as a plain Object.
                        return JsonResultUtils.parseResult(result, HeadPicInfo.class);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // A rejected upload parses to null.
                        if (result == null) {
                            // Null is handled with the same toast as an error response.
                            onFailure();
                            return;
                        }
                        // Stores the cropped local path as the head URL and marks the head as
                        // under review with status "0", which also blocks the photo menu in
                        // onClick.
                        app.getUserDetailInfo().setHeadPicUrl(cropPath);
                        app.getUserDetailInfo().setHeadStatus("0");
                        app.getUserDetailInfo().setHeadPicID("0");

                        // loadHeadPic makes the label visible again and picks its text from the
                        // fields just updated.
                        headerReviewText.setVisibility(View.GONE);
                        loadHeadPic();
                    }

                    @Override
                    public void onNetFailed() {
                        // A network failure and an error response show the same message.
                        ToastUtil.showToastMessage("上传失败");
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToastMessage("上传失败");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(long current, long total, double percent) {

                    }
                });
    }

    /**
     * Sends only the user ID; whether the user qualifies is judged on the client by
     * refreshApplyButton before this can run.
     */
    private void submitApply() {
        HttpRequest.create("http://api.example/owner/user/applyServer")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback<Result>() {
                    @Override
                    public Result doInBackground(String json) {
                        // Parses on the background callback into a Result that onSuccess receives.
                        return parseResult(json);
                    }

                    public Result parseResult(String json) {
                        return JsonResultUtils.parseResult(json, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // The server's message is shown whatever the status.
                        ToastUtil.showToastMessage(result.msg);
                        // Status "1" means accepted: the local server status becomes "0" and the
                        // process screen opens with request 201, whose return closes this
                        // activity.
                        if ("1".equals(result.resultStatus)) {
                            app.getUserDetailInfo().setServerStatus("0");
                            startActivityForResult(new Intent(ApplyToServantActivity.this.context, ApplyToServantProcessActivity.class), 201);
                        }
                    }

                    // Failures of the apply request show nothing and change no state.
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onNetFailed() {

                    }
                });
    }

    /**
     * Checks the prerequisites in order and disables on the first one missing; only when all hold
     * and agreed is true is the button enabled. Example: filled intro and education but an empty
     * award stops at the research check.
     */
    public void refreshApplyButton() {
        //判断服务者是否达到申请资格
        if (app.getUserDetailInfo().isDefaultHead()) {// 默认头像
            setApplyEnabled(false);
        } else if (StringUtil2.isEmpty(app.getUserDetailInfo().getIntroduction())) {// 个人介绍
            setApplyEnabled(false);
        } else if (StringUtil2.isEmpty(app.getUserDetailInfo().getEducation())) {// 教育背景
            setApplyEnabled(false);
        } else if (StringUtil2.isEmpty(app.getUserDetailInfo().getAward())) {// 调研发现
            setApplyEnabled(false);
        } else if (StringUtil2.isEmpty(app.getUserDetailInfo().getMobile())) {// 手机号是否绑定
            setApplyEnabled(false);
        } else if (!"1".equals(app.getUserDetailInfo().getRealnameAuthStatus())) {// 实名认证
            setApplyEnabled(false);
        } else if (!agreed) {// 是否同意服务协议
            setApplyEnabled(false);
        } else {// 满足申请条件
            setApplyEnabled(true);
        }
    }

    /**
     * The enabled look is a drawable and the disabled look a flat color; setEnabled then decides
     * whether clicks reach onClick.
     */
    public void setApplyEnabled(boolean b) {
        if (b) {
            tvApply.setBackgroundResource(R.drawable.bg_charge_confirm);
        } else {
            tvApply.setBackgroundColor(Color.parseColor("#e6ebee"));
        }
        tvApply.setEnabled(b);
    }

    /**
     * 绑定手机接收广播
     */
    private class BindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The phone text is updated only for the "bind" action, while the apply button is
            // re-evaluated for any delivered broadcast.
            if ("bind".equals(intent.getAction())) {
                //点击状态根据绑定状态变化
                updatePhoneText();
            }
            refreshApplyButton();
        }
    }

    /**
     * 更新头像
     */
    private void updateHeadPic(final DefaultHeadPicInfo headPic) {
        // Sends the user ID with the chosen default avatar's ID; on success the local head fields
        // are set from the same DefaultHeadPicInfo.
        HttpRequest.create("http://api.example/owner/user/update")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("headPicID", headPic.getHeadPicID())
                .execute(new ResultCallback<Result>() {
                    @Override
                    public Result doInBackground(String json) {
                        return parseResult(json);
                    }

                    public Result parseResult(String json) {
                        return JsonResultUtils.parseResult(json, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // A null parse result returns silently, leaving the picker open.
                        if (result == null) return;
                        ToastUtil.showToastMessage(result.msg);
                        if ("1".equals(result.resultStatus)) {
                            // Updates URL and ID but not the head status, then loads the image
                            // with Glide directly, without the rounded-corner transform used by
                            // loadHeadPic.
                            app.getUserDetailInfo().setHeadPicUrl(headPic.getUrl());
                            app.getUserDetailInfo().setHeadPicID(headPic.getHeadPicID());
                            Glide.with(ApplyToServantActivity.this).load(headPic.getUrl()).into(photoImage);
                            // The picker closes only on success, so a rejected change leaves it
                            // open for another choice.
                            avatarPopWindow.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onNetFailed() {

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shares the upload's loading dialog.
                        progressDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 默认头像
     */
    private void fetchDefaultAvatars() {
        // Fetches the default avatar list with no parameters and reopens the picker when it
        // arrives.
        HttpRequest.create("http://api.example/outer/conf/defaultIcon")
                .execute(new ResultCallback<List<DefaultHeadPicInfo>>() {

                    @Override
                    public List<DefaultHeadPicInfo> doInBackground(String json) {
                        return parseList(json);
                    }

                    public List<DefaultHeadPicInfo> parseList(String json) {
                        // Uses the list parser, so the callback receives a List of
                        // DefaultHeadPicInfo or null.
                        return JsonResultUtils.parseResultList(json, DefaultHeadPicInfo.class);
                    }

                    @Override
                    public void onSuccess(List<DefaultHeadPicInfo> defaultHeadPicInfos) {
                        // The list is stored before the null check, so a null result leaves
                        // defaultHeadPics null and the next picker request fetches again.
                        ApplyToServantActivity.this.defaultHeadPics = (ArrayList<DefaultHeadPicInfo>) defaultHeadPicInfos;
                        if (defaultHeadPicInfos == null) return;
                        // With the list now set, this call builds and shows the picker instead of
                        // fetching again.
                        showDefaultAvatarPicker();
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onNetFailed() {

                    }
                });
    }

}
