/*
 * Turns a touch into the deepest visible view under it and builds path tags naming that view. It
 * then records the click as an analytics event or, in ToB mode, opens marking or A/B-test editing.
 * findClickView walks the window's view tree and leaves its results in the static tag fields,
 * which trackClick resets before each walk and reads afterwards. These fields are shared by every
 * caller and are not locked. findAbTestView matches a stored tag of the same format against the
 * live tree. collectEditRects and isObscured gather the screen rectangles of EditText views that
 * no later sibling covers.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratador.analysis.abtest.ABTestEditActivity;
import com.bratador.analysis.abtest.AbTestHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickTracker {

    /**
     * Path tag from findClickView. Each level adds the child's simple class name, "-", its index
     * (or ListView position) and "-", then md5 of the clicked view's id, "-" and md5 of viewText.
     * For example, child 2 (a TextView) of child 0 (a LinearLayout) gives
     * "LinearLayout-0-TextView-2-" followed by the two hashes.
     */
    public static String tagId;
    /**
     * Only the per-level indexes, joined by "-" with the trailing dash removed; "0-2" for the
     * example above.
     */
    public static String tagPositions;
    /**
     * Only the per-level class names, joined by "-" with the trailing dash removed;
     * "LinearLayout-TextView" for the example above.
     */
    public static String tagNames;
    /**
     * tagId up to and including the id hash but without the text hash; findAbTestView matches
     * against this form.
     */
    public static String  fullTagId;
    /**
     * Text of the clicked view when it is a TextView; otherwise it keeps the value trackClick
     * reset it to.
     */
    public static String viewText;

    /**
     * Linear identity scan; when view is not a child the loop runs out and getChildCount() is
     * returned.
     */
    private static int childIndexOf(View view, ViewGroup parent)
    {
        int index;
        for (index = 0; index < parent.getChildCount(); index++)
        {
            if (parent.getChildAt(index) == view)
            {
                break;
            }
        }
        return index;
    }

    /**
     * Returns null when this view is not under the touch or not VISIBLE, and the tag fields are
     * left unchanged. Otherwise the first child that yields a hit is used, and if none does, this
     * view itself becomes the result.
     */
    public static View findClickView(View view, MotionEvent event) {

        Logger.logDebug(ClickTracker.class, "searchClickView0  view.getClass().getName() = " + view.getClass().getName());
        Logger.logDebug(ClickTracker.class, "searchClickView1  tagId = " + tagId);
        View clickView = null;
        if (hitTest(view, event) && view.getVisibility() == View.VISIBLE) {

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are tried from last to first because later children draw on top, so the
                // topmost view under the touch wins.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View childView = group.getChildAt(i);
                    if (hitTest(childView, event)) {
                        // The tags are saved before one level is appended, so they can be rolled
                        // back if this child's subtree gives no hit.
                        String savedTagId = tagId;
                        String savedTagNames = tagNames;
                        String savedTagPositions = tagPositions;
                        String packageClassWithIndex[] = childView.getClass().getName().split("\\.");
                        if (group instanceof ListView) {
                            tagId += packageClassWithIndex[packageClassWithIndex.length - 1] + "-" + ((ListView) group).getPositionForView(childView) + "-";
                        } else {
                            tagId += packageClassWithIndex[packageClassWithIndex.length - 1] + "-" + i + "-";
                        }
                        tagNames += packageClassWithIndex[packageClassWithIndex.length - 1] + "-";
                        if (group instanceof ListView) {
                            tagPositions += ((ListView) group).getPositionForView(childView) + "-";
                        } else {
                            tagPositions += i + "-";
                        }
                        // A child can pass the hit test and still return null if it is not
                        // VISIBLE. In that case its level is undone and the next sibling is tried.
                        clickView = findClickView(childView, event);
                        if (clickView != null) {
                            Logger.logDebug(ClickTracker.class, "searchClickView2 clickView != null");
                            return clickView;
                        }
                        tagId = savedTagId;
                        tagNames = savedTagNames;
                        tagPositions = savedTagPositions;
                    }
                }
            }

            // Reached when no child gave a hit, so this view is the deepest match and its tags are
            // finished only here.
            clickView = view;
            Logger.logDebug(ClickTracker.class, "searchClickView3 clickView != null");

            if (clickView instanceof TextView) {
                viewText = ((TextView) clickView).getText().toString();
            }

            // The id goes through string concatenation before hashing, so a view without an id
            // hashes the text "-1" (View.NO_ID).
            tagId = tagId + SessionTracker.md5("" + clickView.getId());
            fullTagId = tagId;
            // fullTagId is taken before the text hash, so an A/B-test tag stays the same when the
            // view's text changes.
            tagId = tagId + "-" + SessionTracker.md5(viewText);
            // Removes the trailing dash left by the last level, for example "0-2-" becomes "0-2".
            tagPositions = tagPositions.substring(0, tagPositions.length() - 1);
            tagNames = tagNames.substring(0, tagNames.length() - 1);
        }
        Logger.logDebug(ClickTracker.class, "searchClickView4 clickView != null");
        return clickView;
    }

    /**
     * Descends along oldTagId, an earlier fullTagId, with newTagId as the part matched so far. If
     * that prefix plus md5 of this view's id equals oldTagId, this view is the target. Otherwise
     * only children whose extended prefix is still a prefix of oldTagId are searched, from last to
     * first as in findClickView. Returns null when nothing matches.
     */
    public static View findAbTestView(View view, String oldTagId, String newTagId) {
        Logger.logDebug(ClickTracker.class, "searchABTestView0  view.getClass().getName() = " + view.getClass().getName());
        Logger.logDebug(ClickTracker.class, "searchABTestView1  oldTagId = "+oldTagId + "      newTagId = " + newTagId);

        View clickView = null;

        // A prefix that oldTagId does not start with ends this branch at once.
        if (oldTagId.startsWith(newTagId)) {
            String uTagId = newTagId + SessionTracker.md5("" + view.getId());
            Logger.logDebug(ClickTracker.class, "searchABTestView2  oldTagId = "+oldTagId + "      newTagId = " + newTagId);
            if (oldTagId.equals(uTagId)) {
                Logger.logDebug(ClickTracker.class, "searchABTestView3  oldTagId.equals(newTagId) = " + uTagId);
                clickView = view;
                return clickView;
            }

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View childView = group.getChildAt(i);
                    String packageClassWithIndex[] = childView.getClass().getName().split("\\.");
                    String uNewTagId;
                    if (group instanceof ListView) {
                        uNewTagId = newTagId + packageClassWithIndex[packageClassWithIndex.length - 1] + "-" + ((ListView) group).getPositionForView(childView) + "-";
                    } else {
                        uNewTagId = newTagId + packageClassWithIndex[packageClassWithIndex.length - 1] + "-" + i + "-";
                    }
                    if (oldTagId.startsWith(uNewTagId)) {

                        clickView = findAbTestView(childView, oldTagId, uNewTagId);
                        Logger.logDebug(ClickTracker.class, "searchABTestView4 oldTagId = "+oldTagId + "     newTagId = " + uNewTagId);
                        if (clickView != null) {
                            Logger.logDebug(ClickTracker.class, "searchABTestView4 clickView != null");
                            return clickView;
                        } else {
                            newTagId = uNewTagId;
                        }
                    }
                }
            }

        }
        Logger.logDebug(ClickTracker.class, "searchABTestView5 clickView == null  is " + (clickView == null));
        return clickView;
    }

    /**
     * context must be an Activity because of the cast below. The static tag fields are reset first
     * so nothing from the previous click carries over.
     */
    public static void trackClick(Context context, MotionEvent event) {
        tagId = "";
        tagPositions = "";
        tagNames = "";
        fullTagId="";
        viewText = "";

        // The walk starts at the decor view, so every tag begins at the window root.
        View rootView = ((Activity) context).getWindow()
                .getDecorView();

        View clickView = findClickView(rootView, event);

        MarkBean markBean = new MarkBean();
        markBean.setText(viewText);

        markBean.setRealTag(tagId);
        markBean.setLocationTag(tagPositions);
        markBean.setTagType(tagNames);
        // In ToB mode the click is not tracked. Upload version 1 opens the mark screen and version
        // 2 opens A/B-test editing, while the float bar's switch is on; switched off, the tap acts.
        if (SjkConstants.isToBMode) {
            // Before initialization the switch value is 0, which matches no case, so the click is
            // ignored.
            switch (SjkConstants.isInitialized ? SjkConstants.uploadVersion : 0) {
                case 1:

                    // The clicked view's image is stored in preferences as Base64, and the bean
                    // goes in the intent as a Serializable extra.
                    Preferences.getInstance().setString(Preferences.PrefKey.CLICK_BITMAP_DATA, BitmapUtils.captureViewToBase64(clickView));
                    Intent intent = new Intent(context, MarkActivity.class);
                    intent.putExtra("click_mark_view_bean", markBean);
                    context.startActivity(intent);


                    break;
                case 2:
                    // Editing is refused while the original version is selected. It is also
                    // refused when the group is tied to a page other than the current one; an
                    // empty page name allows any page.
                    if (SjkConstants.abTestVersion.isSelected()) {
                        ToastUtils.getInstance().showShortToastByResId(R.string.tips_abTest_no_edit_origin_version);
                    } else {
                        String editTagId = SjkConstants.abTestGroup.getPageName();
                        if (!TextUtils.isEmpty(editTagId) && !editTagId.equals(SessionTracker.getCurrentPage())) {
                            ToastUtils.getInstance().showShortToastByResId(R.string.tips_abTest_no_edit_element);
                        } else {
                            Preferences.getInstance().setString(Preferences.PrefKey.CLICK_BITMAP_DATA, BitmapUtils.captureViewToBase64(clickView));
                            // copyView is expected to set AbTestHelper.copiedView, and the edit
                            // screen opens only when that copy is present.
                            AbTestHelper.copyView(context, clickView, fullTagId);
                            if (null != AbTestHelper.copiedView) {
                                context.startActivity(new Intent(context, ABTestEditActivity.class));
                            } else {
                                Logger.logDebug(ClickTracker.class, "CopyViewUtil.tempView is null");
                            }
                        }

                    }

                    break;
                default:
                    break;
            }

        } else {
            // While paused, each click is added to the shared playbackEvents array as time since
            // the stored playback start plus raw screen coordinates. If a put fails, the partly
            // filled object is still added.
            if (SjkConstants.isPaused) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", System.currentTimeMillis() - Preferences.getInstance().getLong(Preferences.PrefKey.PLAYBACK_VIDEO_START_TIME));
                    jsonObject.put("type", "click");
                    jsonObject.put("x", event.getRawX());
                    jsonObject.put("y", event.getRawY());
                } catch (JSONException e) {
                    Logger.logErrorWithException(ClickTracker.class, "JSONException", e);
                }
                PlaybackEventPoster.playbackEvents.put(jsonObject);
            }
            // Clicks that resolve to a WebView are only logged and produce no event.
            if (clickView instanceof WebView) {
                Logger.logDebug(ClickTracker.class, "clickView instanceof WebView = true");

            } else {

                // The event carries both tag forms: fullTagId as the A/B-test tag and the
                // text-hashed tagId, plus the positions and class-names tags.
                TrackEvent clickEvent = new TrackEvent();
                clickEvent.setType("click");

                clickEvent.setCoordinates(event.getRawX() + ","
                        + event.getRawY());

                clickEvent.setAbTestTagId(fullTagId);
                clickEvent.setTagId(markBean.getRealTag());
                clickEvent.setTagLocationId(markBean.getLocationTag());
                clickEvent.setTagTypeId(markBean.getTagType());

                SjkAgent.postEventBean(context, clickEvent);
            }
        }

        // temps is used only in the debug log below.
        String[] temps = (markBean.getRealTag() + "-").split("-");
        Logger.logDebug(ClickTracker.class, "searchClickView  tagId = " + temps.length + "   " + temps);
        Logger.logDebug(ClickTracker.class, "searchClickView  abTestTagId = " + fullTagId);
        Logger.logDebug(ClickTracker.class, "searchClickView  tagId = " + markBean.getRealTag());
        Logger.logDebug(ClickTracker.class, "searchClickView  tagLocationId = " + markBean.getLocationTag());
        Logger.logDebug(ClickTracker.class, "searchClickView  tagTypeId = " + markBean.getTagType());
    }

    /**
     * Depth-first walk that skips any subtree that is not VISIBLE. It adds the on-screen rectangle
     * of each EditText that isObscured reports as uncovered.
     */
    public static void collectEditRects(View view, List<Rect> list) {

        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View childView = group.getChildAt(i);

                    collectEditRects(childView, list);
                }

            } else if (view instanceof EditText && !isObscured(view)) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                list.add(rect);

            }
        }

    }

    /**
     * A view counts as uncovered only if its global visible rectangle is at least its measured
     * size on both axes. Every ancestor up to the window root must also be VISIBLE, and no later
     * sibling at any level may intersect it. For example, a measured height of 100 with a visible
     * rectangle 60 tall counts as obscured.
     */
    public static boolean isObscured(View view) {
        boolean obscured = true;

        //getGlobalVisibleRect Returns the visible rectangle of this view on the screen in global coordinates.
        Rect visibleRect = new Rect();
        boolean getVisible = view.getGlobalVisibleRect(visibleRect);
        boolean notHeightCut = visibleRect.bottom - visibleRect.top >= view.getMeasuredHeight();
        boolean notWidthCut = visibleRect.right - visibleRect.left >= view.getMeasuredWidth();
        boolean tempVisible = getVisible && notHeightCut && notWidthCut;

        if (tempVisible) {
            View currentView = view;

            // The climb stops at the first parent that is not a ViewGroup, which is the root of
            // the window.
            while (currentView.getParent() instanceof ViewGroup) {

                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return obscured;
                } else {
                    int start = childIndexOf(currentView, currentParent);
                    // Only siblings after currentView are checked, since they draw over it. Each
                    // one is compared with the original view's rectangle, not with currentView's.
                    for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                        Rect viewRect = new Rect();
                        view.getGlobalVisibleRect(viewRect);

                        View otherView = currentParent.getChildAt(i);
                        Rect otherViewRect = new Rect();
                        otherView.getGlobalVisibleRect(otherViewRect);

                        if (Rect.intersects(viewRect, otherViewRect)) {
                            return obscured;
                        }
                    }
                }

                currentView = currentParent;
            }

            obscured = false;
        }

        return obscured;
    }

    /**
     * Both the touch and the view use raw screen coordinates, so no parent offsets are needed at
     * any depth. The bounds are strict: for a view at x1 = 100 with width 50, only x values
     * strictly between 100 and 150 hit, and a touch exactly on an edge misses.
     */
    public static boolean hitTest(View view, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        int location[] = new int[2];
        view.getLocationOnScreen(location);

        int x1 = location[0];
        int y1 = location[1];
        int w = view.getWidth();
        int h = view.getHeight();
        return ((x > x1) && (x < (x1 + w)) && (y > y1)
                && (y < (y1 + h)));
    }

}
