/*
 * Lets the user report another chat user. The user picks reason labels, writes a description of up
 * to 200 characters and may attach screenshots from the album or the camera. The submit action in
 * the title stays inert until updateSubmitState sees a selected label and non-empty text.
 * Submitting posts the report, and only when that request succeeds with images attached does a
 * background thread compress each image and hand the queue to uploadNextPicture, which sends them
 * one by one under the returned complaint id. Album and camera access use permission request codes
 * 1 and 2, whose grants reach pickFromAlbum and openCamera; those launch pickers whose results
 * return to onActivityResult as 100 and 101.
 */
package com.prilavia.academy.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.adapter.ComplaintAdapter;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.net.FileParam;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ProgressCallback;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.permission.PermissionAllow;
import com.prilavia.academy.permission.PermissionDeny;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.BitmapUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.PermissionUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.AdaptiveRecyclerView;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.FlowFixedLayout;
import com.hmy.popwindow.PopWindow;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ComplaintActivity extends BaseActivity{

    //举报标签数据
    private static String[] complaintLabels = {"广告","色情","虚假欺骗","政治敏感","索要隐私","个人骚扰","人身攻击","其他"};
    private EmotionTitleView titleView;//标题
    private TextView labelsTitleText;//标签名
    private FlowFixedLayout labelsLayout;//标签栏
    private TextView descTitleText;//描述标签名
    private EditText descEditText;//描述文本区
    private TextView descNumText;//描述字数
    private TextView screenshotsTitleText;//截图标题
    private AdaptiveRecyclerView screenshotsRecycler;//根据内容高度自适应的RecyclerView
    private TextView screenshotsNumText;//截图数量标签
    private ComplaintAdapter imageAdapter;//截图Adapter
    private PopWindow pickerPopWindow;//PopupWindow
    /**
     * False by default, so the title action does nothing until updateSubmitState has run with a
     * label selected and text entered.
     */
    private boolean canSubmit;//是否能提交，保证提交按钮初始状态为不可点击
    /**
     * Read once in onCreate from the "chatOtherUserID" extra and sent as "defendant"; it is null
     * if the extra is missing.
     */
    private String chatOtherUserId;//对方用户ID
    /**
     * Set by openCamera before the capture activity starts and read back for request code 101,
     * because the camera writes the photo to this file instead of returning it in the result
     * Intent.
     */
    private String cameraImagePath;//相机照片路径

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        chatOtherUserId = getIntent().getStringExtra("chatOtherUserID");
        // setupViews creates imageAdapter, so it must run before bindListeners, which attaches a
        // listener to that adapter.
        findViews();//加载View
        setupViews();//配置View
        bindListeners();//绑定监听器
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK and adds nothing. For the
        // album, data.getData() holds the chosen image's URI, which is resolved to a file path
        // before the adapter stores it.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100://相册
                    String imagePath = getPathFromUri(data.getData());
                    imageAdapter.addImage(imagePath);
                    break;
                case 101://拍照
                    imageAdapter.addImage(cameraImagePath);
                    updateImageCount();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionUtils dispatch the result for codes 1 and 2 to
        // pickFromAlbum/openCamera or to the denial toasts, as mapped in
        // ComplaintActivityPermissionProxy.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * uri to path
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        // Any URI whose text contains "content" is looked up in the MediaStore DATA column; any
        // other URI, such as a file URI, uses its path part directly.
        if (uri.toString().contains("content")){
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                // loadInBackground is called directly, so the query runs synchronously on the
                // calling thread, which here is the thread running onActivityResult.
                cursor = loader.loadInBackground();
                if (cursor != null) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read. If the cursor has no row or the column is
                    // missing, the exception is caught, the finally block closes the cursor and
                    // the method returns null.
                    cursor.moveToFirst();
                    return cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor!=null){
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 获取控件
     */
    private void findViews() {
        titleView = (EmotionTitleView) findViewById(R.id.complaint_title_etv);
        labelsTitleText = (TextView) findViewById(R.id.complaint_labels_title_tv);
        labelsLayout = (FlowFixedLayout) findViewById(R.id.complaint_labels_ffl);
        descTitleText = (TextView) findViewById(R.id.complaint_des_title_tv);
        descEditText = (EditText) findViewById(R.id.complaint_des_et);
        descNumText = (TextView) findViewById(R.id.complaint_des_num_tv);
        screenshotsTitleText = (TextView) findViewById(R.id.complaint_screenshots_title_tv);
        screenshotsRecycler = (AdaptiveRecyclerView) findViewById(R.id.complaint_screenshots_arv);
        screenshotsNumText = (TextView) findViewById(R.id.complaint_screenshots_num_tv);

        // Starts the submit text in the same grey that updateSubmitState uses for the disabled
        // state.
        titleView.setRightTextColor(Color.parseColor("#919CA9"));
    }

    /**
     * 配置控件
     */
    private void setupViews() {
        // Turns off nested scrolling for the screenshot grid so it does not scroll on its own
        // inside its parent.
        screenshotsRecycler.setNestedScrollingEnabled(false);

        //生成可显示颜色的SpannableString
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#BDC3C7"));

        // Each title is four characters followed by " (必填)" or " (选填)", so the span from 4 to 9
        // covers exactly the space and bracketed hint. For example, "投诉对方" occupies 0–3 and the
        // hint occupies 4–8. Changing the text length means changing these bounds.
        SpannableString labels = new SpannableString("投诉对方 (必填)");
        labels.setSpan(foregroundColorSpan,4,9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        labelsTitleText.setText(labels);

        SpannableString desc = new SpannableString("文字描述 (必填)");
        desc.setSpan(foregroundColorSpan,4,9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        descTitleText.setText(desc);

        SpannableString screenshots = new SpannableString("截图佐证 (选填)");
        screenshots.setSpan(foregroundColorSpan,4,9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        screenshotsTitleText.setText(screenshots);

        //配置标签栏Adapter
        labelsLayout.setLabelAdapter(new FlowItemProvider() {
            // The labels come straight from the static complaintLabels array, in array order.
            @Override
            public int getItemCount() {
                return complaintLabels.length;
            }

            @Override
            public String getItemText(int position) {
                return complaintLabels[position];
            }
        });

        //配置截屏栏Adapter
        imageAdapter = new ComplaintAdapter(context);
        screenshotsRecycler.setAdapter(imageAdapter);
        // Four columns; the item decoration below also assumes four through position % 4 and
        // position < 4.
        screenshotsRecycler.setLayoutManager(new GridLayoutManager(context,4));

        int spacing = AppUtils.dpToPx(context,10);
        screenshotsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Worked example with spacing 40px: columns 0 to 3 get left 40, 30, 20, 10 and
                // right 10, 20, 30, 40. Every gap between neighbours is therefore 40, the outer
                // edges are 40, and each cell gives up the same 50px of width. Integer division
                // can shift these by a pixel when spacing is not a multiple of 4.
                int column = position % 4;
                //按列均分间距（左：s - s*x/4 右：s*(x+1)/4，x = position % 4），第一行加上边距
                outRect.left = spacing - column * spacing / 4;
                outRect.right = (column + 1) * spacing / 4;
                // Only the first row (positions 0–3) gets top spacing. Every item gets bottom
                // spacing, so consecutive rows are separated by exactly one spacing.
                if (position < 4) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        //标题返回和提交监听器
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                AppUtils.hideKeyboard(ComplaintActivity.this);
                finish();
            }

            @Override
            public void onRightClick() {
                // When canSubmit is false the tap is ignored. Otherwise the toast and finish
                // happen right after the request is started, without waiting for its callbacks.
                if (canSubmit){
                    //提交投诉
                    submitComplaint();
                    ToastUtil.showToastMessage("感谢您的投诉\n我们将尽快核实");
                    AppUtils.hideKeyboard(ComplaintActivity.this);
                    finish();
                }
            }
        });

        //描述区域字数监听器
        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so clearing the text also disables submit again through
                // updateSubmitState.
                int presentNum = s.length();
                // Deleting inside afterTextChanged makes the EditText call this watcher again.
                // Input that overshoots, such as a 203-character paste, is therefore trimmed one
                // trailing character per nested call until it is 200 long, and the counter ends at
                // "200/200".
                if ( presentNum > 200 ) {
                    //如果字数大于200则删掉最后一个字
                    s.delete(presentNum - 1,presentNum);
                    descNumText.setText("200/200");
                } else {
                    descNumText.setText(presentNum + "/200");
                }
                updateSubmitState();
            }
        });

        //标签栏监听器
        labelsLayout.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String label, int postion, FlowFixedLayout.Label item) {
                // Selecting or deselecting any label recomputes the submit state; the clicked
                // label's own details are not used.
                updateSubmitState();
            }
        });

        //截屏栏监听器
        imageAdapter.setOnActionListener(new ComplaintAdapter.ActionListener() {
            @Override
            public void onAddClick() {
                showPickerDialog();//打开选择器PopWindow
            }

            @Override
            public void onImageDeleted() {
                updateImageCount();//更新图片数量
            }
        });
    }

    /**
     * 提交投诉
     */
    private void submitComplaint(){
        //获取提交参数
        List<Integer> selectedIndexes = labelsLayout.getSelectLabelsIndex();
        // Reached only while canSubmit is true, which requires at least one selected label, so
        // get(0) below has an element. Only the first selected index decides the type; other
        // selections are not sent.
        String description = descEditText.getText().toString();
        // Type is the label index plus one, except the last label, which maps to 0. For example,
        // "色情" at index 1 sends type 2 and "其他" at index 7 sends 0, so reordering complaintLabels
        // changes what the server receives.
        int type = selectedIndexes.get(0);
        type = type +1;  //type为标签下标+1
        if (selectedIndexes.get(0) == complaintLabels.length-1) {   //最后一个为其他
            type = 0;
        }

        //参数封装
        HttpRequest.create("http://api.example/owner/complaint/addComplaint")
                .addParam("defendant",chatOtherUserId)
                .addParam("type", type)
                .addParam("description",description)
                .execute(new ResultCallback<String>() {

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showToastMessage("投诉提交失败，请稍后重试");
                    }

                    @Override
                    public String doInBackground(String json) {
                        // The parsed result is kept as a String; onSuccess expects it to be JSON
                        // object text with an "id" field.
                        String id = JsonResultUtils.parseResult(json,String.class);
                        return id;
                    }

                    @Override
                    public void onSuccess(String id) {
                        // Without screenshots nothing more is sent. With screenshots, the
                        // complaint id from this response ties each upload to the report.
                        if (imageAdapter.getImageCount()>0){    //判断是否有截图
                            JSONObject object = JSON.parseObject(id);
                            String compId = object.getString("id");
                            uploadComplaintPictures(compId);    //上传对应截图
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToastMessage("投诉提交失败，请稍后重试");
                    }
                });
    }

    /**
     * 上传投诉截图
     */
    private void uploadComplaintPictures(String id) {
        // Compression runs on a new thread so image decoding and re-encoding stay off the main
        // thread. The adapter's path list is read once at the start, so images added after this
        // point are not uploaded.
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<String> filePaths = imageAdapter.getImagePaths();  //获取图片路径
                final Queue<String> fileQueue = new LinkedList<>();     //图片队列
                final Map<String, String> fileShouldDeleteMap = new HashMap<>();    //压缩后路径 -> 原路径
                for (String filePath : filePaths) {
                    // Each compressed copy is written to the compress directory under the current
                    // millisecond as its name; the returned path is what gets uploaded.
                    String newPath = BitmapUtils.saveRotatedBitmap(filePath, 2000, 2000, StoragePaths.getCompressDir(context), "" + System.currentTimeMillis(), 90,false);
                    fileQueue.offer(newPath); //压缩图片并将新的路径插入队列
                    // Maps each compressed path to its original and travels with the queue through
                    // every upload step.
                    fileShouldDeleteMap.put(newPath, filePath);
                }
                //文件队列遍历上传
                uploadNextPicture(fileQueue, fileShouldDeleteMap, id);
            }
        }.start();
    }

    /**
     * 文件队列遍历上传，队列第一个弹出上传
     */
    private void uploadNextPicture(final Queue<String> fileQueue, final Map<String, String> fileMap, final String id) {
        // poll removes the head and returns null once the queue is empty, which ends the chain.
        // Every callback below starts the next upload, so images go strictly one after another. A
        // failed or network-failed upload is skipped rather than retried, and the remaining images
        // are still sent.
        String filePath = fileQueue.poll();     //弹出
        if (filePath != null) {                 //不为空则上传图片
            // Each upload carries the complaint id as "complaintID" and the image as a file part
            // named "complaint".
            HttpRequest.create("http://api.example/owner/complaint/uploadComplaintPic")
                    .addParam("complaintID",id)
                    .upload(new FileParam(filePath,"complaint"), new ProgressCallback<String>() {

                        @Override
                        public void onNetFailed() {
                            uploadNextPicture(fileQueue, fileMap, id);
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize, double progress) {

                        }

                        @Override
                        public String doInBackground(String json) {
                            return json;
                        }

                        @Override
                        public void onFailure() {
                            uploadNextPicture(fileQueue, fileMap, id);
                        }

                        @Override
                        public void onSuccess(String json) {
                            uploadNextPicture(fileQueue, fileMap, id);
                        }
                    });
        }
    }

    /**
     * 判断提交按钮状态
     */
    private void updateSubmitState() {
        // Submit is enabled only when the selection list is non-null and non-empty and the
        // description is not empty according to StringUtil2.isEmpty. "#919CA9" marks the disabled
        // state and "#5E6671" the enabled one.
        if (labelsLayout.getSelectLabelsIndex() == null || labelsLayout.getSelectLabelsIndex().size() == 0 || StringUtil2.isEmpty(descEditText.getText().toString())){
            titleView.setRightTextColor(Color.parseColor("#919CA9"));
            canSubmit = false;
        }else {
            titleView.setRightTextColor(Color.parseColor("#5E6671"));
            canSubmit = true;
        }
    }

    /**
     * 更新截图张数信息
     */
    public void updateImageCount(){
        // Shows the adapter's count over a fixed 9; for example, 3 images reads "3/9".
        screenshotsNumText.setText(imageAdapter.getImageCount()+"/9");
    }

    /**
     * 显示选择器PopWindow
     */
    public void showPickerDialog() {
        // A new window is built on each call. The field keeps the latest one so the buttons below
        // can dismiss it.
        PopWindow.Builder builder = new PopWindow.Builder(this);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_qualification_certifivation_select, null);
        // Two options in the shared layout are hidden, leaving only album, camera and cancel.
        contentView.findViewById(R.id.tv_watch_big).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_select_default).setVisibility(View.GONE);
        //相册、拍照、取消按钮
        TextView tv_select_album = (TextView) contentView.findViewById(R.id.tv_select_album);
        TextView tv_select_take = (TextView) contentView.findViewById(R.id.tv_select_take);
        TextView tv_select_cancel = (TextView) contentView.findViewById(R.id.tv_select_cancel);
        tv_select_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every button dismisses the window first; album and camera then request their
                // permission, and only a grant opens the picker.
                if (pickerPopWindow!=null){pickerPopWindow.dismiss();}
                requestStoragePermission();
            }
        });
        tv_select_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pickerPopWindow!=null){pickerPopWindow.dismiss();}
                requestCameraPermission();
            }
        });
        tv_select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pickerPopWindow!=null){pickerPopWindow.dismiss();}
            }
        });
        // popup view
        builder.setView(contentView);
        builder.setStyle(PopWindow.PopWindowStyle.PopUp);
        pickerPopWindow = builder.show();
    }

    /**
     * 检测相机权限
     */
    private void requestCameraPermission() {
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.CAMERA;
        // Code 2 must match @PermissionAllow/@PermissionDeny(requestCode = 2) and case 2 in
        // ComplaintActivityPermissionProxy.
        PermissionUtils.request(this, 2, permissions);
    }

    /**
     * 检测存储权限
     */
    private void requestStoragePermission() {
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Code 1 must match the album handlers' annotations and case 1 in the proxy.
        PermissionUtils.request(this, 1, permissions);
    }

    /**
     * 权限允许-相册导入
     */
    @PermissionAllow(requestCode = 1)
    public void pickFromAlbum(){
        // Picks from external images. The result arrives in onActivityResult with code 100, and
        // the chosen URI is in data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);
    }

    @PermissionDeny(requestCode = 1)
    public void onAlbumPermissionDenied() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    /**
     * 权限允许-拍照
     */
    @PermissionAllow(requestCode = 2)
    public void openCamera(){
        // The photo file is named by the current millisecond under the camera directory, and
        // mkdirs creates that directory if it is missing. The path is stored before launching
        // because onActivityResult reads it back for code 101.
        File file = new File(StoragePaths.getCameraDir(context) + "/" + System.currentTimeMillis());
        file.getParentFile().mkdirs();
        cameraImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = AppUtils.getFileUri(context, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 101);
    }

    @PermissionDeny(requestCode = 2)
    public void onCameraPermissionDenied() {
        ToastUtil.showToastMessage("拍摄失败,权限未打开");
    }
}
