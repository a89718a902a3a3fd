/*
 * Draws a dragged copy of a view, with a stretchy bridge back to its origin, on a full-window
 * transparent overlay that is kept once per activity. attachTo creates or reuses the overlay and
 * adds it to the window later on the main thread. setupDrag installs a touch listener on a target:
 * once a move passes the slop, the listener hides the target, snapshots it into a bitmap and
 * records the anchor point. Each later move updates the finger position, circle radius and bezier
 * bridge and then redraws. Lifting or cancelling ends the drag and reports through DragListener
 * whether the target was pulled past the break distance.
 */
package com.prilavia.academy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import com.prilavia.academy.util.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class DragStickyLayout extends View {
    /**
     * Keyed by activity.toString(); an entry lasts from attachTo until the overlay is detached
     * from the window.
     */
    private static Map<String, DragStickyLayout> layoutCache = new HashMap<>();
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF6969");
    private Activity mActivity;
    private Paint pathPaint;
    private Paint bitmapPaint;
    private Bitmap dragBitmap;
    private float midX;
    private float midY;
    private float anchorX;
    private float anchorY;
    /**
     * True while the bridge is drawn; once a drag passes the break distance it stays false until
     * the next drag starts.
     */
    private boolean connected;
    private boolean dragging;
    /**
     * Whether the finger is currently past the break distance; read on release to choose between
     * onDragCancel and onDragEnd.
     */
    private boolean inDeleteZone;
    private float dragX;
    private float dragY;
    private float radius;
    private float maxRadius;
    private Path bezierPath;
    /**
     * Status bar height subtracted from raw screen Y values so they match this overlay's
     * coordinates; it is 0 when the status bar is translucent or the activity is full screen.
     */
    private int statusBarOffset;
    private float touchSlop;

    public DragStickyLayout(Activity activity) {
        super(activity);
        init(activity);
    }

    private void init(Activity activity) {
        this.mActivity = activity;
        setBackgroundColor(Color.TRANSPARENT);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pathPaint.setStrokeWidth(2);
        pathPaint.setColor(HIGHLIGHT_COLOR);
        bezierPath = new Path();
        // 计算statusBar的高度.
        if (StatusBarUtil.isStatusBarTranslucent(mActivity) || StatusBarUtil.isFullScreen(mActivity)) {
            statusBarOffset = 0;
        } else {
            statusBarOffset = StatusBarUtil.getStatusBarHeight((Context) mActivity);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The snapshot is centred on the finger.
        if (dragging && dragBitmap != null && !dragBitmap.isRecycled()) {
            float x = dragX - dragBitmap.getWidth() / 2;
            float y = dragY - dragBitmap.getHeight() / 2;
            canvas.drawBitmap(dragBitmap, x, y, bitmapPaint);
        }
        // The bridge and both equal-radius circles are drawn after the bitmap, so they cover it.
        if (dragging && connected) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
            canvas.drawPath(bezierPath, pathPaint);
            canvas.drawCircle(anchorX, anchorY, radius, pathPaint);
            canvas.drawCircle(dragX, dragY, radius, pathPaint);
        }
    }

    public static DragStickyLayout attachTo(final Activity activity) {
        DragStickyLayout instance = null;
        // Returns the cached overlay for this activity if one exists, so repeated calls share one
        // view and one set of drag state.
        if (layoutCache.containsKey(activity.toString())) {
            instance = layoutCache.get(activity.toString());
            if (instance != null) {
                return instance;
            }
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        instance = new DragStickyLayout(activity);
        final DragStickyLayout finalInstance = instance;
        final Window window = activity.getWindow();
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Adding to the window is posted to the main looper, so the returned instance is attached
        // only once that message runs. It is cached right away, so a second call made before then
        // still gets it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                window.addContentView(finalInstance, params);
            }
        });

        layoutCache.put(activity.toString(), instance);
        return instance;
    }

    public void setupDrag(final View target, final DragListener listener) {
        target.setOnTouchListener(new OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the parent from intercepting, so a scrolling parent cannot take
                        // the moves before a drag starts.
                        target.getParent().requestDisallowInterceptTouchEvent(true);
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float xOffset = Math.abs(event.getX() - downX);
                        float yOffset = Math.abs(event.getY() - downY);
                        // A drag starts once the difference between horizontal and vertical travel
                        // exceeds the touch slop; equal diagonal travel never starts one.
                        if (!dragging && Math.abs(xOffset - yOffset) > touchSlop) {
                            listener.onDragStart();
                            dragging = true;
                            connected = true;
                            inDeleteZone = false;
                            // 此时隐藏拖拽View.
                            target.setVisibility(INVISIBLE);
                            // The snapshot matches the target's size, and its width and height set
                            // the anchor and the maximum radius.
                            dragBitmap = createBitmap(target);
                            int[] locations = new int[2];
                            // 获取该View的位置.
                            target.getLocationOnScreen(locations);
                            // 计算该View的x,y.
                            anchorX = locations[0] + dragBitmap.getWidth() / 2;
                            // The anchor is the target's centre in overlay coordinates.
                            anchorY = locations[1] + dragBitmap.getHeight() / 2 - statusBarOffset;
                            // maxRadius is 80% of half the shorter side; a 40×30 target gives
                            // 30/2×0.8 = 12.
                            maxRadius = dragBitmap.getWidth() > dragBitmap.getHeight()
                                    ? dragBitmap.getHeight() / 2f * 0.8f
                                    : dragBitmap.getWidth() / 2f * 0.8f;
                        }
                        if (dragging) {
                            dragX = event.getRawX();
                            //考虑statusBar.
                            dragY = event.getRawY() - statusBarOffset;
                            midX = (dragX + anchorX) / 2;
                            midY = (dragY + anchorY) / 2;
                            float dist = (float) Math.sqrt(Math.pow(dragX - anchorX, 2) + Math.pow(dragY - anchorY, 2));
                            // The radius shrinks by 1 px for every 15 px of distance. It drops
                            // below maxRadius/3 once the distance exceeds 10×maxRadius (120 px
                            // when maxRadius is 12), and the bridge then breaks.
                            radius = maxRadius - dist / 15;
                            if (radius < maxRadius / 3) {
                                inDeleteZone = true;
                                connected = false;
                            } else {
                                inDeleteZone = false;
                            }
                            // The path is rebuilt only while connected; after the break, only the
                            // bitmap is drawn.
                            if (connected) {
                                updateBezierPath();
                            }
                            invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL and UP end a drag the same way: release the parent, recycle the
                        // snapshot and redraw without it. The target then either stays hidden with
                        // onDragCancel, or is shown again with onDragEnd.
                        target.getParent().requestDisallowInterceptTouchEvent(false);
                        if (dragging) {
                            dragging = false;
                            if (dragBitmap != null && !dragBitmap.isRecycled()) {
                                dragBitmap.recycle();
                            }
                            invalidate();
                            if (inDeleteZone) {
                                listener.onDragCancel();
                            } else {
                                target.setVisibility(VISIBLE);
                                listener.onDragEnd();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        target.getParent().requestDisallowInterceptTouchEvent(false);
                        if (dragging) {
                            dragging = false;
                            if (dragBitmap != null && !dragBitmap.isRecycled()) {
                                dragBitmap.recycle();
                            }
                            invalidate();
                            if (inDeleteZone) {
                                listener.onDragCancel();
                            } else {
                                target.setVisibility(VISIBLE);
                                listener.onDragEnd();
                            }
                        }
                        break;

                }
                // Returning true consumes every event, so the target's own touch handling does not
                // run while this listener is set.
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the cache entry makes a later attachTo for the same activity build a fresh
        // overlay.
        String tag = mActivity.toString();
        if (layoutCache.containsKey(tag)) {
            layoutCache.remove(tag);
        }
    }

    private Bitmap createBitmap(View target) {
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        target.draw(canvas);
        return bitmap;
    }

    /**
     * 更新贝塞尔Path
     */
    private void updateBezierPath() {
        // θ is the angle of the line from the anchor to the finger, and (−sin, cos) is its normal
        // scaled by radius, so x2 to x5 are where each circle meets the two edges of the bridge.
        // For a vertical drag the slope is infinite and atan gives ±π/2, which makes the offset
        // horizontal.
        float sin = (float) (radius * Math.sin(Math.atan((midY - anchorY) / (midX - anchorX))));
        float cos = (float) (radius * Math.cos(Math.atan((midY - anchorY) / (midX - anchorX))));
        float x2 = anchorX - sin;
        float y2 = anchorY + cos;

        float x3 = dragX - sin;
        float y3 = dragY + cos;

        float x4 = dragX + sin;
        float y4 = dragY - cos;

        float x5 = anchorX + sin;
        float y5 = anchorY - cos;

        // The outline curves from one side of the anchor to the same side of the finger circle
        // through the midpoint, runs straight across the finger circle, curves back through the
        // midpoint and closes across the anchor circle. Using the midpoint as the control point
        // pinches the waist.
        bezierPath.reset();
        bezierPath.moveTo(x2, y2);
        bezierPath.quadTo(midX, midY, x3, y3);
        bezierPath.lineTo(x4, y4);
        bezierPath.quadTo(midX, midY, x5, y5);
        bezierPath.lineTo(x2, y2);
    }

    /**
     * 拖拽监听
     */
    public interface DragListener {
        /**
         * 拖拽开始
         */
        void onDragStart();

        /**
         * 拖拽超出范围后松手
         */
        void onDragCancel();

        /**
         * 拖拽结束，View恢复显示
         */
        void onDragEnd();
    }
}
