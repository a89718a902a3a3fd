/*
 * A container for a hold-to-record button: children are measured to a centred square and drawn
 * over expanding rings. A press inside the square starts recording and a looping ring animation.
 * Dragging upward past half the square's size enters a cancel state. Release or cancel reports
 * finish or cancel to RecordListener and stops the animation. onMeasure derives every size the
 * touch and ring logic use.
 */
package com.prilavia.academy.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class VoiceRecordLayout extends ViewGroup {
    private RectF touchBounds = new RectF(); // 触摸区域的范围
    private float swipeThreshold; // 上滑过程中的界限
    private boolean touching; // 当前是否处于按下的状态
    private boolean cancelPending; // 是否是处于取消状态
    /**
     * Together with the next four fields, set in onMeasure, so touch and ring math is only correct
     * after the first measure pass.
     */
    private int circleSize; // 扩散圆视图的大小
    private float touchStartY; // 触摸ACTION_DOWN的Y坐标
    private float baseOffset; // 偏离原点的偏移量
    private float halfSize; // 视图较短边的一半

    private ValueAnimator animator;
    /**
     * Filled once in the constructor with ringCount rings; their paint colour and radius are then
     * rewritten on every animation frame.
     */
    private ArrayList<Ring> rings = new ArrayList<>();

    private static final int themeColor = Color.parseColor("#FF6F32"); // 颜色
    private float sizeRatio = 0.75f; // 视图大小的比例
    private int ringColor = themeColor; // 环形的颜色
    /**
     * Read only by createRings in the constructor, so changing it later does not add rings.
     */
    private int ringCount = 2; // 环形的数量

    private RecordListener recordListener;

    public VoiceRecordLayout(Context context) {
        this(context, null);
    }

    public VoiceRecordLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        createRings();
    }

    private void createRings() {
        Paint paint;
        Ring ring;
        for (int i = 0; i < ringCount; i++) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(ringColor);
            ring = new Ring(i, paint, 0f);
            rings.add(ring);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a 400×300 view gives size 300, circleSize 225, halfSize 150, and a
        // baseOffset and swipeThreshold of 112.5.
        int size = getMeasuredHeight() > getMeasuredWidth() ? getMeasuredWidth() : getMeasuredHeight();
        circleSize = (int) (size * sizeRatio);
        halfSize = size / 2f;
        baseOffset = circleSize / 2f;
        swipeThreshold = circleSize / 2f;

        // 子View统一按扩散圆视图的大小精确测量
        final int childCount = getChildCount();
        int childWidth = MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }

        // 确定触摸的范围区域
        int left = (getMeasuredWidth() - circleSize) / 2;
        int top = (getMeasuredHeight() - circleSize) / 2;
        int right = left + circleSize;
        int bottom = top + circleSize;
        touchBounds.set(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int left = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
            int top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredWidth());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rings are drawn before super.dispatchDraw so the children paint on top of them.
        float cx = getMeasuredWidth() / 2;
        float cy = getMeasuredHeight() / 2;
        for (Ring ring : rings) {
            canvas.drawCircle(cx, cy, ring.getRadius(), ring.getPaint());
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Only a press inside touchBounds is claimed. Returning true makes the later MOVE, UP and
        // CANCEL events for that gesture come here.
        if (action == MotionEvent.ACTION_DOWN && touchBounds.contains(event.getX(), event.getY())) {
            touching = true;
            touchStartY = event.getY();
            if (recordListener != null) {
                recordListener.onRecordStart();
            }
            startRecordAnimation();
            return true;
        } else if (action == MotionEvent.ACTION_MOVE && touching) {
            // The listener is called on every move event, not only when the state flips, so it
            // must tolerate repeated identical calls.
            if (isCancelZone(event)) {
                cancelPending = true;
                if (recordListener != null) {
                    recordListener.onCancelStateChanged(true);
                }
            } else {
                cancelPending = false;
                if (recordListener != null) {
                    recordListener.onCancelStateChanged(false);
                }
            }
        } else if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && touching) {
            if (recordListener != null) {
                if (cancelPending) {
                    recordListener.onRecordCancel();
                } else {
                    recordListener.onRecordFinish();
                }
            }
            stopRecordAnimation();
        }

        // Reset on any up or cancel, even if not touching, so the next gesture starts clean.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            cancelPending = false;
            touching = false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 判断当前手指是否是上滑取消的状态
     *
     * @param event MotionEvent
     * @return 当前是否是取消的状态
     */
    private boolean isCancelZone(MotionEvent event) {
        // Only upward movement counts: starting at y 200 and moving to 80 gives 120, which is over
        // a threshold of 112.5.
        return touchStartY - event.getY() > swipeThreshold;
    }

    /**
     * @return 当前是否处于用户还在上下滑动的状态
     */
    public boolean isTouching() {
        return touching;
    }

    /**
     * 强制取消touch的状态
     */
    public void cancelTouch() {
        // The fake ACTION_CANCEL runs through onTouchEvent. If recording was active, the listener
        // gets onRecordCancel only when in the cancel zone, and onRecordFinish otherwise.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        onTouchEvent(event);
        event.recycle();
    }

    /**
     * 开始录音时候的动画显示
     */
    private void startRecordAnimation() {
        // A new animator is made for every press; the value loops 0 to 1 every 1.5 s.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateRings(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after cancel() in stopRecordAnimation too, making the rings transparent
                // with radius 0 so nothing lingers once recording ends.
                for (Ring ring : rings) {
                    ring.setColorAndRadius(Color.TRANSPARENT, 0f);
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 刷新Ring，避免频繁创建不必要的对象
     *
     * @param value 根据这个值进行颜色和半径的变化
     */
    private void updateRings(float value) {
        // In the 300 px example, offset is 37.5 and gap 18.75. Ring 1 then starts 18.75 further
        // out than ring 0, so the two are out of phase.
        float offset = (halfSize - baseOffset);
        float gap = offset / 2;
        float radius;
        int alpha;
        for (Ring ring : rings) {
            radius = baseOffset + (ring.getIndex() * gap) + (offset * value);
            // Wraps a ring that passes halfSize back toward baseOffset. For example, ring 1 at
            // value 0.6 gives 153.75, which becomes 116.25.
            if (radius > halfSize) {
                radius = radius - halfSize + baseOffset;
            }

            // Ring 0 starts at 100 and ring 1 at 50, then wrapped into range. The drawn alpha is
            // 100 minus this, so a ring fades as it grows; ring 0 at value 0.3 draws at alpha 70.
            alpha = 100 - ring.getIndex() * 50;
            alpha = (int) (alpha + 100 * value);
            if (alpha > 100) {
                alpha = alpha - 100;
            }

            // The RGB 255, 111, 50 is the same colour as themeColor, so ringColor only matters
            // until the first frame.
            ring.setColorAndRadius(Color.argb(100 - alpha, 255, 111, 50), radius);
        }
        invalidate();
    }

    /**
     * 停止录音动画
     */
    private void stopRecordAnimation() {
        if (animator != null && animator.isRunning()) {
            // cancel() already fires onAnimationEnd, which clears the rings; end() follows it.
            animator.cancel();
            animator.end();
        }
    }

    /**
     * 环形view
     */
    public class Ring {
        private int index;
        private Paint paint;
        private float radius;

        /**
         * The index fixes the ring's phase offset in updateRings; the paint is owned by this ring
         * and recoloured each frame.
         */
        public Ring(int index, Paint paint, float radius) {
            this.index = index;
            this.paint = paint;
            this.radius = radius;
        }

        public void setColorAndRadius(int color, float radius) {
            paint.setColor(color);
            this.radius = radius;
        }

        public int getIndex() {
            return index;
        }

        public Paint getPaint() {
            return paint;
        }

        public float getRadius() {
            return radius;
        }
    }

    /**
     * 录音的回调监听
     */
    public interface RecordListener {
        /**
         * 长按开始录音
         */
        void onRecordStart();

        /**
         * 当录音超出按钮区域，状态改变回调
         *
         * @param isCancelState 是否是取消录音的状态 true：上滑取消状态
         */
        void onCancelStateChanged(boolean isCancelState);

        /**
         * 结束录音--正常结束
         */
        void onRecordFinish();

        /**
         * 取消录音
         */
        void onRecordCancel();
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

}
