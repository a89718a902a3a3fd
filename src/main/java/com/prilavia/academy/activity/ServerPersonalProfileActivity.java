/*
 * Edits the current user's profile: nickname, skill tags, three text sections and the head
 * picture, with each row opening a child screen or the photo popup. Text rows use request codes 10
 * to 13, and onActivityResult redraws the matching row. The head picture passes through several
 * callbacks in order: the popup asks for a permission with code 1 (camera) or 2 (album), the
 * granted handler starts a capture or pick with code 3 or 4, that result is cropped with code 6,
 * and a successful crop triggers uploadHeadPic. photoPath and croppedPhotoPath carry the file
 * paths between these steps.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.HeadPicInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.FileParam;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ProgressCallback;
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
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.hmy.popwindow.PopWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen for the current user's profile. Every field it shows is read from app.getUserDetailInfo(),
 * and changes made in the child screens are picked up from there when they return.
 */
public class ServerPersonalProfileActivity extends BaseActivity implements View.OnClickListener {

    private EmotionTitleView titleView;
    private LinearLayout photoLayout, nicknameLayout, goodFieldLayout, personalIntroduceLayout, educationLayout, researchLayout;
    private ImageView photoImage;
    private ImageView personalImage, educationImage, researchImage;
    private TextView nicknameText, personalEditText, educationEditText, researchEditText;
    private LinearLayout tagLayout;
    /**
     * Built once on the first photo tap and reused; popWindow holds the window from the latest
     * show so the option handlers can dismiss it.
     */
    private PopWindow.Builder popWindowBuilder;
    private PopWindow popWindow;
    /**
     * photoPath is the camera output file or the picked image, replaced by the compressed copy
     * after a capture. croppedPhotoPath is where the crop writes, what uploadHeadPic sends, and
     * what becomes the head picture URL on success.
     */
    private String photoPath, croppedPhotoPath;
    private TextView idText;
    /**
     * Loading dialog shown between the upload's onStart and onStop.
     */
    private LoadingDialog.Builder photoDialogHolder;
    private View photoDialogView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_personal_profile);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tags are redrawn on every resume because ServerGoodFieldsActivity is started without a
        // request code, so resuming is where edited tags are picked up here.
        showTags(app.getUserDetailInfo().getSkilledField());
    }

    private void initViews() {
        titleView = findViewById(R.id.titleView);
        photoLayout = findViewById(R.id.ll_photo);
        nicknameLayout = findViewById(R.id.ll_nickname);
        goodFieldLayout = findViewById(R.id.ll_good_field);
        personalIntroduceLayout = findViewById(R.id.ll_personal_introduce);
        educationLayout = findViewById(R.id.ll_educational_background);
        researchLayout = findViewById(R.id.ll_research_findings);
        photoImage = findViewById(R.id.iv_photo);
        personalImage = findViewById(R.id.iv_personal);
        educationImage = findViewById(R.id.iv_educational);
        researchImage = findViewById(R.id.iv_research);
        nicknameText = findViewById(R.id.tv_nickname);
        personalEditText = findViewById(R.id.tv_personal_edit);
        educationEditText = findViewById(R.id.tv_background_edit);
        researchEditText = findViewById(R.id.tv_finding_edit);
        idText = findViewById(R.id.tv_id);
        tagLayout = findViewById(R.id.ll_tag);
    }

    private void initListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(context, TalkDetailActivity.class);
                intent.putExtra("t_user_id", app.getUserDetailInfo().getUserID());
                intent.putExtra("is_myselft", true);
                startActivity(intent);
            }
        });
        photoLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        goodFieldLayout.setOnClickListener(this);
        personalIntroduceLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        researchLayout.setOnClickListener(this);
    }

    private void initData() {
        // Must exist before any upload, since the upload callback's onStart and onStop use it.
        photoDialogHolder = new LoadingDialog.Builder(this);
        GlideUtils.with(context)
                .load(app.getUserDetailInfo().getHeadPicUrl())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4), 1))
                .placeholder(R.drawable.round_placeholder)
                .error(R.drawable.round_placeholder)
                .into(photoImage);
        nicknameText.setText(app.getUserDetailInfo().getNickName());
        idText.setText(app.getUserDetailInfo().getGoodID());
        refreshAll();
    }


    /**
     * Redraws the three text sections; tags are handled separately in onResume.
     */
    public void refreshAll() {
        showIntroduction();
        showEducation();
        showAward();
    }

    private void showIntroduction() {
        updateSection(app.getUserDetailInfo().getIntroduction(), personalEditText, personalImage);
    }

    private void showEducation() {
        updateSection(app.getUserDetailInfo().getEducation(), educationEditText, educationImage);
    }

    private void showAward() {
        updateSection(app.getUserDetailInfo().getAward(), researchEditText, researchImage);
    }

    /**
     * With an empty value the text view is shown and the image hidden; with any text the image is
     * shown and the text hidden. Example: an introduction of "" shows personalEditText, while
     * "Teacher" shows personalImage.
     */
    public void updateSection(String value, TextView text, ImageView image) {
        if (StringUtil2.isEmpty(value)) {
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills tagLayout with at most three approved tags. A null or empty list returns before
     * removeAllViews, so any tags already in the layout stay.
     */
    private void showTags(List<TagInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        tagLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // The limit counts added views, not list positions, so skipped tags don't use up
            // slots. Example: five tags whose second has isPassed "0" yield the first, third and
            // fourth.
            if (tagLayout.getChildCount() >= 3) {
                break;
            }
            TagInfo info = list.get(i);
            // A tag is shown when isPassed is null or "1"; any other value hides it.
            if (info.getIsPassed() == null || "1".equals(info.getIsPassed())) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_fields_tag, null);
                TextView textView = view.findViewById(R.id.item_fields_tag);
                textView.setText(list.get(i).getTag());
                tagLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_photo:
                // The popup opens only when head status is not "0". uploadHeadPic sets it to "0"
                // after a successful upload, so further taps do nothing until the stored status
                // changes.
                if (!(app.getUserDetailInfo().getHeadStatus().equals("0"))) {
                    showPhotoDialog();
                }
                break;
            case R.id.ll_nickname:
                // Request codes 10 to 13 tell onActivityResult which row to redraw; the three text
                // rows share PersonalIntroduceActivity and differ only by the "type" extra.
                startActivityForResult(new Intent(this, MyEditNickNameActivity.class), 10);
                break;
            case R.id.ll_good_field:
                startActivity(new Intent(this, ServerGoodFieldsActivity.class));
                break;
            case R.id.ll_personal_introduce:
                startActivityForResult(new Intent(this, PersonalIntroduceActivity.class).putExtra("type", "1"), 11);
                break;
            case R.id.ll_educational_background:
                startActivityForResult(new Intent(this, PersonalIntroduceActivity.class).putExtra("type", "2"), 12);
                break;
            case R.id.ll_research_findings:
                startActivityForResult(new Intent(this, PersonalIntroduceActivity.class).putExtra("type", "3"), 13);
                break;
        }
    }

    /**
     * resultCode is checked only for the camera, so cases 10 to 13 refresh from the stored user
     * info even when the child screen was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera capture: photoPath is the file openCamera created. It is replaced by the
            // compressed path, then cropped into a new timestamped .jpg in the camera directory,
            // and the crop reports back with code 6. An empty path after compression skips the
            // crop.
            case 3://拍照
                if (resultCode != RESULT_OK) {
                    break;
                }
                photoPath = AppUtils.compressImageWithDefaults(this, photoPath);
                if (!StringUtil2.isEmpty(photoPath)) {
                    croppedPhotoPath = StoragePaths.getCameraDir(this) + File.separator
                            + System.currentTimeMillis() + ".jpg";
                    CropImageUtils.startCropForResult(this, 6, photoPath, croppedPhotoPath, new CompressConfig());
                }
                break;
            // Only a non-null data intent is used here; resultCode is not checked.
            case 4://相册
                if (data != null) {
                    photoPath = AppUtils.getImagePath(this, data.getData());
                    if (!StringUtil2.isEmpty(photoPath)) {
                        // Keeps the picked file's extension for the crop output. Example:
                        // "/pics/a.png" gives ".png", and a path with no dot gives an empty
                        // extension.
                        String extend = photoPath.contains(".") ? photoPath.substring(photoPath.lastIndexOf(".")) : "";
                        croppedPhotoPath = StoragePaths.getCameraDir(this) + File.separator +
                                System.currentTimeMillis() + extend;
                        CropImageUtils.startCropForResult(this, 6, photoPath, croppedPhotoPath, new CompressConfig());
                    }
                }
                break;
            case 6://裁剪图片
                if (data != null) {
                    // A missing status extra defaults to 2, so only an explicit 1 counts as
                    // success and starts the upload; a null data intent does nothing.
                    int cropStatus = data.getIntExtra("extra_crop_status", 2);
                    if (1 == cropStatus) {
                        uploadHeadPic();
                    } else {
                        ToastUtil.showToastMessage("裁剪失败，请重新再试！");
                    }
                }
                break;
            case 10:
                nicknameText.setText(app.getUserDetailInfo().getNickName());
                break;
            case 11:
                app.getUserDetailInfo().setIntroduction(app.getUserDetailInfo().getIntroduction());
                showIntroduction();
                break;
            case 12:
                app.getUserDetailInfo().setEducation(app.getUserDetailInfo().getEducation());
                showEducation();
                break;
            case 13:
                app.getUserDetailInfo().setAward(app.getUserDetailInfo().getAward());
                showAward();
                break;
        }
    }

    /**
     * Uploads the file at croppedPhotoPath as the "headPic" part, so it must run only after the
     * crop has written that file. The loading dialog spans the request through onStart and onStop,
     * and a null parse result is routed to the same failure toast as a server error.
     */
    public void uploadHeadPic() {
        HttpRequest.create("http://api.example/owner/upload/updateHeadPic")
                .upload(new FileParam(new File(croppedPhotoPath), "headPic"), new ProgressCallback() {

                    @Override
                    public void onProgress(long progress, long total, double percent) {

                    }

                    @Override
                    public Object doInBackground(String json) {
                        return JsonResultUtils.parseResult(json, HeadPicInfo.class);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // A rejected upload parses to null.
                        if (data == null) {
                            onFailure();
                            return;
                        }
                        // The local cropped file becomes the displayed head picture at once. The
                        // parsed HeadPicInfo is used only to tell an accepted upload.
                        app.getUserDetailInfo().setHeadPicUrl(croppedPhotoPath);
                        // Setting status "0" means the photo row stops opening the popup from now
                        // on.
                        app.getUserDetailInfo().setHeadStatus("0");
                        app.getUserDetailInfo().setHeadPicID("0");
                        GlideUtils.with(context)
                                .load(croppedPhotoPath)
                                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4), 1))
                                .placeholder(R.drawable.round_placeholder)
                                .error(R.drawable.round_placeholder)
                                .into(photoImage);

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
                    public void onStart() {
                        super.onStart();
                        photoDialogHolder.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        photoDialogHolder.dismiss();
                    }
                });
    }

    /**
     * The popup view and its handlers are built on the first call only; later calls show the same
     * builder again and keep the new window in popWindow for dismissal. The default-picture option
     * and its divider line are hidden.
     */
    public void showPhotoDialog() {
        if (popWindowBuilder == null) {
            popWindowBuilder = new PopWindow.Builder(this);
            photoDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, null);
            TextView watchBigView = photoDialogView.findViewById(R.id.tv_watch_big);
            TextView selectAlbumView = photoDialogView.findViewById(R.id.tv_select_album);
            TextView selectTakeView = photoDialogView.findViewById(R.id.tv_select_take);
            TextView selectDefaultView = photoDialogView.findViewById(R.id.tv_select_default);
            TextView selectCancelView = photoDialogView.findViewById(R.id.tv_select_cancel);
            View defaultLineView = photoDialogView.findViewById(R.id.view_default_line);
            selectDefaultView.setVisibility(View.GONE);
            defaultLineView.setVisibility(View.GONE);
            watchBigView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    ArrayList<BigImageInfo> infos = new ArrayList<>();
                    BigImageInfo info = new BigImageInfo();
                    // Reads the URL at tap time, so after an upload it is the local cropped path.
                    info.setUrl(app.getUserDetailInfo().getHeadPicUrl());
                    infos.add(info);
                    startActivity(new Intent(ServerPersonalProfileActivity.this, BigImageBrowserActivity.class).putParcelableArrayListExtra("BigImageInfos", infos));
                }
            });
            selectAlbumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2 (album, storage only) and code 1 below (camera, storage and
                    // camera) must match the @PermissionAllow and @PermissionDeny codes and the
                    // proxy's switch.
                    PermissionUtils.request(ServerPersonalProfileActivity.this,
                            2,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
            selectTakeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.request(ServerPersonalProfileActivity.this,
                            1,
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CAMERA");
                }
            });
            selectCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                }
            });
            popWindowBuilder.setView(photoDialogView);
            popWindowBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
        }
        popWindow = popWindowBuilder.show();
    }


    /**
     * Hands the result to PermissionUtils; ServerPersonalProfileActivityPermissionProxy maps code
     * 1 to openCamera or onCameraDenied and code 2 to openAlbum or onAlbumDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionDeny(requestCode = 2)
    public void onAlbumDenied() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    @PermissionDeny(requestCode = 1)
    public void onCameraDenied() {
        ToastUtil.showToastMessage("拍摄失败,权限未打开");
    }

    /**
     * Starts an image pick over external media with result code 4, then closes the popup.
     */
    @PermissionAllow(requestCode = 2)
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 4);
        popWindow.dismiss();
    }

    /**
     * Creates the empty target file first and passes its URI as EXTRA_OUTPUT, so the capture is
     * written to photoPath, which case 3 reads. An IOException leaves the popup open and shows a
     * toast.
     */
    @PermissionAllow(requestCode = 1)
    public void openCamera() {
        try {
            photoPath = StoragePaths.getCameraDir(this) + System.currentTimeMillis() + ".jpg";
            File imgFile = new File(photoPath);
            if (!imgFile.exists()) {
                imgFile.getParentFile().mkdirs();
                imgFile.createNewFile();
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(context, imgFile));
            startActivityForResult(intent, 3);
            popWindow.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToastMessage("拍照失败,请重试");
        }
    }
}
