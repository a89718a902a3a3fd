/*
 * Downloads a possibly very tall introduction image to a file with Glide and shows it at full
 * width as a stack of ImageViews, one per horizontal strip of at most 4000 source rows. Glide
 * calls the RequestListener's onResourceReady before the SimpleTarget's. The listener first sizes
 * contentLayout and creates the empty strip views, then the target decodes each strip with
 * BitmapRegionDecoder into the matching view. The imageViews list is the state shared by the two
 * callbacks: the target relies on its size and order to pick each strip's source rectangle.
 */
package com.prilavia.academy.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.util.LogUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LessonIntroduceFragment extends BaseFragment {
    public static final String TAG = LessonIntroduceFragment.class.getSimpleName();

    private LinearLayout contentLayout;
    private String introduceUrl;

    private float scale;
    private int imageWidth, imageHeight;

    private List<ImageView> imageViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_introduce, null);
        bindViews(view);
        // The list is a field, so strips from an earlier onCreateView are dropped before a new
        // download adds strips for the new layout.
        imageViews.clear();

        Bundle bundle = getArguments();
        introduceUrl = bundle.getString("introduce_url");
        GlideUtils.with(context)
                .downloadOnly()
                .load(introduceUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to notify the target, which does not
                        // override failure handling, so a failed download leaves the layout empty.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(resource.getAbsolutePath(), false);

                            ViewGroup.LayoutParams llParams = contentLayout.getLayoutParams();
                            imageWidth = contentLayout.getWidth() -contentLayout.getPaddingLeft() - contentLayout.getPaddingRight();
                            // Scale maps source pixels to screen pixels: a 1000 x 9000 image in a
                            // layout 720 px wide inside its padding gives scale 0.72 and
                            // imageHeight 6480, so the layout becomes 6480 px tall plus its top
                            // and bottom padding.
                            scale = (float) imageWidth / (float) mDecoder.getWidth();
                            imageHeight = Math.round((float) mDecoder.getHeight() * scale);
                            llParams.height = imageHeight + contentLayout.getPaddingTop() + contentLayout.getPaddingBottom();
                            llParams.width = imageWidth;
                            contentLayout.setLayoutParams(llParams);

                            // One ImageView per horizontal strip of the image
                            int chunkSize = 4000;
                            // Rounds up so a partial last strip is counted: 9000 rows give
                            // ceil(9000 / 4000) = 3 strips.
                            int chunkNumber = (int) Math.ceil(mDecoder.getHeight() / (double) chunkSize);
                            for (int i = 0; i < chunkNumber; i++) {
                                ImageView imageView = new ImageView(context);
                                // The last strip covers only the remaining rows, so in the example
                                // it is (9000 - 8000) * 0.72 = 720 px tall while full strips get
                                // 4000 * 0.72 = 2880 px; heights are truncated to int, so their
                                // sum can fall slightly short of imageHeight.
                                if (i == chunkNumber - 1) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            (int) (scale * (float) (mDecoder.getHeight() - i * chunkSize)));
                                    imageView.setLayoutParams(params);
                                } else {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            (int) (scale * (float) chunkSize));
                                    imageView.setLayoutParams(params);
                                }
                                // FIT_XY stretches each decoded strip to fill its view, which
                                // already has the scaled size.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageViews.add(imageView);
                                contentLayout.addView(imageView);
                            }
                        } catch (IOException e) {
                            LogUtils.logInfo("error", "大图加载失败");
                        }
                        // Returning false passes the downloaded file on to the target below, which
                        // does the decoding.
                        return false;
                    }
                })
                .into(new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        try {
                            BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(resource.getAbsolutePath(), false);
                            Rect rect;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 uses two bytes per pixel and has no alpha, half the memory
                            // of the default ARGB_8888.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;

                            // Must equal the chunkSize used in the listener, or the rectangles
                            // would not line up with the strip heights computed there.
                            int chunkSize = 4000;
                            for (int i = 0; i < imageViews.size(); i++) {
                                Bitmap bitmap;
                                if (i == imageViews.size() - 1) {
                                    // The last rectangle runs to the image bottom; in the example
                                    // the three rectangles cover rows 0-4000, 4000-8000 and
                                    // 8000-9000 at full source width.
                                    rect = new Rect(0, i * chunkSize, mDecoder.getWidth(), mDecoder.getHeight());
                                } else {
                                    rect = new Rect(0, i * chunkSize, mDecoder.getWidth(), (i + 1) * chunkSize);
                                }
                                bitmap = mDecoder.decodeRegion(rect, options);
                                imageViews.get(i).setImageBitmap(bitmap);
                            }
                        } catch (IOException e) {
                            LogUtils.logInfo("error", "大图加载失败");
                        }

                    }
                });

        return view;
    }

    private void bindViews(View view) {
        contentLayout = view.findViewById(R.id.introduce_ll);
    }

}
