/*
 * Captures a tapped view for an on-device A/B test editor, builds an editable copy of it, and
 * pushes stored edits back onto live views. copyView fills the shared static fields
 * originalViewBean, modifiedViewBean, copiedView and viewType. saveViewModifyAttribute then
 * compares modifiedViewBean with the baseline and sets a modified flag for each property. It files
 * the edit in the current version's map and the baseline in SjkConstants.abTestVersion.
 * refreshABTestViews restores every baseline on the current page, prunes unused baselines, then
 * re-applies the current version's flagged properties, while applyABTestVersionUI applies the
 * first version of each group matching the held activity. saveViewModifyAttribute depends on
 * copyView having run first for the same element.
 */
package com.bratador.analysis.abtest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratador.analysis.ActivityHolder;
import com.bratador.analysis.BitmapUtils;
import com.bratador.analysis.ClickTracker;
import com.bratador.analysis.DeviceInfo;
import com.bratador.analysis.Logger;
import com.bratador.analysis.Preferences;
import com.bratador.analysis.R;
import com.bratador.analysis.SessionTracker;
import com.bratador.analysis.SjkConstants;
import com.bratador.analysis.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static, so every caller shares the one set of editing fields and the globals in
 * SjkConstants.
 */
public class AbTestHelper {


    /**
     * Baseline values for the element being edited. Reused from SjkConstants.abTestVersion when
     * the tag was captured before, so the first-seen values persist across repeated edits.
     */
    public static ABTestViewBean originalViewBean;
    /**
     * Rebuilt by every copyView from the view's present values, so on a first capture it starts
     * equal to the baseline. Its modified flags only mean something after saveViewModifyAttribute
     * has recomputed them.
     */
    public static ABTestViewBean modifiedViewBean;


