/*
 * Hosts a crop screen for an image the caller passes in by content or file URI. onCreate binds the
 * crop view, reads the intent extras, and sets up the two buttons. It then starts processImage,
 * which decodes and rotates the source on a worker thread and writes a copy to the compress
 * directory. The handler hands that copy to the crop view on the UI thread. The crop button saves
 * the crop to the caller's output URI. Every exit path sets RESULT_OK with "extra_crop_status" 1
 * for success or 2 for failure, so callers must read that extra rather than the result code.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.BitmapUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.image.CompressConfig;
import com.prilavia.academy.view.LoadingDialog;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private TextView cancelTv;
    private TextView cropTv;
    private int compressQuality;//图片压缩比例
    private Bitmap.CompressFormat compressFormat;//图片压缩格式
    private LoadingDialog.Builder loadingDialog;//Loading弹框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        StatusBarUtil.setTranslucentStatus(this);

        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        cropView = (UCropView) findViewById(R.id.crop_image_ucv);
        cancelTv = (TextView) findViewById(R.id.crop_image_cancel_tv);
        cropTv = (TextView) findViewById(R.id.crop_image_crop_tv);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
    }

    private void initData() {
        loadingDialog = new LoadingDialog.Builder(context);
        // Both URIs are read before any check so that the overlay and aspect ratio are set up even
        // on the early-exit path below.
        Uri imageUri = getIntent().getParcelableExtra("extra_crop_input_uri");
        Uri outUri = getIntent().getParcelableExtra("extra_crop_output_uri");
        String format = getIntent().getStringExtra("extra_crop_compress_format");
        // Enum.valueOf needs an exact constant name such as "PNG" or "JPEG", and throws
        // IllegalArgumentException for any other non-empty string; a missing or empty extra keeps
        // the field null and falls to the default on the next line.
        if (!StringUtil2.isEmpty(format)) {
            compressFormat = Bitmap.CompressFormat.valueOf(format);
        }
        compressFormat = compressFormat == null ? CompressConfig.DEFAULT_FORMAT : compressFormat;
        // Defaults are quality 90 and ratio 1, which gives a square crop when the caller passes no
        // ratio.
        compressQuality = getIntent().getIntExtra("extra_crop_compress_quality", 90);
        float aspectRatio = getIntent().getFloatExtra("extra_crop_aspect_ratio", 1);

        cropImageView.setScaleEnabled(true);
        // Gesture rotation is off because processImage has already baked the EXIF rotation into
        // the pixels it hands to the view.
        cropImageView.setRotateEnabled(false);
        cropImageView.setTargetAspectRatio(aspectRatio);

        overlayView.setDimmedColor(Color.parseColor("#B2000000"));
        // Colour 0 and stroke width 0 make the frame invisible even though it is shown, so only
        // the dimmed area marks the crop bounds.
        overlayView.setCropFrameColor(0);
        overlayView.setCropFrameStrokeWidth(0);
        overlayView.setShowCropFrame(true);
        overlayView.setShowCropGrid(false);

        // Without both URIs there is nothing to crop into, so the screen closes at once with
        // failure status 2.
        if (imageUri == null || outUri == null) {
            setResult(RESULT_OK, new Intent().putExtra("extra_crop_status", 2));
            finish();
            return;
        }
        //判断是否旋转图片
        processImage(imageUri);
    }

    private void initListeners() {
        cancelTv.setOnClickListener(this);
        cropTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_image_cancel_tv:
                finish();
                break;
            case R.id.crop_image_crop_tv:
                cropImage();
                break;
        }
    }

    /**
     * The loading dialog stays up until the library reports back; both callbacks dismiss it and
     * finish. The cropped image goes to the output URI given to setImageUri, so the result intent
     * carries only the status.
     */
    private void cropImage() {
        loadingDialog.show();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                loadingDialog.dismiss();
                setResult(RESULT_OK, new Intent().putExtra("extra_crop_status", 1));
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                loadingDialog.dismiss();
                setResult(RESULT_OK, new Intent().putExtra("extra_crop_status", 2));
                finish();
            }
        });
    }

    /**
     * Decoding and writing the file run off the UI thread; results come back only through handler,
     * which keeps the crop view from being touched on the worker.
     */
    private void processImage(final Uri imageUri) {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String realPath = AppUtils.getImageRealPath(context, imageUri);
                // The decode is capped by the 2000 by 2000 arguments, which limits memory for
                // large camera photos before the extra rotated copy is made.
                Bitmap source = BitmapUtils.decodeSampled(realPath, 2000, 2000, false);
                if (source == null) {
                    // An empty message has a null obj, which handleMessage reads as failure.
                    handler.sendEmptyMessage(0);
                    return;
                }
                // The EXIF angle is applied through a Matrix; for an angle of 0 the matrix is
                // identity and createBitmap may return the source object itself.
                int rotateDegrees = BitmapUtils.readExifRotation(realPath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegrees);
                Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // The source is recycled only when createBitmap made a new bitmap, because
                // recycling the shared object would also destroy rotatedBitmap.
                if (rotatedBitmap != source) {
                    source.recycle();
                }
                // The file extension and the boolean passed to saveBitmap follow compressFormat,
                // so a PNG request gives a .png copy and any other format gives a .jpg one; the
                // current time in milliseconds names the file.
                if (compressFormat == Bitmap.CompressFormat.PNG) {
                    String compressPath = BitmapUtils.saveBitmap(rotatedBitmap, StoragePaths.getCompressDir(context), System.currentTimeMillis() + ".png", compressQuality, true);
                    Uri inputUri = AppUtils.getFileUri(context, new File(compressPath));
                    Message msg = new Message();
                    msg.obj = inputUri;
                    handler.sendMessage(msg);
                } else {
                    String compressPath = BitmapUtils.saveBitmap(rotatedBitmap, StoragePaths.getCompressDir(context), System.currentTimeMillis() + ".jpg", compressQuality, false);
                    Uri inputUri = AppUtils.getFileUri(context, new File(compressPath));
                    Message msg = new Message();
                    msg.obj = inputUri;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so this Handler is bound to the main
     * looper and handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            Uri inputUri = (Uri) msg.obj;
            if (inputUri == null) {
                setResult(RESULT_OK, new Intent().putExtra("extra_crop_status", 2));
                finish();
                return;
            }
            // The output URI is read again from the intent because initData kept it only in a
            // local variable.
            Uri outUri = getIntent().getParcelableExtra("extra_crop_output_uri");
            try {
                cropImageView.setImageUri(inputUri, outUri);
            } catch (Exception e) {
                setResult(RESULT_OK, new Intent().putExtra("extra_crop_status", 2));
                finish();
            }
        }
    };
}
