/*
 * Draws a column of adapter items with the selected one between two lines, and turns drags and
 * flings into a pixel offset. Touch handling and the fling timer change centerOffset and
 * scrollOffset. onDraw and getCurrentItem read both fields to find which item sits in the middle.
 * The main-thread handler redraws, settles, or passes the chosen index to the listener. setAdapter
 * resets to item 0, and setCurrentItem jumps to an item without telling the listener.
 */
package com.bratador.analysis.abtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

/**
 * Vertical wheel picker. The item at centerOffset is drawn in the middle when scrollOffset is 0;
 * dragging changes scrollOffset, a fling runs a FlingTask that changes it on a timer, and on
 * release the wheel settles on the nearest item and reports it to the listener.
 */
public class WheelView extends View {

    /**
     * Rows that fit in the measured height; onDraw draws one extra row above and below so that
     * partly scrolled edge rows are not blank.
     */
    private static final int VISIBLE_ITEMS = 7;

    /**
     * Handler message codes: redraw, snap to the nearest item, and report the item index carried
     * in arg1.
     */
    static final int MSG_INVALIDATE = 1000;
    static final int MSG_SETTLE = 2000;
    static final int MSG_SELECTED = 3000;

    /**
     * Index drawn in the middle when scrollOffset is 0. FlingTask measures its bounds from it.
     */
    int centerOffset;
    /**
     * Pixels scrolled away from centerOffset; positive moves towards later items.
     */
    int scrollOffset;
    /**
     * Height of one row in pixels, set from the text size; every offset-to-index conversion
     * divides by it.
     */
    float itemHeight;
    /**
     * When true, indexes wrap modulo the item count; when false, dragging and the selected index
     * stay within 0..count-1.
     */
    boolean isCyclic = true;

    /**
     * Bound to the main looper so its messages run on the UI thread, where invalidate and settle
     * must run; the fling task runs on the Timer's own thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SETTLE:
                    settle();
                    break;
                case MSG_SELECTED:
                    if (listener != null) {
                        listener.onItemSelected(msg.arg1);
                    }
                    break;
            }
        }
    };

    private WheelAdapter adapter;
    private OnWheelSelectListener listener;
    private String label;
    private boolean centerLabel = true;
    private int gravity = Gravity.CENTER;

    private Paint outerPaint;
    private Paint centerPaint;
    private Paint linePaint;

    private GestureDetector gestureDetector;
    private Timer timer;
    private FlingTask flingTask;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text is 18sp in pixels, the centre row uses 1.1 times that, and rows are 2.2 times as
        // tall: 36 px text gives 39.6 px centre text and 79.2 px rows.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(0xFFA8A8A8);
        outerPaint.setTextSize(textSize);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextSize(textSize * 1.1f);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFD5D5D5);
        itemHeight = textSize * 2.2f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startFling(velocityY);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Positions restart at item 0 because old offsets may point past the new adapter's items.
        centerOffset = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setOnItemSelectedListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * true draws the label once at the right of the centre line, false appends it to the centre
     * item's text.
     */
    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.isCyclic = cyclic;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * Cancels any fling and puts index in the middle with no offset; the index is not checked
     * here, because getCurrentItem later wraps or clamps it.
     */
    public void setCurrentItem(int index) {
        stopScroll();
        centerOffset = index;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Rounds the offset to whole rows: centerOffset 3, scrollOffset 50 and 40 px rows give 3 +
        // round(1.25) = 4.
        int index = centerOffset + Math.round(scrollOffset / itemHeight);
        if (isCyclic) {
            // The double modulo keeps negatives in range: index -1 with 5 items gives ((-1 % 5) +
            // 5) % 5 = 4.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Only the running task is cancelled; the timer thread is kept for the next fling and ends
     * only on detach.
     */
    public void stopScroll() {
        if (flingTask != null) {
            flingTask.cancel();
            flingTask = null;
        }
        if (timer != null) {
            timer.purge();
        }
    }

    private void startFling(float velocityY) {
        stopScroll();
        if (timer == null) {
            timer = new Timer("WheelView", true);
        }
        flingTask = new FlingTask(this, velocityY);
        // Runs the fling task at once, then every 10 ms until it is cancelled.
        timer.schedule(flingTask, 0, 10);
    }

    /**
     * Snaps to the nearest item, makes it the new centre and reports it.
     */
    private void settle() {
        // Stops a fling first so the task cannot move scrollOffset again after the snap.
        stopScroll();
        if (getItemsCount() == 0) {
            return;
        }
        int index = getCurrentItem();
        centerOffset = index;
        scrollOffset = 0;
        invalidate();
        // The index goes through the handler, so the listener runs after this call returns, not
        // inside it.
        Message message = handler.obtainMessage(MSG_SELECTED, index, 0);
        handler.sendMessage(message);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling is consumed here, so that release skips the settle below and leaves the wheel to
        // the fling task.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling and keeps the parent from intercepting the drag.
                stopScroll();
                lastY = event.getRawY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy, which moves towards later items.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                scrollOffset += (int) dy;
                if (!isCyclic) {
                    // Allows a quarter row past each end: with centerOffset 2, 5 items and 40 px
                    // rows the offset is held between -90 and 90, and settle then snaps back to an
                    // item.
                    float top = (-centerOffset - 0.25f) * itemHeight;
                    float bottom = (getItemsCount() - 1 - centerOffset + 0.25f) * itemHeight;
                    scrollOffset = (int) Math.max(top, Math.min(bottom, scrollOffset));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated as a release so the wheel never stays between items.
                settle();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // Width is the widest item in the larger centre paint plus twice the label width, which
        // leaves room for the label in either label mode.
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, centerPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        if (label != null) {
            textWidth += centerPaint.measureText(label) * 2;
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private float textX(Paint paint, String text) {
        float width = paint.measureText(text);
        // Only the horizontal part of gravity is used; anything other than LEFT or RIGHT centres
        // the text.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return getPaddingLeft();
            case Gravity.RIGHT:
                return getWidth() - getPaddingRight() - width;
            default:
                return (getWidth() - width) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Splits the offset into whole rows plus a remainder 0 <= shift < itemHeight; floor rather
        // than a cast keeps shift positive, so -50 px with 40 px rows gives base -2 and shift 30.
        int base = (int) Math.floor(scrollOffset / itemHeight);
        float shift = scrollOffset - base * itemHeight;
        int half = VISIBLE_ITEMS / 2;
        // k runs from -4 to 4: the seven visible rows plus one partly shown row at each edge.
        for (int k = -half - 1; k <= half + 1; k++) {
            int index = centerOffset + base + k;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float itemCenter = centerY + k * itemHeight - shift;
            // The row within half a row of the middle gets the centre paint: with shift 30 and 40
            // px rows that is k = 1, 10 px below the middle, the same index that getCurrentItem
            // rounds to.
            boolean isCenter = Math.abs(itemCenter - centerY) < itemHeight / 2;
            Paint paint = isCenter ? centerPaint : outerPaint;
            String text = String.valueOf(adapter.getItem(index));
            if (isCenter && label != null && !centerLabel) {
                text = text + label;
            }
            // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on itemCenter.
            float baseline = itemCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, textX(paint, text), baseline, paint);
        }
        if (label != null && centerLabel) {
            float baseline = centerY - (centerPaint.descent() + centerPaint.ascent()) / 2;
            // Drawn right-aligned inside the padding on the centre line, whatever the scroll or
            // gravity.
            canvas.drawText(label, getWidth() - getPaddingRight() - centerPaint.measureText(label), baseline, centerPaint);
        }
    }
}