    /**
     * Returns a color only for a plain ColorDrawable background. A missing, gradient, image or
     * state-list background, or any exception, yields 0, which callers then store and compare like
     * a real color.
     */
    public static int getBackgroundColor(View view) {
        int color = 0;
        try {
            Drawable drawable = view.getBackground();
            if (drawable != null && drawable instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) drawable;

                color = colorDrawable.getColor();
            }
        } catch (Exception e) {
            Logger.logErrorWithException(AbTestHelper.class, "copyView getBackgroundColor = ", e);
        }
        return color;
    }


    public static enum ViewType {
        ViewGroup_TYPE, EditText_TYPE, CheckedTextView_TYPE, Button_TYPE, TextView_TYPE, ImageView_TYPE, SeekBar_TYPE, RatingBar_TYPE, ProgressBar_TYPE, SurfaceView_TYPE,

        View_TYPE
    }


    /**
     * Null until the first copyView. A switch on null throws a NullPointerException, which
     * saveViewModifyAttribute's catch only logs, so nothing is saved in that case.
     */
    public static ViewType viewType;
    /**
     * Holds the copy built by the most recent copyView. Each call replaces it rather than reusing
     * it, and it keeps its previous value if copyView fails before assigning it.
     */
    public static View copiedView;

    /**
     * Inverse of toFontName for its three names. Null or any other string gives SANS_SERIF, so a
     * stored name always yields a typeface.
     */
    public static Typeface toTypeface(String fontFamily) {
        if ("sans".equals(fontFamily)) {
            return Typeface.SANS_SERIF;
        } else if ("serif".equals(fontFamily)) {
            return Typeface.SERIF;
        } else if ("monospace".equals(fontFamily)) {
            return Typeface.MONOSPACE;
        }
        return Typeface.SANS_SERIF;
    }

    /**
     * Only the three system family typefaces are recognised by equals; any other typeface,
     * including a custom font or null, is recorded as "sans". For example, a view using a bundled
     * font is stored as "sans", and toTypeface turns that back into SANS_SERIF rather than the
     * font.
     */
    public static String toFontName(Typeface typeface) {
        if (Typeface.SANS_SERIF.equals(typeface)) {
            return "sans";
        } else if (Typeface.SERIF.equals(typeface)) {
            return "serif";
        } else if (Typeface.MONOSPACE.equals(typeface)) {
            return "monospace";
        }
        return "sans";
    }

    /**
     * Each property of originalViewBean and modifiedViewBean is compared and turned into a flag.
     * If any flag is set, the pair is stored; if none is, the element's entry is dropped from the
     * current version. Both beans and viewType must come from a copyView for the same element, and
     * any exception is logged and ends the method at that point.
     */
    public static void saveViewModifyAttribute() {
        try {
            //只针对Text类有text,color,size,family
            switch (viewType) {
                // Only the four text-based types compare text, color, family and size, because
                // only those branches of copyView fill these fields on both beans.
                case TextView_TYPE:
                case EditText_TYPE:
                case Button_TYPE:
                case CheckedTextView_TYPE:

                    //设text
                    if(originalViewBean.getText().equals(modifiedViewBean.getText())) {
                        modifiedViewBean.setTextModified(false);
                    } else {
                        modifiedViewBean.setTextModified(true);
                    }

                    //设textColor
                    if(originalViewBean.getTextColor() == modifiedViewBean.getTextColor()) {
                        modifiedViewBean.setTextColorModified(false);
                    } else {
                        modifiedViewBean.setTextColorModified(true);
                    }

                    //设字体
                    if(originalViewBean.getFontFamily().equals(modifiedViewBean.getFontFamily())) {
                        modifiedViewBean.setFontFamilyModified(false);
                    } else {
                        modifiedViewBean.setFontFamilyModified(true);
                    }

                    //设text字体大小
                    if(originalViewBean.getTextSize() == modifiedViewBean.getTextSize()) {
                        modifiedViewBean.setTextSizeModified(false);
                    } else {
                        modifiedViewBean.setTextSizeModified(true);
                    }

                    break;
                // For any other type the text flags are not written here, so only background,
                // position and size decide below whether anything is stored.
                default:
                    break;

            }

            //设背景色
            if(originalViewBean.getBackgroundColor() == modifiedViewBean.getBackgroundColor()) {
                // Background, position and size apply to every type. Values are compared exactly,
                // so an x of 10.0 dp against 10.5 dp already counts as an edit.
                modifiedViewBean.setBackgroundColorModified(false);
            } else {
                modifiedViewBean.setBackgroundColorModified(true);
            }

            //设x
            if(originalViewBean.getX() == modifiedViewBean.getX()) {
                modifiedViewBean.setXModified(false);
            } else {
                modifiedViewBean.setXModified(true);
            }

            //设y
            if(originalViewBean.getY() == modifiedViewBean.getY()) {
                modifiedViewBean.setYModified(false);
            } else {
                modifiedViewBean.setYModified(true);
            }

            //设宽
            if(originalViewBean.getWidth() == modifiedViewBean.getWidth()) {
                modifiedViewBean.setWidthModified(false);
            } else {
                modifiedViewBean.setWidthModified(true);
            }

            //设高
            if(originalViewBean.getHeight() == modifiedViewBean.getHeight()) {
                modifiedViewBean.setHeightModified(false);
            } else {
                modifiedViewBean.setHeightModified(true);
            }

            // Falls back to SjkConstants.abTestVersion when no version is marked current.
            AbTestVersion abTestVersion = getCurrentVersionBean();


            // A single flag is enough to store the edit. With no flag set, the element is back at
            // its baseline values and the else branch removes it. When no version is selected, the
            // current version is SjkConstants.abTestVersion itself, so baseline and edit share one
            // map and the last put of modifiedViewBean under the tag is the one kept.
            if (modifiedViewBean.isTextModified() || modifiedViewBean.isTextColorModified() || modifiedViewBean.isTextSizeModified() || modifiedViewBean.isFontFamilyModified() || modifiedViewBean.isBackgroundColorModified()
                    || modifiedViewBean.isWidthModified() || modifiedViewBean.isHeightModified() || modifiedViewBean.isXModified() || modifiedViewBean.isYModified()) {
                HashMap<String, ABTestViewBean> abTestViewBeanHashMap = abTestVersion.getViewBeanMap();

                Logger.logDebug(AbTestHelper.class, "abTestViewBean.size() 1 =  " + abTestViewBeanHashMap.size());
                // The first edit into an empty version binds the version, the group and the
                // baseline to the edited element's page, and later edits must come from that page.
                if (abTestViewBeanHashMap.isEmpty()) {
                    //原始数据保存在sdk的全局对象中
                    abTestVersion.setPageName(modifiedViewBean.getPageName());
                    abTestViewBeanHashMap.put(modifiedViewBean.getElementTag(), modifiedViewBean);


                    SjkConstants.abTestGroup.setPageName(modifiedViewBean.getPageName());
                    SjkConstants.abTestVersion.setPageName(originalViewBean.getPageName());
                    // The baseline is kept under the same tag in SjkConstants.abTestVersion, which
                    // updateOriginVersionUI reads to undo edits.
                    SjkConstants.abTestVersion.getViewBeanMap().put(originalViewBean.getElementTag(), originalViewBean);


                    //修改保存在当前版本中
                    abTestVersion.getViewBeanMap().put(modifiedViewBean.getElementTag(), modifiedViewBean);

                } else {
                    // An edit on another page is refused with a toast and nothing is stored. For
                    // example, with the version bound to page A and the element on page B, neither
                    // map changes.
                    if (abTestVersion.getPageName().equals(modifiedViewBean.getPageName())) {
                        abTestViewBeanHashMap.put(modifiedViewBean.getElementTag(), modifiedViewBean);


                        SjkConstants.abTestVersion.getViewBeanMap().put(originalViewBean.getElementTag(), originalViewBean);


                        abTestVersion.getViewBeanMap().put(modifiedViewBean.getElementTag(), modifiedViewBean);
                    } else {
                        ToastUtils.getInstance().showShortToastByResId(R.string.tips_abTest_no_edit_element);
                    }


                }
                Logger.logDebug(AbTestHelper.class, "abTestViewBean.size() 2 =  " + abTestViewBeanHashMap.size());

            } else {
                // Every flag is false, so the edit matches the baseline. The entry is dropped from
                // the current version only, and the baseline entry stays until
                // clearRemovedViewBeans finds no version using its tag.
                if (abTestVersion.getViewBeanMap().containsKey(modifiedViewBean.getElementTag()))
                    abTestVersion.getViewBeanMap().remove(modifiedViewBean.getElementTag());

            }


        } catch (Exception e) {
            Logger.logErrorWithException(AbTestHelper.class, "saveViewModifyAttribute e.getMessage() ", e);
        }
    }

    /**
     * Captures the element named by elementTag on the current page and builds an unattached copy
     * of it in copiedView. A baseline already stored in SjkConstants.abTestVersion for this tag is
     * reused and none of its values are overwritten. The modified bean always starts from the
     * view's present state. Pixel position and size are converted to dp once and used for both
     * beans and, converted back, for the copy's size. Exceptions are logged and end the capture.
     */
    public static void copyView(Context context, View view, String elementTag) {


        String pageName = SessionTracker.getCurrentPage();
        // The same containsKey test guards each baseline write below, so a baseline is filled only
        // on its first capture. Example: if an element was first captured showing "Buy" and has
        // since been edited, a second capture keeps "Buy" as its baseline although the view now
        // shows the edited text.
        if (SjkConstants.abTestVersion.getViewBeanMap().containsKey(elementTag)) {
            originalViewBean = SjkConstants.abTestVersion.getViewBeanMap().get(elementTag);
        } else {
            originalViewBean = new ABTestViewBean();
            originalViewBean.setElementTag(elementTag);
            originalViewBean.setPageName(pageName);
        }

        modifiedViewBean = new ABTestViewBean();
        modifiedViewBean.setElementTag(elementTag);
        modifiedViewBean.setPageName(pageName);


        // getX and getY are relative to the parent and include any translation, so the stored
        // position is where the view is drawn inside its parent, in dp.
        float viewX = DeviceInfo.pxToDp(view.getX());
        float viewY = DeviceInfo.pxToDp(view.getY());
        int viewWidth = DeviceInfo.pxToDp(view.getWidth());
        int viewHeight = DeviceInfo.pxToDp(view.getHeight());


        Logger.logDebug(AbTestHelper.class, "copyView abTestViewBean.getElement_tag() = " + modifiedViewBean.getElementTag() + " x = " + viewX + " y = " + viewY + " width = " + viewWidth + " height = " + viewHeight);

        try {
            int bgColor;

            //对于布局容器无法测量属性
            if (view instanceof ViewGroup) {

                // A container is copied as an ImageView showing the bitmap decoded by
                // BitmapUtils.decodeBase64ToBitmap from the string stored under CLICK_BITMAP_DATA,
                // and no text fields are captured for it.
                Bitmap bitmap = BitmapUtils.decodeBase64ToBitmap(Preferences.getInstance().getString(Preferences.PrefKey.CLICK_BITMAP_DATA));
                ImageView iv = new ImageView(context);
                iv.setImageBitmap(bitmap);
                iv.setLayoutParams(view.getLayoutParams());
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                copiedView = iv;
                viewType = ViewType.ViewGroup_TYPE;

            } else if (view instanceof TextView) {
                //复制TextView的text、textColor、字体和字号
                if (!SjkConstants.abTestVersion.getViewBeanMap().containsKey(elementTag)) {
                    //整合ABtest原始基本数据
                    originalViewBean.setText(((TextView) view).getText().toString());
                    // getCurrentTextColor is the color for the view's current drawable state, so a
                    // state-dependent color list is stored as that single color.
                    originalViewBean.setTextColor(((TextView) view).getCurrentTextColor());
                    originalViewBean.setFontFamily(toFontName(((TextView) view).getTypeface()));
                    // getTextSize is in pixels, and both the copy and updateVersionUI apply it
                    // with COMPLEX_UNIT_PX, so the size never passes through sp scaling again.
                    // Example: 16sp with a scaled density of 3 is stored as 48.0.
                    originalViewBean.setTextSize(((TextView) view).getTextSize());
                }

                //整合ABtest修改后的基本数据
                modifiedViewBean.setText(((TextView) view).getText().toString());
                modifiedViewBean.setTextColor(((TextView) view).getCurrentTextColor());
                modifiedViewBean.setFontFamily(toFontName(((TextView) view).getTypeface()));
                modifiedViewBean.setTextSize(((TextView) view).getTextSize());

                // EditText, Button and CheckedTextView all extend TextView, so they are tested
                // before the plain TextView fallback. Otherwise each would be copied as a bare
                // TextView and get the wrong viewType.
                if (view instanceof EditText) {
                    EditText et = (EditText) view;

                    EditText copiedEt = new EditText(context);

                    copiedEt.setHint(et.getHint());
                    copiedEt.setHintTextColor(et.getHintTextColors());

                    copiedView = copiedEt;
                    viewType = ViewType.EditText_TYPE;
                } else if (view instanceof Button) {
                    copiedView = new Button(context);
                    viewType = ViewType.Button_TYPE;
                } else if (view instanceof CheckedTextView) {
                    CheckedTextView checkedTextView = (CheckedTextView) view;

                    CheckedTextView copiedCheckedTextView = new CheckedTextView(context);

                    copiedCheckedTextView.setChecked(checkedTextView.isChecked());
                    // getCheckMarkDrawable, like getThumb and getHighlightColor below, exists only
                    // from API 16, hence the JELLY_BEAN checks. On older devices the copy keeps
                    // its default for that property.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        copiedCheckedTextView.setCheckMarkDrawable(checkedTextView.getCheckMarkDrawable());
                    }
                    copiedView = copiedCheckedTextView;
                    viewType = ViewType.CheckedTextView_TYPE;
                } else {
                    copiedView = new TextView(context);
                    viewType = ViewType.TextView_TYPE;

                }

                ((TextView) copiedView).setText(((TextView) view).getText());
                ((TextView) copiedView).setTextColor(((TextView) view).getCurrentTextColor());
                ((TextView) copiedView).setTypeface(((TextView) view).getTypeface());
                ((TextView) copiedView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize());
                ((TextView) copiedView).getPaint().set(((TextView) view).getPaint());

                ((TextView) copiedView).setGravity(((TextView) view).getGravity());
                ((TextView) copiedView).setLines(((TextView) view).getLineCount());

                ((TextView) copiedView).setEllipsize(((TextView) view).getEllipsize());


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((TextView) copiedView).setHighlightColor(((TextView) view).getHighlightColor());
                }


            } else if (view instanceof ProgressBar) {
                // SeekBar and RatingBar both extend ProgressBar, so they are matched inside this
                // branch. Progress, progress drawable, secondary progress and max are copied for
                // all three after the inner branch.
                if (view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;

                    SeekBar copiedSeekBar = new SeekBar(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        copiedSeekBar.setThumb(seekBar.getThumb());
                    }
                    copiedSeekBar.setThumbOffset(seekBar.getThumbOffset());


                    copiedView = copiedSeekBar;
                    viewType = ViewType.SeekBar_TYPE;

                } else if (view instanceof RatingBar) {
                    RatingBar ratingBar = (RatingBar) view;
                    RatingBar copiedRatingBar = new RatingBar(context);

                    copiedRatingBar.setNumStars(ratingBar.getNumStars());
                    copiedRatingBar.setRating(ratingBar.getRating());
                    copiedRatingBar.setStepSize(ratingBar.getStepSize());
                    copiedRatingBar.setMax(ratingBar.getMax());

                    copiedView = copiedRatingBar;
                    viewType = ViewType.RatingBar_TYPE;
                } else {
                    copiedView = new ProgressBar(context);
                    viewType = ViewType.ProgressBar_TYPE;

                }
                ((ProgressBar) copiedView).setProgress(((ProgressBar) view).getProgress());
                ((ProgressBar) copiedView).setProgressDrawable(((ProgressBar) view).getProgressDrawable());
                ((ProgressBar) copiedView).setSecondaryProgress(((ProgressBar) view).getSecondaryProgress());
                ((ProgressBar) copiedView).setMax(((ProgressBar) view).getMax());
            } else if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;

                ImageView copiedIv = new ImageView(context);

                copiedIv.setImageDrawable(iv.getDrawable());
                copiedIv.setScaleType(iv.getScaleType());

                copiedView = copiedIv;
                viewType = ViewType.ImageView_TYPE;

            } else if (view instanceof SurfaceView) {
                copiedView = new SurfaceView(context);
                viewType = ViewType.SurfaceView_TYPE;
            } else {
                copiedView = new View(context);
                viewType = ViewType.View_TYPE;
            }


            // Read for every type, containers included, once the type branch has created
            // copiedView.
            bgColor = getBackgroundColor(view);
            copiedView.setBackgroundColor(bgColor);


            if (!SjkConstants.abTestVersion.getViewBeanMap().containsKey(elementTag)) {
                originalViewBean.setBackgroundColor(bgColor);
            }
            modifiedViewBean.setBackgroundColor(bgColor);

            //setScrollBarStyle
            copiedView.setScrollBarStyle(view.getScrollBarStyle());

            //setAlpha
            copiedView.setAlpha(view.getAlpha());

            copiedView.setVisibility(view.getVisibility());

            // setLayoutParams stores the source view's own params object, so the width and height
            // written next also change that shared object.
            copiedView.setLayoutParams(view.getLayoutParams());

            // The pixel size is rebuilt from the dp values captured above, so a MATCH_PARENT or
            // WRAP_CONTENT setting becomes a fixed size.
            copiedView.getLayoutParams().width = DeviceInfo.dpToPx((float) viewWidth);
            copiedView.getLayoutParams().height = DeviceInfo.dpToPx((float) viewHeight);

            if (!SjkConstants.abTestVersion.getViewBeanMap().containsKey(elementTag)) {
                originalViewBean.setX(viewX);
                originalViewBean.setY(viewY);
                originalViewBean.setWidth(viewWidth);
                originalViewBean.setHeight(viewHeight);
            }
            modifiedViewBean.setX(viewX);
            modifiedViewBean.setY(viewY);
            modifiedViewBean.setWidth(viewWidth);
            modifiedViewBean.setHeight(viewHeight);


            copiedView.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        } catch (Exception e) {
            Logger.logException(AbTestHelper.class, e);
        }


    }


    /**
     * Re-applies to the live view, found by tag, only the properties flagged as modified.
     * Unmodified position and size come from the view itself. Text properties are applied by
     * casting to TextView, so text flags must only be set for text-based elements.
     */
    private static void updateVersionUI(ABTestViewBean aBTestViewBean) {
        String oldTagId = aBTestViewBean.getElementTag();
        Logger.logDebug(AbTestHelper.class, "updateVersionUI    oldTagId =  " + oldTagId);

        // Nothing changes if no activity is held or if findAbTestView finds no view with the tag
        // under the decor view.
        if (ActivityHolder.getInstance().getActivity() != null) {
            View view = ClickTracker.findAbTestView(ActivityHolder.getInstance().getActivity().getWindow().getDecorView(), oldTagId, "");

            Logger.logDebug(AbTestHelper.class, "updateVersionUI    view==null is " + (view == null));
            if (view != null) {

                if (aBTestViewBean.isTextModified())
                    ((TextView) view).setText(aBTestViewBean.getText());

                if (aBTestViewBean.isTextColorModified())
                    ((TextView) view).setTextColor(aBTestViewBean.getTextColor());
                if (aBTestViewBean.isTextSizeModified())
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, aBTestViewBean.getTextSize());
                if (aBTestViewBean.isFontFamilyModified())
                    ((TextView) view).setTypeface(toTypeface(aBTestViewBean.getFontFamily()));
                if (aBTestViewBean.isBackgroundColorModified())
                    view.setBackgroundColor(aBTestViewBean.getBackgroundColor());

                // Unflagged coordinates are read back from the view in dp, so layout below takes
                // every edge from the same unit. Example: with only x flagged at 10 dp on a view
                // 100 dp wide, the right edge is dpToPx(110).
                float x = 0;
                if (aBTestViewBean.isXModified())
                    x = aBTestViewBean.getX();
                else
                    x = DeviceInfo.pxToDp(view.getX());

                float y = 0;
                if (aBTestViewBean.isYModified())
                    y = aBTestViewBean.getY();
                else
                    y = DeviceInfo.pxToDp(view.getY());

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();


                int width = 0;
                if (aBTestViewBean.isWidthModified())
                    width = aBTestViewBean.getWidth();
                else
                    width = DeviceInfo.pxToDp(view.getWidth());

                int height = 0;
                if (aBTestViewBean.isHeightModified())
                    height = aBTestViewBean.getHeight();
                else
                    height = DeviceInfo.pxToDp(view.getHeight());

                // layout places the view directly without touching its LayoutParams, so the new
                // frame lasts until the parent next lays out its children. invalidate then
                // requests a redraw.
                view.layout(DeviceInfo.dpToPx(x), DeviceInfo.dpToPx(y), DeviceInfo.dpToPx(x + width), DeviceInfo.dpToPx(y + height));

                view.invalidate();

                Logger.logDebug(AbTestHelper.class, "1111 layoutParams.width = " + DeviceInfo.dpToPx((float) width) + "  layoutParams.height = " + DeviceInfo.dpToPx((float) height) + "  view.getX() = " + DeviceInfo.dpToPx(x) + "  view.getY() = " + DeviceInfo.dpToPx(y));
                Logger.logDebug(AbTestHelper.class, "1111 layoutParams.width = " + layoutParams.width + "  layoutParams.height = " + layoutParams.height + "  view.getX() = " + view.getX() + "  view.getY() = " + view.getY());
                Logger.logDebug(AbTestHelper.class, "1111 aBTestViewBean.getWidth() = " + width + "  aBTestViewBean.getHeight() = " + height + "  aBTestViewBean.getX() = " + x + "  aBTestViewBean.getY() = " + y);

            }
        }
    }

    /**
     * 获得当前的Version版本对象
     *
     * @return AbTestVersion
     */
    public static AbTestVersion getCurrentVersionBean() {
        // The first version with isSelected true wins. With no selected version, or an empty list,
        // index stays -1 and the baseline SjkConstants.abTestVersion is returned, so the result is
        // never an unselected version.
        AbTestVersion abTestVersion = null;
        int index = -1;
        List<AbTestVersion> abTestVersionList = SjkConstants.abTestGroup.getVersionList();
        if (!abTestVersionList.isEmpty()) {
            for (int i = 0; i < abTestVersionList.size(); i++) {
                abTestVersion = abTestVersionList.get(i);
                if (abTestVersion.isSelected()) {
                    index = i;
                    Logger.logDebug(AbTestHelper.class, "getCurrentABTestVersionBean index = " + index);

                    break;
                }
            }
        }


        if (index == -1) {
            Logger.logDebug(AbTestHelper.class, "getCurrentABTestVersionBean index = " + index);
            abTestVersion = SjkConstants.abTestVersion;
        }


        return abTestVersion;
    }


    /**
     * Builds "testId_versionId" from the first group whose page equals pageName, using that
     * group's first version. Example: test id "t7" and version id "v2" give "t7_v2". An empty id
     * on either part, no matching group, or any exception such as a group without versions,
     * returns "".
     */
    public static String getABTestIdForUrl(String pageName) {
        try {
            for (ABTestGroup abTestGroup : SjkConstants.abTestConfig.getGroupList()) {
                if (abTestGroup.getPageName().equals(pageName)) {
                    if (!abTestGroup.getTestId().isEmpty()) {
                        if (!abTestGroup.getVersionList().get(0).getVersionId().isEmpty()) {
                            return abTestGroup.getTestId() + "_" + abTestGroup.getVersionList().get(0).getVersionId();
                        }
                    }
                    // 只取第一个匹配页面的AB测试
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException(AbTestHelper.class, "getABTestID4Url = ", e);

        }

        return "";

    }

    /**
     * 刷新已经修改过的ABTest页面的View
     */
    public static void refreshABTestViews() {


        //原始未改版状态
        updateOriginVersionUI();

        //页面刷新
        //清除被判定为移除的ABTest页面内的所有暂存view
        clearRemovedViewBeans();

        // Looked up after baselines were restored and pruned. A property whose edit was removed is
        // therefore already back at its original value before the remaining flagged edits are
        // reapplied.
        AbTestVersion abTestVersion = getCurrentVersionBean();
        HashMap<String, ABTestViewBean> abTestViewBeanHashMap = abTestVersion.getViewBeanMap();
        Iterator it = abTestViewBeanHashMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            ABTestViewBean aBTestViewBean = abTestViewBeanHashMap.get(key);
            String pageName = aBTestViewBean.getPageName();
            // Beans with no page name, or from another page, are skipped because their tags are
            // searched only under the current window's decor view.
            if (pageName != null && pageName.equals(SessionTracker.getCurrentPage())) {
                //有改过
                updateVersionUI(aBTestViewBean);
            }

        }


    }

    /**
     * 刷新还原原始未改版状态
     */
    public static void updateOriginVersionUI() {
        // Restores every captured original on the current page. Typeface and background color
        // are set only when they differ from the stored values; other properties are set
        // unconditionally; text properties only for TextView.
        HashMap<String, ABTestViewBean> abTestViewBeanHashMap = SjkConstants.abTestVersion.getViewBeanMap();
        // Iterates the baseline map, not any version, so every captured original on this page is
        // put back, edited or not.
        Iterator it = abTestViewBeanHashMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            ABTestViewBean aBTestViewBean = abTestViewBeanHashMap.get(key);
            String pageName = aBTestViewBean.getPageName();
            if (pageName != null && pageName.equals(SessionTracker.getCurrentPage())) {
                //有改过
                String oldTagId = aBTestViewBean.getElementTag();
                Logger.logDebug(AbTestHelper.class, "updateOriginVersionUI    oldTagId =  " + oldTagId);


                if (ActivityHolder.getInstance().getActivity() != null) {
                    View view = ClickTracker.findAbTestView(ActivityHolder.getInstance().getActivity().getWindow().getDecorView(), oldTagId, "");

                    Logger.logDebug(AbTestHelper.class, "updateOriginVersionUI    view==null is " + (view == null));
                    if (view != null) {
                        if (view instanceof TextView) {

                            ((TextView) view).setText(aBTestViewBean.getText());
                            ((TextView) view).setTextColor(aBTestViewBean.getTextColor());
                            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, aBTestViewBean.getTextSize());
                            String fontName = aBTestViewBean.getFontFamily();
                            // A view using a font outside the three system families reads as
                            // "sans". When its stored name is also "sans", its typeface is left
                            // untouched.
                            if (!toFontName(((TextView) view).getTypeface()).equals(fontName))
                                ((TextView) view).setTypeface(toTypeface(fontName));
                        }

                        // getBackgroundColor gives 0 for non-color backgrounds. A view whose image
                        // or gradient background was captured as 0 still reads 0 here, so it keeps
                        // that background instead of being painted transparent.
                        if (getBackgroundColor(view) != aBTestViewBean.getBackgroundColor())
                            view.setBackgroundColor(aBTestViewBean.getBackgroundColor());


                        // The stored dp frame is applied even if the view was never moved, so
                        // restoring always snaps it back to its captured bounds.
                        view.layout(DeviceInfo.dpToPx(aBTestViewBean.getX()), DeviceInfo.dpToPx(aBTestViewBean.getY()), DeviceInfo.dpToPx(
                                aBTestViewBean.getX() + aBTestViewBean.getWidth()), DeviceInfo.dpToPx(aBTestViewBean.getY() + aBTestViewBean.getHeight()));

                        Logger.logDebug(AbTestHelper.class, "2222 layoutParams.width = " + view.getLayoutParams().width + "  layoutParams.height = " + view.getLayoutParams().height + "   view.getX() = " + view.getX() + "  view.getY() = " + view.getY());
                        Logger.logDebug(AbTestHelper.class, "2222 aBTestViewBean.getWidth() = " + aBTestViewBean.getWidth() + "  aBTestViewBean.getHeight() = " + aBTestViewBean.getHeight() + "  aBTestViewBean.getX() = " + aBTestViewBean.getX() + "  aBTestViewBean.getY() = " + aBTestViewBean.getY());


                        view.invalidate();


                    }
                }


            }

        }


    }

    /**
     * Applies only the first version of each group matching the page just resumed (the stored
     * current page is written on another thread, and may not name it yet). Every matching group
     * must have at least one version, because get(0) is not guarded.
     */
    public static void applyABTestVersionUI() {
        if (!SjkConstants.abTestConfig.getGroupList().isEmpty()) {
            for (ABTestGroup abTestGroup : SjkConstants.abTestConfig.getGroupList()) {
                // The page comes from the held activity's name rather than the stored current
                // page. updateVersionUI then applies only the flagged properties of each bean in
                // the group's first version.
                if (SessionTracker.getActivityName(ActivityHolder.getInstance().getActivity()).equals(abTestGroup.getPageName())) {
                    //取当前页面AB测试第一个版本中的view并刷新
                    HashMap<String, ABTestViewBean> abTestViewBeanHashMap = abTestGroup.getVersionList().get(0).getViewBeanMap();
                    Iterator it = abTestViewBeanHashMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        updateVersionUI(abTestViewBeanHashMap.get(key));
                    }
                }
            }
        }
    }

    /**
     * 清除被判定为移除的ABTest页面内的所有暂存view
     */
    public static void clearRemovedViewBeans() {
        // A baseline entry is dropped when no version of SjkConstants.abTestGroup still holds its
        // tag and the current page is the baseline's page. Page bindings are then reset if the
        // baseline, or every version, has become empty.
        HashMap<String, ABTestViewBean> map = SjkConstants.abTestVersion.getViewBeanMap();

        // The loop below removes entries from map, so it iterates this copy instead. Removing from
        // a HashMap while iterating its own key set would throw ConcurrentModificationException.
        HashMap<String, ABTestViewBean> mapTemp = new HashMap<>();
        mapTemp.putAll(map);

        // An empty baseline leaves nothing to restore, so every version's map is cleared as well.
        if (mapTemp.size() == 0) {
            if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
                for (AbTestVersion abTestVersion : SjkConstants.abTestGroup.getVersionList()) {
                    abTestVersion.getViewBeanMap().clear();
                }
            }
        } else {
            for (String key : mapTemp.keySet()) {
                ABTestViewBean aBTestViewBean = mapTemp.get(key);

                boolean isCurrentPageHasModifyViews = false;
                if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
                    for (AbTestVersion abTestVersion : SjkConstants.abTestGroup.getVersionList()) {
                        if (abTestVersion.getViewBeanMap().containsKey(aBTestViewBean.getElementTag())) {
                            isCurrentPageHasModifyViews = true;
                            break;
                        }

                    }
                }

                // Example: the baseline holds tags a and b and the only version holds a. While on
                // the baseline's page, b is removed and a stays.
                if (!isCurrentPageHasModifyViews) {
                    if (SessionTracker.getCurrentPage().equals(SjkConstants.abTestVersion.getPageName()))
                        map.remove(aBTestViewBean.getElementTag());
                }
            }
        }


        // An empty baseline resets every page binding. The check below resets them too when no
        // version holds any entry, even if baselines remain, and a second reset in the same call
        // changes nothing further.
        if (map.size() == 0) {
            //ABTestViewBeanHashMap长度为0,还原最开始无ABTestId的状态
            resetABTestState();
        }


        boolean noModifiedViews = true;
        if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
            for (AbTestVersion abTestVersion : SjkConstants.abTestGroup.getVersionList()) {
                if (abTestVersion.getViewBeanMap().size() > 0) {
                    noModifiedViews = false;
                    break;
                }
            }
        }

        if (noModifiedViews) {
            resetABTestState();

        }


    }

    /**
     * A/B Test群组和版本的页面名清空,还原最开始无ABTestId的状态
     */
    private static void resetABTestState() {
        // Clears the page name on the group, the baseline and every version. The next edit that
        // saveViewModifyAttribute stores into an empty version then binds them to its page again.
        SjkConstants.abTestGroup.setPageName("");
        SjkConstants.abTestVersion.setPageName("");
        if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
            for (AbTestVersion abTestVersion : SjkConstants.abTestGroup.getVersionList()) {
                abTestVersion.setPageName("");
            }
        }

    }
}
