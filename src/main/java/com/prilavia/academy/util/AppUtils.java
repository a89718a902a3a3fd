/*
 * Static Android helpers grouped in one class with no fields, so no state is shared between calls.
 * The persistent state they touch is phone preferences (a cached device id and two message-alert
 * flags) plus the user info and SDK options held by the application instance. Images flow from
 * getImagePath or getImageRealPath into compressImage, which reads the EXIF angle, decodes at a
 * power-of-two sample size, rotates with rotateBitmap and writes a JPEG with saveBitmap. The
 * largest member builds a two-step phone-binding dialog whose anonymous listeners share state
 * through one-element arrays and drive two network requests and a resend countdown.
 */
package com.prilavia.academy.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter2.Callback;
import com.prilavia.academy.activity.ExitAppActivity;
import com.prilavia.academy.activity.WebViewActivity;
import com.prilavia.academy.adapter.PopupAdapter;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.view.LoadingDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.transitionseverywhere.ArcMotion;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AppUtils {

    /**
     * @description：dp转像素float型
     */
    public static float dpToPxFloat(Context context, float dp) {
        // applyDimension multiplies dp by the display density with no rounding, so at density 2.0
        // a value of 12dp becomes 24.0f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * @description：dp转像素int型
     */
    public static int dpToPx(Context context, float dpValue) {
        // Same density conversion as dpToPxFloat; the float is kept so it can be rounded below.
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
        // Adding 0.5f before the int cast rounds non-negative values to the nearest pixel. For
        // example, 0.5dp at density 1.5 is 0.75, and 1.25 truncates to 1, whereas plain truncation
        // would give 0 and a hairline divider would disappear.
        return (int) (scale + 0.5f);
    }


    /**
     * @description：sp转像素float型
     */
    public static float spToPxFloat(Context context, float sp) {
        // SP units scale by scaledDensity, which also follows the user's system font-size setting,
        // so the result can differ from the dp result for the same number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());

    }

    /**
     * @description：sp转像素int型
     */
    public static int spToPx(Context context, float sp) {
        // Rounds to the nearest pixel exactly as dpToPx does, using the sp scale instead of the dp
        // scale.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);

    }

    /**
     * @description：px转sp
     */
    public static float pxToSp(Context context, float px) {
        // Inverse of spToPxFloat without rounding, so 36px at a scaledDensity of 3.0 gives 12.0.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 本地设备号
     */
    public static String getLocalDeviceId(Context context) {
        // The id is cached under "local_device_id" so every later call returns the same value,
        // including a generated random one.
        SharedPreferences sharedPreferences = UserConfigStore.getPhonePrefs(context);
        String localDeviceId = sharedPreferences.getString("local_device_id", "");
        // An empty string means nothing has been stored yet; only then is the system id read.
        if (localDeviceId.equals("")) {
            localDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // An empty system id or one equal to this fixed value is replaced with a random UUID.
            // Such an id is then stable only until the app's preferences are cleared.
            if (StringUtil2.isEmpty(localDeviceId)
                    || "9774d56d682e549c".equals(localDeviceId)) {
                localDeviceId = UUID.randomUUID().toString();
            }
            // commit writes synchronously, so the value is on disk before the method returns and a
            // second caller cannot generate a different UUID from an unsaved state.
            sharedPreferences.edit().putString("local_device_id", localDeviceId).commit();
        }
        return localDeviceId;

    }

    /**
     * @description：获取版本名
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            // Any failure, such as the package not being found, is logged and leaves versionName
            // null, so callers must handle a null return.
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The width comes from the resources' current display metrics, so it changes with
        // orientation; the local DisplayMetrics instance is not read.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The height comes from the same resources' metrics as getScreenWidth; the local
        // DisplayMetrics instance is not read.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @description：隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A window token is only available from a focused view; with nothing focused the call does
        // nothing.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @description：切换键盘
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no target to attach the keyboard to, so the keyboard state
        // is toggled instead. When a view has focus, the keyboard is only ever shown, never
        // hidden.
        if (activity.getCurrentFocus() == null) {
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        } else {
            imm.showSoftInput(activity.getCurrentFocus(), 0);
        }
    }

    /**
     * @description：计算两种颜色进度颜色
     */
    public static int blendColor(int fromColor, int toColor, float ratio) {
        // Each RGB channel is interpolated linearly as from + (to - from) * ratio. For example,
        // black to pure red at a ratio of 0.5 gives a red channel of 127.5, cast to 127. Alpha is
        // dropped because Color.rgb builds an opaque color, and a ratio is expected to be between
        // 0 and 1.
        final int r = Color.red(fromColor);
        final int g = Color.green(fromColor);
        final int b = Color.blue(fromColor);
        return Color.rgb((int) ((Color.red(toColor) - r) * ratio + r),
                (int) ((Color.green(toColor) - g) * ratio + g),
                (int) ((Color.blue(toColor) - b) * ratio + b));
    }

    /**
     * @description：判断应用是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        // Application context is used only to obtain the system service.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = am
                .getRunningAppProcesses();
        // A null process list is treated as "not in foreground".
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process whose name exactly equals the package name is matched, so a
                // secondary process named with a ":suffix" never counts.
                if (process.processName.equals(packageName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断虚拟键盘是否弹出
     */
    public static boolean isKeyboardShowing(Activity activity) {
        // The keyboard height is estimated as the decor view height minus the bottom of the
        // visible frame minus the navigation bar height. For example, 1920 − 1794 − 126 = 0 means
        // no keyboard, while 1920 − 1080 − 0 = 840 means the keyboard is showing.
        int contentHeight = activity.getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // 虚拟键盘高度
        int virtualKeyboardHeight = contentHeight - r.bottom - getNavigationBarHeight(activity);
        if (virtualKeyboardHeight > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取虚拟导航栏的高度
     */
    private static int getNavigationBarHeight(Activity activity) {
        // A single metrics object is reused, so usableHeight must be read before getRealMetrics
        // overwrites it.
        final DisplayMetrics metrics = new DisplayMetrics();
        // 这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        // 获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // The difference between the full height and the usable height is taken as the navigation
        // bar height. It is clamped at 0 when the two heights match.
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /**
     * @description：get image path
     */
    public static String getImagePath(Context context, Uri imageUri) {
        String imagePath = null;
        // A null Uri returns null without querying anything.
        if (imageUri != null) {

            // Any Uri whose string contains "content" anywhere is queried through the media
            // provider; every other Uri is treated as a plain file path.
            if (!imageUri.toString().contains("content")) {
                imagePath = imageUri.getPath();
            } else {
                Cursor cursor = null;
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    CursorLoader cursorLoader = new CursorLoader(
                            context, imageUri, proj, null, null, null);
                    // loadInBackground runs the query synchronously on the calling thread.
                    cursor = cursorLoader.loadInBackground();

                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // The result of moveToFirst is not checked. With an empty cursor, getString
                    // throws, the exception is swallowed, and imagePath stays null.
                    cursor.moveToFirst();

                    imagePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return imagePath;
    }

    /**
     * @description：压缩图片（默认压缩）
     * @param context 上下文
     * @param path 源路径
     * @return 结果路径
     */
    public static String compressImageWithDefaults(Context context, String path) {
        // A null path yields "" here, while compressImage itself returns null for a missing file,
        // so callers see two different "nothing" values.
        if (path == null) {
            return "";
        }
        // The defaults cap the longest side near 512px and use JPEG quality 40.
        return compressImage(context, path, 512, 40);
    }

    /**
     * @description：压缩图片（可以指定参数），小于150KB的图片直接返回源路径
     * @param context 上下文
     * @param oldPath 源路径
     * @param maxGraphicSize 最大边长
     * @param quality JPEG压缩质量
     * @return 结果路径
     */
    public static String compressImage(Context context, String oldPath, int maxGraphicSize, int quality) {
        // The return value has four meanings: null when the file is missing, the original path
        // when the file is under 150KB, "" when the image is too tall, and otherwise the new JPEG
        // path.
        File file = new File(oldPath);
        if (!file.exists()) {
            return null;
        }
        String path = oldPath;
        long size = file.length();
        // Integer division rounds down, so a file of 153599 bytes counts as 149KB and is returned
        // unchanged.
        long k = size / 1024;
        if (k >= 150) {
            int degree = getExifRotation(oldPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            BitmapFactory.decodeFile(oldPath, options);
            // 对照片进行检查，防止海量细长图进入应用
            if (options.outHeight > options.outWidth * 3) {
                ToastUtil.showToastMessage("图片过长");
                return "";
            }
            int scale = 1;
            if (options.outWidth > maxGraphicSize
                    || options.outHeight > maxGraphicSize) {
                // The sample size is 2 raised to the rounded value of log(max / longestSide) /
                // log(0.5). For 4000x3000 and a max of 512, the ratio 0.128 gives 2.97, rounded to
                // 3, so the scale is 8 and the decode is 500x375. Because the exponent is rounded
                // rather than ceiled, a 1400px side gives 1.45, rounded to 1, so the scale is 2
                // and the result is 700px, which is above the max.
                scale = (int) Math.pow(
                        2.0,
                        (int) Math.round(Math.log(maxGraphicSize
                                / (double) Math.max(options.outHeight,
                                options.outWidth))
                                / Math.log(0.5)));
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // This second decode allocates pixels at 1/scale of each dimension. It can return null
            // for an undecodable file, and saveBitmap then reports the failure.
            Bitmap bitmap = BitmapFactory.decodeFile(oldPath, options);
            // 按EXIF方向旋转图片
            if (degree != 0) {
                // rotateBitmap already recycles its input when it creates a new bitmap, and the
                // returned copy replaces the decoded one.
                Bitmap tmp = rotateBitmap(degree, bitmap);
                if (tmp != null && tmp != bitmap) {
                    bitmap.recycle();
                    bitmap = tmp;
                }
            }
            // The output name is the current time in milliseconds inside the app's image
            // directory; saveBitmap replaces any file already at that path.
            path = StoragePaths.getImageDir(context)
                    + System.currentTimeMillis() + ".jpg";
            if (!StringUtil2.isEmpty(path)) {
                saveBitmap(path, bitmap, quality);
            }
        }
        return path;
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // postRotate around the origin combined with createBitmap yields the rotated image in a
        // new bitmap sized to fit. For 90 or 270 degrees, width and height swap.
        Matrix m = new Matrix();
        m.postRotate((float) degree);
        // The final true argument enables filtering, which smooths the pixels during the
        // transform.
        Bitmap btp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        // The source is recycled only when a distinct bitmap was created. After this call, callers
        // must use only the returned bitmap.
        if (btp != null && btp != bitmap) {
            bitmap.recycle();
            bitmap = btp;
        }
        return bitmap;
    }

    public static void saveBitmap(String path, Bitmap bitmap, int quality) {
        // A null bitmap shows a failure toast and writes nothing.
        if (bitmap == null) {
            ToastUtil.showToastMessage("保存失败");
        } else {
            File tmpFile = new File(path);
            BufferedOutputStream os = null;
            // Missing parent directories are created so that createNewFile can succeed. An
            // existing file at the path is deleted so the new JPEG replaces it.
            if (!tmpFile.exists()) {
                if (!tmpFile.getParentFile().exists()) {
                    tmpFile.getParentFile().mkdirs();
                }
            } else {
                tmpFile.delete();
            }
            try {
                tmpFile.createNewFile();
                os = new BufferedOutputStream(new FileOutputStream(tmpFile));
                // Encodes as JPEG at the given quality (0–100). I/O errors are swallowed, so the
                // caller gets no signal of a partial or missing file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                // The stream is closed in finally whether or not compression threw.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ECLAIR)

    public static int getExifRotation(String imgPath) {
        try {
            // Reads the orientation tag and defaults to 1, meaning normal, when the tag is absent.
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            int degree = 0;
            // Only the three pure rotations map to an angle. Mirrored or transposed orientations
            // fall through to 0 and are not corrected.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    break;
            }
            return degree;
        } catch (IOException e) {
            // An unreadable file yields 0, so compressImage skips rotation rather than failing.
            return 0;
        }
    }

    /**
     * 是否安装应用
     * @param context 上下文
     * @param packagename 包名
     * @return true 安装  false 未安装
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        // A null or empty package name returns false without asking the package manager.
        if (!TextUtils.isEmpty(packagename)) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is unknown. The
                // GET_UNINSTALLED_PACKAGES flag also reports packages that were uninstalled but
                // still keep their data.
                context.getPackageManager().getApplicationInfo(packagename,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @description：在指定view下方显示列表弹窗
     * @param context
     * @param data 数据源
     * @param parentView 父view
     * @param popupWindow popwindow
     * @return 列表的adapter
     */
    public static PopupAdapter showPopupList(Context context, List<String> data, View parentView, final PopupWindow popupWindow, PopupAdapter.OnItemClickListener onItemClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_top, null);
        // Tapping the popup's root view, outside the list rows, dismisses the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        final PopupAdapter popupAdapter = new PopupAdapter(context, data);
        // A one-column vertical staggered grid behaves as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Half a dp rounds to 1px at density 1.0 (0.5 + 0.5) and to 2px at density 3.0 (1.5 +
        // 0.5).
        final int dividerHeight = dpToPx(context, 0.5f);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row reserves dividerHeight pixels below itself; onDraw paints the divider
                // into that gap.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // The loop skips the last currently attached child, so no line is drawn under the
                // bottom visible row.
                for (int i = 0; i < childCount; i++) {
                    if (i != (childCount - 1)) {
                        View child = parent.getChildAt(i);
                        float top = child.getBottom();
                        float bottom = top + dividerHeight;
                        c.drawRect(child.getLeft(), top, child.getRight(), bottom, dividerPaint);
                    }
                }
            }
        });

        recyclerView.setAdapter(popupAdapter);
        popupAdapter.setOnItemClickListener(onItemClickListener);

        // Content and size are set on every call, even when the call ends up only dismissing the
        // popup.
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A second call while the popup is showing just closes it, so the same call toggles the
        // popup.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Setting a background drawable is what lets outside touches dismiss the popup on
            // older platform versions.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // On N and later, the height is set to the screen height minus the anchor's bottom in
            // screen coordinates, so the list fills the space below the anchor. For example, 1920
            // − 300 gives 1620px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                parentView.getGlobalVisibleRect(rect);
                int h = parentView.getResources().getDisplayMetrics().heightPixels - rect.bottom;        // 菜单的高度
                popupWindow.setHeight(h);
                popupWindow.showAsDropDown(parentView);
            } else {
                popupWindow.showAsDropDown(parentView, 0, 0);
            }

            // update applies the settings made above to the window that is already showing.
            popupWindow.update();
        }
        // The adapter is returned so the caller can change its data later.
        return popupAdapter;
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * @description：获取图片真实路径
     */
    public static String getImageRealPath(Context context, Uri imageUri) {
        String imagePath = null;
        // Same lookup as getImagePath, except that a null Uri throws here instead of returning
        // null, and failures are logged instead of silently dropped.
        if (imageUri.toString().contains("content")) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                CursorLoader cursorLoader = new CursorLoader(
                        context, imageUri, proj, null, null, null);
                cursor = cursorLoader.loadInBackground();
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        } else {
            imagePath = imageUri.getPath();
        }
        return imagePath;
    }

    /**
     * @description：清空最近联系人的历史消息
     */
    public static void clearRecentContacts() {
        // The query is asynchronous, so histories are cleared later on the callback, after this
        // method has returned.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                // Only result code 200 with a non-null list counts as success; anything else
                // leaves every history untouched.
                if (code != 200 || recents == null) {
                    return;
                }
                for (RecentContact recent : recents) {
                    // Clears the stored messages for each contact using its id and session type.
                    NIMClient.getService(MsgService.class)
                            .clearChattingHistory(recent.getContactId(), recent.getSessionType());
                }
            }
        });
    }

    /**
     * @description：是否提醒消息
     * @param cxt 上下文
     * @param ring 铃声
     */
    public static void setRingNotify(Context cxt, boolean ring) {
        SharedPreferences sharedPreferences = UserConfigStore.getPhonePrefs(cxt);
        // The flag is saved first so it survives restarts, then pushed to the running IM client.
        sharedPreferences.edit().putBoolean("local_message_voicenotify", ring).commit();
        // The SDK options object is shared through the application instance and changed in place,
        // so the new ring setting stays for later reads of that object.
        SDKOptions sdkOptions = EmotionApp.getInstance().getSdkOptions();
        sdkOptions.statusBarNotificationConfig.ring = ring;
        NIMClient.updateStatusBarNotificationConfig(sdkOptions.statusBarNotificationConfig);
    }
    /**
     * @description：是否提醒消息
     * @param cxt 上下文
     * @param vibrate 来消息时震动
     */
    public static void setVibrateNotify(Context cxt, boolean vibrate) {
        SharedPreferences sharedPreferences = UserConfigStore.getPhonePrefs(cxt);
        // Same pattern as setRingNotify: persist the flag, change the shared notification config
        // in place, then push it to the client.
        sharedPreferences.edit().putBoolean("local_message_vibratenotify", vibrate).commit();
        SDKOptions sdkOptions = EmotionApp.getInstance().getSdkOptions();
        sdkOptions.statusBarNotificationConfig.vibrate = vibrate;
        NIMClient.updateStatusBarNotificationConfig(sdkOptions.statusBarNotificationConfig);
    }
    /**
     * @description：显示绑定手机弹窗
     * @param context 上下文
     * @param showFrist 是否显示初始界面（一个跳转界面）
     * @return 返回值代表该用户是否绑定手机，true表示没有绑定，将显示弹窗，false表示已绑定，未显示弹窗
     */
    public static boolean showBindPhoneDialog(Context context, boolean showFrist) {
        // Delegates with a null callback, so nothing is notified when binding succeeds.
        return showBindPhoneDialogWithListener(context, showFrist, null);
    }
    /**
     * @description：显示绑定手机弹窗，绑定成功后回调callback
     */
    public static boolean showBindPhoneDialogWithListener(final Context context, boolean showFirst, final Callback callback) {
        String mobilAuthStatus = EmotionApp.getInstance().getUserDetailInfo().getMobileAuthStatus();
        // A status of "1" means the phone is already bound; the method returns false and builds no
        // UI.
        if ("1".equals(mobilAuthStatus)) {//已绑定
            return false;
        } else {//未绑定
            // Anonymous listeners can only capture final locals, so these one-element arrays act
            // as mutable state shared by the watchers, the countdown and both click handlers.
            final boolean[] showCodeStep = {false};
            final int[] countNum = {0};
            final boolean[] phoneValide = {false};
            final boolean[] codeValide = {false};
            final boolean[] sending = {false};//正在发送中

            final View bindphoneView = View.inflate(context, R.layout.layout_bindphone_dialog, null);
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            // The width is 300/370 of the screen width, multiplied before dividing: 1080 * 300 /
            // 370 = 875px. The height is a fixed 370dp.
            dialog.setContentView(bindphoneView, new ViewGroup.LayoutParams(300 * getScreenWidth(context) / 370, dpToPx(context, 370)));
            final RelativeLayout layoutParent = (RelativeLayout) bindphoneView.findViewById(R.id.layout_bindphone_parent_rl);
            final ImageView ivGo = (ImageView) bindphoneView.findViewById(R.id.layout_go_bindphone_icon_iv);
            final TextView tvGo = (TextView) bindphoneView.findViewById(R.id.layout_go_bindphone_text_tv);
            final ImageView ivTop = (ImageView) bindphoneView.findViewById(R.id.layout_bindphone_top_icon_iv);
            final TextView tvTitle = (TextView) bindphoneView.findViewById(R.id.layout_bindphone_title_tv);
            final LinearLayout llTop = (LinearLayout) bindphoneView.findViewById(R.id.layout_bindphone_top_ll);
            final LinearLayout llBottom = (LinearLayout) bindphoneView.findViewById(R.id.layout_bindphone_bottom_ll);
            final ImageView ivClose = (ImageView) bindphoneView.findViewById(R.id.layout_bindphone_close_iv);
            final Button btn = (Button) bindphoneView.findViewById(R.id.layout_bindphone_btn);
            final TextView tvProtocol = (TextView) bindphoneView.findViewById(R.id.layout_bindphone_protocol_tv);
            final EditText etPhone = (EditText) bindphoneView.findViewById(R.id.layout_bindphone_phone_et);
            final EditText etCode = (EditText) bindphoneView.findViewById(R.id.layout_bindphone_code_et);
            final Button btnSendCode = (Button) bindphoneView.findViewById(R.id.layout_bindphone_sendcode_btn);
            final TextView tvCodeErrer = (TextView) bindphoneView.findViewById(R.id.layout_bindphone_codeerrer_tv);
            // When showFirst is false, the intro step is skipped and the code-entry layout is
            // shown at once. This setup must match the end state that the confirm button produces
            // after its transition.
            showCodeStep[0] = !showFirst;

            if (showCodeStep[0]) {
                ivGo.setVisibility(View.GONE);
                tvGo.setVisibility(View.GONE);
                ivTop.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                llTop.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 44));
                layoutParams.setMargins(dpToPx(context, 30), dpToPx(context, 13), dpToPx(context, 30), 0);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_bindphone_top_ll);
                btn.setLayoutParams(layoutParams);
                btn.setText("确认绑定");
                btn.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
            }

            // One loading dialog is reused for both requests; each request's onStart shows it and
            // onStop hides it.
            final LoadingDialog.Builder builder = new LoadingDialog.Builder(context);

            // The Handler binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            final Handler handler = new Handler();

            // 验证码倒计时，每秒执行一次
            final Runnable runnable = new Runnable() {
                // Each run decrements the count and reposts itself one second later while the
                // count is above 1. Starting from 60, the first run happens immediately and shows
                // 59, so the button reads 59s down to 1s over about 59 seconds before resetting.
                @Override
                public void run() {
                    if (countNum[0] > 1) {
                        sending[0] = true;
                        countNum[0]--;
                        btnSendCode.setText(countNum[0] + "s后重发");
                        handler.postDelayed(this, 1000);
                    } else {
                        sending[0] = false;
                        btnSendCode.setText("发送验证码");
                        // sending was just set to false, so only phone validity decides the
                        // restored style here.
                        if (phoneValide[0] && !sending[0]) {
                            btnSendCode.setBackgroundResource(R.drawable.bindphone_sendcode_f);
                            btnSendCode.setTextColor(Color.parseColor("#FF6D32"));
                        } else {
                            btnSendCode.setBackgroundResource(R.drawable.bindphone_sendcode_n);
                            btnSendCode.setTextColor(Color.parseColor("#BDC3C7"));
                        }
                    }
                }
            };

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Removing pending ticks stops the countdown from updating the views of a
                    // dismissed dialog.
                    handler.removeCallbacks(runnable);
                }
            });

            SpannableString spannableString = new SpannableString("绑定手机号码即表示同意《用户协议》");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context,WebViewActivity.class);
                    intent.putExtra("webview_request_url","http://h5.app.example/appstatic/userAgree");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#4D9DE3"));
                    ds.setUnderlineText(false);
                }
            };
            // The span covers the last 6 characters, which is exactly the bracketed agreement
            // title, 《用户协议》. Changing the text requires changing this count.
            spannableString.setSpan(clickableSpan, spannableString.length() - 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvProtocol.setText(spannableString);
            // A transparent highlight hides the tap flash on the link. LinkMovementMethod is
            // required for a ClickableSpan to receive clicks at all.
            tvProtocol.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

            TextWatcher infWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Input is cut to 11 characters. Deleting from the Editable fires
                    // afterTextChanged again, and that nested call finds a length of 11 and stops.
                    if (s.length() > 11) {
                        s.delete(11, s.length());
                    }
                    // A phone number counts as valid by length alone, exactly 11 characters; this
                    // watcher checks no digits or prefix.
                    if (s.length() == 11) {
                        phoneValide[0] = true;
                    } else if (s.length() != 11) {
                        phoneValide[0] = false;
                    }
                    // The send button looks enabled only for a valid number with no countdown
                    // running. The style is visual only; the click handler rechecks the same
                    // flags.
                    if (phoneValide[0] && !sending[0]) {
                        btnSendCode.setBackgroundResource(R.drawable.bindphone_sendcode_f);
                        btnSendCode.setTextColor(Color.parseColor("#FF6D32"));
                    } else {
                        btnSendCode.setBackgroundResource(R.drawable.bindphone_sendcode_n);
                        btnSendCode.setTextColor(Color.parseColor("#BDC3C7"));
                    }
                    // The confirm button looks active only when both the phone and code flags are
                    // true.
                    if (phoneValide[0] && codeValide[0]) {
                        btn.setBackgroundResource(R.drawable.shape_round_button);
                    } else {
                        btn.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                    }
                    // Any edit hides an earlier verification error.
                    if (tvCodeErrer.getVisibility() == View.VISIBLE) {
                        tvCodeErrer.setVisibility(View.INVISIBLE);
                    }
                }
            };

            TextWatcher infWatcher2 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any code of 4 or more characters counts as valid.
                    if (s.length() >= 4) {
                        codeValide[0] = true;
                    } else {
                        codeValide[0] = false;
                    }
                    if (phoneValide[0] && codeValide[0]) {
                        btn.setBackgroundResource(R.drawable.shape_round_button);
                    } else {
                        btn.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                    }
                    if (tvCodeErrer.getVisibility() == View.VISIBLE) {
                        tvCodeErrer.setVisibility(View.INVISIBLE);
                    }
                }
            };
            etPhone.addTextChangedListener(infWatcher);
            etCode.addTextChangedListener(infWatcher2);

            btnSendCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the number is invalid or a countdown is running, so
                    // a code cannot be requested twice within one countdown.
                    if (phoneValide[0] && !sending[0]) {
                        // Sends the trimmed number with type "1"; doInBackground parses the JSON
                        // body into a Result.
                        HttpRequest.create("https://api.app.example/owner/user/getSendCode").addParam("mobile", etPhone.getText().toString().trim()).addParam("type", "1")
                                .execute(new ResultCallback<Result>() {
                            @Override
                            public Result doInBackground(String data) {
                                return JsonResultUtils.parseResult(data, Result.class);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                builder.show();
                            }

                            @Override
                            public void onSuccess(Result result) {
                                // Only a status of "1" starts the countdown. The server's message
                                // is shown as a toast for every parsed response, whether it
                                // succeeded or not.
                                if ("1".equals(result.resultStatus)) {
                                    if (tvCodeErrer.getVisibility() == View.VISIBLE) {
                                        tvCodeErrer.setVisibility(View.INVISIBLE);
                                    }
                                    btnSendCode.setBackgroundResource(R.drawable.bindphone_sendcode_n);
                                    btnSendCode.setTextColor(Color.parseColor("#BDC3C7"));
                                    // The count is set to 60 here, and the runnable posted below
                                    // performs the decrements.
                                    countNum[0] = 60;
                                    sending[0] = true;
                                    btnSendCode.setText(countNum[0] + "s后重发");
                                    handler.post(runnable);
                                }
                                ToastUtil.showToastMessage(result.msg);
                            }

                            @Override
                            public void onNetFailed() {
                                // Network failure and server failure show different toasts;
                                // neither starts the countdown.
                                ToastUtil.showNetworkError();
                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.showServerError();
                            }

                            @Override
                            public void onStop() {
                                super.onStop();
                                // onStop hides the loading dialog that onStart showed, ending the
                                // request's loading state.
                                builder.dismiss();
                            }
                        });
                    }
                }
            });

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button has two roles: in the code step it submits the number and code,
                    // otherwise it advances from the intro.
                    if (showCodeStep[0]) {
                        // With an invalid phone or code the click does nothing, matching the
                        // disabled look.
                        if (phoneValide[0] && codeValide[0]) {
                            HttpRequest.create("https://api.app.example/owner/user/checkMobileCode").addParam("mobile", etPhone.getText().toString().trim()).addParam("smsCode", etCode.getText().toString().trim())
                                    .execute(new ResultCallback<Result>() {
                                @Override
                                public Result doInBackground(String data) {
                                    return JsonResultUtils.parseResult(data, Result.class);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    builder.show();
                                }

                                @Override
                                public void onSuccess(Result result) {
                                    // On success the cached user info is marked bound and given
                                    // the number, so later calls return false without showing the
                                    // dialog. The callback runs before the dismiss, and the
                                    // dismiss also stops the countdown.
                                    if ("1".equals(result.resultStatus)) {
                                        ToastUtil.showToastMessage(result.msg);
                                        if (tvCodeErrer.getVisibility() == View.VISIBLE) {
                                            tvCodeErrer.setVisibility(View.INVISIBLE);
                                        }
                                        EmotionApp.getInstance().getUserDetailInfo().setMobileAuthStatus("1");
                                        EmotionApp.getInstance().getUserDetailInfo().setMobile(etPhone.getText().toString().trim());
                                        if (callback!=null){
                                            callback.onAction();
                                        }
                                        dialog.dismiss();
                                    } else {
                                        // A rejected code shows the server's message inline; the
                                        // next edit to either field hides it again.
                                        tvCodeErrer.setVisibility(View.VISIBLE);
                                        tvCodeErrer.setText(result.msg);
                                    }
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
                                    builder.dismiss();
                                }
                            });
                        }
                    } else {
                        // The flag is flipped first so that the next click on the same button
                        // submits the code.
                        showCodeStep[0] = true;

                        // The intro slides left and fades out while the code fields slide in from
                        // the right and fade in after 100ms. The button moves to its new position
                        // along an arc. Every transition lasts 300ms.
                        TransitionSet transitionSet = new TransitionSet();
                        Slide slideGoLeave = new Slide(Gravity.LEFT);
                        slideGoLeave.setDuration(300);
                        slideGoLeave.addTarget(ivGo);
                        slideGoLeave.addTarget(tvGo);
                        transitionSet.addTransition(slideGoLeave);

                        Fade fadeGoLeave = new Fade();
                        fadeGoLeave.setDuration(300);
                        fadeGoLeave.addTarget(ivGo);
                        fadeGoLeave.addTarget(tvGo);
                        transitionSet.addTransition(fadeGoLeave);

                        Slide slideTopIn = new Slide(Gravity.RIGHT);
                        slideTopIn.setDuration(300);
                        slideTopIn.addTarget(ivTop);
                        slideTopIn.addTarget(tvTitle);
                        slideTopIn.addTarget(llTop);
                        slideTopIn.addTarget(llBottom);
                        slideTopIn.setStartDelay(100);

                        Fade fadeTopIn = new Fade();
                        fadeTopIn.setDuration(300);
                        fadeTopIn.addTarget(ivTop);
                        fadeTopIn.addTarget(tvTitle);
                        fadeTopIn.addTarget(llTop);
                        fadeTopIn.addTarget(llBottom);
                        fadeTopIn.setStartDelay(100);

                        transitionSet.addTransition(fadeTopIn);
                        transitionSet.addTransition(slideTopIn);

                        ChangeBounds changeBounds = new ChangeBounds();
                        changeBounds.setPathMotion(new ArcMotion());

                        changeBounds.setDuration(300);
                        changeBounds.addTarget(btn);
                        transitionSet.addTransition(changeBounds);

                        // beginDelayedTransition must run before the view changes below, because
                        // it records the current state and animates to the layout produced by
                        // those changes.
                        TransitionManager.beginDelayedTransition(layoutParent, transitionSet);

                        ivGo.setVisibility(View.GONE);
                        tvGo.setVisibility(View.GONE);
                        ivTop.setVisibility(View.VISIBLE);
                        tvTitle.setVisibility(View.VISIBLE);
                        llTop.setVisibility(View.VISIBLE);
                        llBottom.setVisibility(View.VISIBLE);
                        // These layout params and texts must stay identical to the immediate
                        // code-step setup used when showFirst is false.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 44));
                        layoutParams.setMargins(dpToPx(context, 30), dpToPx(context, 13), dpToPx(context, 30), 0);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_bindphone_top_ll);
                        btn.setLayoutParams(layoutParams);
                        btn.setText("确认绑定");
                        btn.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The method returns true as soon as the dialog is shown; the binding outcome reaches
            // the caller only through the callback.
            dialog.show();
            return true;
        }
    }
    /**
     * @description：退出app
     */
    public static void exitApp(Context context) {
        // 在新的任务栈中启动退出界面，并清空原任务栈
        Intent intent = new Intent(context, ExitAppActivity.class);
        // NEW_TASK allows launching from a non-activity context. Combined with CLEAR_TASK, it
        // clears the target task before the exit screen starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    /**
     * @description：判断是否为同一天
     * @param timeInMillis
     * @return 与当前时间是否为同一天
     */
    public static boolean isSameDay(long timeInMillis) {
        long now = System.currentTimeMillis();
        // A new formatter on each call avoids sharing a SimpleDateFormat between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String d1 = format.format(new Date(timeInMillis));
        String d2 = format.format(new Date(now));
        // Both times are formatted as yyyyMMdd in the default time zone, so 23:59 and 00:01 on the
        // next day compare as different days.
        return d1.equals(d2);
    }
    /**
     * @description：判断通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        // Before KITKAT there is no AppOpsManager, and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            try {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());

                // checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant are
                // looked up by name through reflection.
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);

                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // The field is static, so the object passed to get is ignored and the constant's
                // int value is returned.
                int value = (int) opPostNotificationValue.get(Integer.class);

                // Notifications count as enabled only when the mode for this uid and package
                // equals MODE_ALLOWED.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) ==  AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                // Any reflection failure is logged and falls through to the false return below.
                e.printStackTrace();
            }
        }
        return false;
    }
}
