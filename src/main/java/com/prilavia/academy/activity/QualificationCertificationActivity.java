/*
 * Lets the user pick qualification images from the album or camera and upload them, and lists the
 * uploaded ones fetched from the server in a pending list and an audited list. onCreate binds the
 * views, builds the three RecyclerViews and their adapters, attaches the listeners and then loads
 * the server list. An upload compresses the images on a worker thread, hands the results back to
 * the main thread through a Handler, and then sends one request per image, chained through
 * uploadNext. After each load, upload or delete, the upload adapter's limit is reset to 8 minus
 * the pending and audited counts.
 */
package com.prilavia.academy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.adapter.QualificationExamineAdapter;
import com.prilavia.academy.adapter.UploadQualificationCertificationAdapter;
import com.prilavia.academy.net.FileParam;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.DeleteQualificationInfo;
import com.prilavia.academy.bean.QualificationCertificationInfo;
import com.prilavia.academy.net.callback.ProgressCallback;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.permission.PermissionAllow;
import com.prilavia.academy.permission.PermissionDeny;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.PermissionUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.hmy.popwindow.PopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class QualificationCertificationActivity extends BaseActivity {

    private EmotionTitleView             titleView;
    private StatusLayout                 statusLayout;
    private RecyclerView                 uploadRecyclerView;
    private RecyclerView                 toBeAuditedRecyclerView;
    private RecyclerView                 auditedRecyclerView;
    private LoadingDialog.Builder        loadingDialog;
    private UploadQualificationCertificationAdapter uploadAdapter;
    private QualificationExamineAdapter             toBeAuditedAdapter;
    private QualificationExamineAdapter             auditedAdapter;
    private Button      submitButton;
    private LinearLayout toBeAuditedLayout;
    private LinearLayout auditedLayout;
    /**
     * Kept so that each option in the picker dialog can dismiss the dialog it belongs to.
     */
    private PopWindow                      popWindow;
    /**
     * Set by openCamera before the camera starts; the camera branch of onActivityResult adds this
     * path, because it does not read a path from the returned intent.
     */
    private String                                   currentPhotoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualification_certification);

        findViews();
        // initRecyclerViews creates the adapters that initListeners attaches to, so it must run
        // first or the listener setup fails on null adapters.
        initRecyclerViews();
        initListeners();
        loadQualifications();
    }

    private void initListeners() {
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadQualifications();
            }

            @Override
            public void onFailClick() {
                loadQualifications();
            }

            @Override
            public void onExpandClick() {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing while no image is selected; the grey background set by
                // updateSubmitButton only shows this state.
                if (uploadAdapter != null && uploadAdapter.getSize() > 0) {
                    compressAndUpload();
                }
            }
        });

        uploadAdapter.setImageActionListener(new UploadQualificationCertificationAdapter.ImageActionListener() {
            @Override
            public void onAddClick() {
                showSelectDialog();
            }

            @Override
            public void onDeleteClick() {
                updateSubmitButton();
            }
        });

        toBeAuditedAdapter.setOnActionListener(new QualificationExamineAdapter.OnActionListener() {
            @Override
            public void onDelete(QualificationCertificationInfo info) {
                // Type 1 makes deleteQualification remove the item from the pending adapter when
                // the delete succeeds.
                deleteQualification(1, info);
            }

            @Override
            public void onClick5(QualificationCertificationInfo info) {
                // Opens the item's image in the full-screen browser as a one-item list that starts
                // at index 0.
                ArrayList<BigImageInfo> bigImageInfos = new ArrayList<>();

                BigImageInfo bigImageInfo = new BigImageInfo();
                bigImageInfo.setUrl(info.getImg());
                bigImageInfos.add(bigImageInfo);

                Intent intent = new Intent(context, BigImageBrowserActivity.class);
                intent.putParcelableArrayListExtra("BigImageInfos", bigImageInfos);
                intent.putExtra("Select_Index", 0);
                startActivity(intent);
            }
        });
        auditedAdapter.setOnActionListener(new QualificationExamineAdapter.OnActionListener() {

            @Override
            public void onDelete(QualificationCertificationInfo info) {
                // Type 2 makes deleteQualification remove the item from the audited adapter.
                deleteQualification(2, info);
            }

            @Override
            public void onClick5(QualificationCertificationInfo info) {

                ArrayList<BigImageInfo> bigImageInfos = new ArrayList<>();

                BigImageInfo bigImageInfo = new BigImageInfo();
                bigImageInfo.setUrl(info.getImg());
                bigImageInfos.add(bigImageInfo);

                Intent intent = new Intent(context, BigImageBrowserActivity.class);
                intent.putParcelableArrayListExtra("BigImageInfos", bigImageInfos);
                intent.putExtra("Select_Index", 0);
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        submitButton = (Button) findViewById(R.id.qualification_certification_submit_btn);
        titleView = (EmotionTitleView) findViewById(R.id.qualification_certification_etv);
        statusLayout = (StatusLayout) findViewById(R.id.qualification_certification_sl);
        uploadRecyclerView = (RecyclerView) findViewById(R.id.qualification_certification_upload_arv);
        toBeAuditedRecyclerView = (RecyclerView) findViewById(R.id.qualification_certification_tobeAudited_arv);
        auditedRecyclerView = (RecyclerView) findViewById(R.id.qualification_certification_audited_arv);
        toBeAuditedLayout = (LinearLayout) findViewById(R.id.qualification_certification_tobeAudited_ll);
        auditedLayout = (LinearLayout) findViewById(R.id.qualification_certification_audited_ll);

        uploadRecyclerView.setFocusable(false);
        toBeAuditedRecyclerView.setFocusable(false);
        auditedRecyclerView.setFocusable(false);
    }

    private void initRecyclerViews() {
        loadingDialog = new LoadingDialog.Builder(context);


        uploadRecyclerView.setNestedScrollingEnabled(false);
        toBeAuditedRecyclerView.setNestedScrollingEnabled(false);
        auditedRecyclerView.setNestedScrollingEnabled(false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        uploadRecyclerView.setLayoutManager(gridLayoutManager);
        // Starts with 8 free slots; refreshLists lowers the limit once the server list arrives.
        uploadAdapter = new UploadQualificationCertificationAdapter(context, 8);
        uploadRecyclerView.setAdapter(uploadAdapter);

        final int spacing = AppUtils.dpToPx(context, 10);
        uploadRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);

                // Even spacing across the 4 grid columns, including the outer edges
                int column = position % 4;
                // With spacing 40 px, columns 0 to 3 get left/right offsets of 40/10, 30/20, 20/30
                // and 10/40, so each gap between cells adds up to 40, the same as the outer edges.
                outRect.left = spacing - spacing * column / 4;
                outRect.right = (column + 1) * spacing / 4;
                // Only the first row (positions 0 to 3) gets a top gap, while every row gets a
                // bottom gap, so rows are one gap apart.
                if (position < 4) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }
        });

        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        // Divider lines start 108dp from the left edge and run to the child's right edge.
        final float dividerStartX=AppUtils.dpToPxFloat(context, 108);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));

        toBeAuditedAdapter = new QualificationExamineAdapter(context);
        toBeAuditedRecyclerView.setAdapter(toBeAuditedAdapter);
        toBeAuditedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        toBeAuditedRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row reserves dividerHeight below itself, which is the space the divider
                // lines are drawn into.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Draws a line under the visible children from index 1 to childCount - 2, so the
                // first and last visible rows get no drawn line.
                for (int i = 1; i < childCount; i++) {
                    if (i != childCount - 1) {
                        View child = parent.getChildAt(i);
                        float top=child.getBottom();
                        float bottom=top+dividerHeight;
                        c.drawRect(dividerStartX, top, child.getRight(),bottom, dividerPaint);
                    }
                }
            }
        });

        auditedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        auditedAdapter = new QualificationExamineAdapter(context);
        auditedRecyclerView.setAdapter(auditedAdapter);
        auditedRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                for (int i = 1; i < childCount; i++) {
                    if (i != childCount - 1) {
                        View child = parent.getChildAt(i);
                        float top=child.getBottom();
                        float bottom=top+dividerHeight;
                        c.drawRect(dividerStartX, top, child.getRight(),bottom, dividerPaint);
                    }
                }
            }
        });
    }

    public void loadQualifications() {
        // The parsing and splitting run in doInBackground; onSuccess receives both lists and
        // pushes them into the adapters.
        HttpRequest.create("https://api.example/owner/qualification/qualificationList").execute(new ResultCallback<List[]>() {
            @Override
            public List[] doInBackground(String jsonString) {
                List<QualificationCertificationInfo> qualificationCertificationInfos =
                        JsonResultUtils.parseResultList(jsonString, QualificationCertificationInfo.class);

                if (qualificationCertificationInfos != null) {

                    List<QualificationCertificationInfo> toBeAudited = new ArrayList<>();
                    List<QualificationCertificationInfo> audited = new ArrayList<>();

                    // Status "0" and "2" are shown as pending, "1" as audited
                    for (QualificationCertificationInfo qualificationCertificationInfo : qualificationCertificationInfos) {
                        // Items whose status is not "0", "1" or "2" go into neither list and are
                        // not shown.
                        String status = qualificationCertificationInfo.getStatus();
                        if ("0".equals(status) || "2".equals(status)) {
                            toBeAudited.add(qualificationCertificationInfo);
                        } else if ("1".equals(status)) {
                            audited.add(qualificationCertificationInfo);
                        }
                    }

                    // Index 0 holds the pending items and index 1 the audited items; onSuccess
                    // reads them back by these positions.
                    return new List[]{toBeAudited, audited};
                } else {
                    return null;
                }
            }

            @Override
            public void onSuccess(List[] lists) {
                statusLayout.showContent();
                List<QualificationCertificationInfo> toBeAudited = lists[0];
                List<QualificationCertificationInfo> audited = lists[1];

                refreshLists(toBeAudited, audited);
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
            public void onStop() {
                super.onStop();
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }

	private void refreshLists(List<QualificationCertificationInfo> toBeAudited, List<QualificationCertificationInfo> audited) {
		updateLayoutVisibility(toBeAudited.size(), audited.size());
		// For example, 3 pending and 2 audited leave 3 slots; 6 and 4 give -2, which is clamped to
		// 0.
		int countLeft=8 - toBeAudited.size() - audited.size();
		if(countLeft<0){
			countLeft=0;
		}
		uploadAdapter.setMaxCount(countLeft);
		toBeAuditedAdapter.replaceItems(toBeAudited);
		auditedAdapter.replaceItems(audited);
	}

	public void requestStoragePermission() {
        // Request code 1 links this request to openAlbum and onAlbumPermissionDenied through their
        // annotations and the proxy's switch; code 2 does the same for the camera.
        PermissionUtils.request(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCameraPermission() {
        PermissionUtils.request(this, 2, Manifest.permission.CAMERA);
    }

    public void showSelectDialog() {
        PopWindow.Builder builder = new PopWindow.Builder(this);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_qualification_certifivation_select, null);

        // The shared dialog layout has two more options that this screen hides, leaving album,
        // camera and cancel.
        dialogView.findViewById(R.id.tv_watch_big).setVisibility(View.GONE);
        dialogView.findViewById(R.id.tv_select_default).setVisibility(View.GONE);

        TextView tvSelectAlbum = (TextView) dialogView.findViewById(R.id.tv_select_album);
        TextView tvSelectTake = (TextView) dialogView.findViewById(R.id.tv_select_take);
        TextView tvSelectCancel = (TextView) dialogView.findViewById(R.id.tv_select_cancel);
        tvSelectAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the permission request, so it is not left open
                // behind the system prompt or the launched app.
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                requestStoragePermission();
            }
        });
        tvSelectTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                requestCameraPermission();

            }
        });
        tvSelectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        builder.setStyle(PopWindow.PopWindowStyle.PopUp);

        popWindow = builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on with the same request code, 1 or 2, that was given to
        // PermissionUtils.request.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionAllow(requestCode = 1)
    public void openAlbum() {
        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Result code 100 is matched by the album branch in onActivityResult.
        startActivityForResult(intent2, 100);
    }

    @PermissionDeny(requestCode = 1)
    public void onAlbumPermissionDenied() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    @PermissionAllow(requestCode = 2)
    public void openCamera() {
        // The file is named by the current time in milliseconds, and its parent folders are
        // created so that the camera app has a place to write the full-size photo.
        File file = new File(StoragePaths.getCameraDir(context) + "/" + System.currentTimeMillis());
        file.getParentFile().mkdirs();
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(context, file));
        startActivityForResult(intent, 101);
    }

    @PermissionDeny(requestCode = 2)
    public void onCameraPermissionDenied() {
        ToastUtil.showToastMessage("拍摄失败,权限未打开");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the selection and the button unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Uri tempUri = data.getData();
                    // Turns the content URI into a file path, because the upload adapter and the
                    // compression step both work on paths.
                    String imageFilePath = AppUtils.getImageRealPath(context, tempUri);
                    uploadAdapter.addItem(imageFilePath);
                    updateSubmitButton();
                    break;

                case 101:
                    uploadAdapter.addItem(currentPhotoPath);
                    updateSubmitButton();
                    break;
            }
        }

    }

    private void updateSubmitButton() {
        // Shows the active background only while at least one image is selected for upload.
        if (uploadAdapter != null && uploadAdapter.getSize() > 0) {
            submitButton.setBackgroundResource(R.drawable.qualification_certification_shape);
        } else {
            submitButton.setBackgroundColor(Color.parseColor("#E6EBEE"));
        }
    }

	private void updateLayoutVisibility(int sizeToBeAudited, int sizeAudited) {

		// Once the server holds 8 or more items, the picker grid is hidden altogether.
		if (sizeToBeAudited + sizeAudited >= 8) {
			uploadRecyclerView.setVisibility(View.GONE);
		} else {
			uploadRecyclerView.setVisibility(View.VISIBLE);
		}

		if (sizeToBeAudited > 0) {
			toBeAuditedLayout.setVisibility(View.VISIBLE);
		} else {
			toBeAuditedLayout.setVisibility(View.GONE);
		}

		if (sizeAudited > 0) {
			auditedLayout.setVisibility(View.VISIBLE);
		} else {
			auditedLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Created while the activity is constructed, so messages are handled on the main thread, where
     * uploadNext may touch adapters and views.
     */
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// The compression thread packs the queue of compressed paths at index 0 and
					// the compressed-to-original map at index 1.
					Object[] objects=(Object[]) msg.obj;
					Queue<String> urls= (Queue<String>) objects[0];
					Map<String,String> mapUrls= (Map<String, String>) objects[1];
					uploadNext(urls,mapUrls);
					break;
			}
		}
	};

	private void compressAndUpload() {
		// The dialog is shown here and stays up until uploadNext finds the queue empty.
		loadingDialog.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Takes the adapter's current selection on the worker thread and compresses each
				// image into the compress directory under a time-based name.
				List<String> images = uploadAdapter.getItems();
				Queue<String> compressedImages = new LinkedList<>();
				Map<String, String> map = new HashMap<>();
				for (String image : images) {
					String compressImage = com.prilavia.academy.util.BitmapUtils.saveRotatedBitmap(image
							, 2000,2000, StoragePaths.getCompressDir(context), System.currentTimeMillis() + "", 90,false);
					compressedImages.offer(compressImage);
					// Keys each compressed path to the original path so that, after an upload
					// succeeds, the original can be removed from the upload grid.
					map.put(compressImage, image);
				}
				Object[] objects={compressedImages, map};
				Message message = Message.obtain();
				message.what = 0;
				message.obj = objects;
				handler.sendMessage(message);
			}
		}.start();
    }

    /**
     * Uploads one image per call and calls itself again from each callback, so requests run one
     * after another rather than in parallel.
     */
    private void uploadNext(final Queue<String> compressedImages, final Map<String, String> map) {
        final String compressImage = compressedImages.poll();
        // An empty queue ends the chain; with 3 images there are 3 requests, and the fourth call
        // dismisses the dialog.
        if (compressImage == null) {
            loadingDialog.dismiss();
            updateSubmitButton();
        } else {

            HttpRequest.create("https://api.example/owner/qualification/addQualification").upload(new FileParam(compressImage, "qualification"), new ProgressCallback() {
                @Override
                public void onProgress(long bytesTransferred, long totalBytes, double percent) {

                }

                @Override
                public QualificationCertificationInfo doInBackground(String jsonString) {
                    return JsonResultUtils.parseResult(jsonString, QualificationCertificationInfo.class);
                }

                @Override
                public void onSuccess(Object result) {
                    QualificationCertificationInfo qualificationCertificationInfo = (QualificationCertificationInfo) result;
                    // The new server item is marked "0" so it counts as pending, matching the
                    // split done in loadQualifications.
                    qualificationCertificationInfo.setStatus("0");
                    toBeAuditedAdapter.addItem(qualificationCertificationInfo);


                    updateLayoutVisibility(toBeAuditedAdapter.getItemCount(), auditedAdapter.getItemCount());



					// For example, after this upload 4 pending and 1 audited leave 3 slots, which
					// becomes the upload adapter's new limit.
					int countLeft=8 - toBeAuditedAdapter.getItemCount() - auditedAdapter.getItemCount();
					if(countLeft<0){
						countLeft=0;
					}
					// Removes the original of this upload from the upload grid, using the map to
					// find it from the compressed path.
					uploadAdapter.removeItemWithLimit(map.get(compressImage), countLeft);
					uploadNext(compressedImages, map);
                }

                @Override
                public void onNetFailed() {
                    // A failed upload skips to the next image; since only onSuccess removes items,
                    // the failed image stays selected in the grid.
                    uploadNext(compressedImages, map);
                }

                @Override
                public void onFailure() {
                    uploadNext(compressedImages, map);
                }
            });
        }
    }

    public void deleteQualification(final int type, final QualificationCertificationInfo qualification) {
        // Sends the item's id as qua_id and, when the delete succeeds, updates only the local
        // lists, without reloading the server list.
        HttpRequest.create("https://api.example/owner/qualification/delQualification").addParam("qua_id", qualification.getId()).execute(new ResultCallback<DeleteQualificationInfo>() {
            @Override
            public DeleteQualificationInfo doInBackground(String jsonString) {
                return JsonResultUtils.parseResult(jsonString, DeleteQualificationInfo.class);
            }

            @Override
            public void onSuccess(DeleteQualificationInfo deleteQualificationInfo) {
                // Type 1 means pending, and any other value is treated as audited.
                if (type == 1) {
                    toBeAuditedAdapter.removeItem(qualification);
                } else {
                    auditedAdapter.removeItem(qualification);
                }

                updateLayoutVisibility(toBeAuditedAdapter.getItemCount(), auditedAdapter.getItemCount());

				// Each delete frees a slot: with 2 pending and 3 audited left after the removal,
				// the upload limit becomes 3.
				int countLeft=8 - toBeAuditedAdapter.getItemCount() - auditedAdapter.getItemCount();
				if(countLeft<0){
					countLeft=0;
				}
				uploadAdapter.setMaxCount(countLeft);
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
            public void onStop() {
                super.onStop();
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }
}
