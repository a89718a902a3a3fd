/*
 * Starts the crop screen for a result, from either an Activity or a support Fragment. The input
 * and output paths go into the Intent as file Uris, together with the compression format name,
 * quality and aspect ratio taken from the CompressConfig. The result comes back to the caller's
 * onActivityResult under the given requestCode.
 */
package com.prilavia.academy.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.prilavia.academy.activity.CropImageActivity;
import com.prilavia.academy.util.image.CompressConfig;

import java.io.File;

/**
 * 裁剪图片
 */

public class CropImageUtils {

    public static void startCropForResult(Activity activity, int requestCode, String input, String output,
                                          CompressConfig compressConfig) {
        File outFile = new File(output);
        // The output's parent directories are created first so the crop screen can write there.
        // The output path must have a parent directory, or getParentFile returns null here.
        outFile.getParentFile().mkdirs();
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("extra_crop_input_uri", Uri.fromFile(new File(input)));
        intent.putExtra("extra_crop_output_uri", Uri.fromFile(outFile));
        intent.putExtra("extra_crop_compress_format", compressConfig.getFormat().name());
        intent.putExtra("extra_crop_compress_quality", compressConfig.getQuality());
        intent.putExtra("extra_crop_aspect_ratio", compressConfig.getScale());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCropForResult(Fragment fragment, int requestCode, String input, String output,
                                          CompressConfig compressConfig) {
        File outFile = new File(output);
        outFile.getParentFile().mkdirs();
        // The Intent is built from the fragment's context, but the result is routed back through
        // the fragment itself.
        Intent intent = new Intent(fragment.getContext(), CropImageActivity.class);
        intent.putExtra("extra_crop_input_uri", Uri.fromFile(new File(input)));
        intent.putExtra("extra_crop_output_uri", Uri.fromFile(outFile));
        intent.putExtra("extra_crop_compress_format", compressConfig.getFormat().name());
        intent.putExtra("extra_crop_compress_quality", compressConfig.getQuality());
        intent.putExtra("extra_crop_aspect_ratio", compressConfig.getScale());
        fragment.startActivityForResult(intent, requestCode);
    }
}
