/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview 3.x), not the real one.
 * OptionsPickerView shows one wheel of options in a dialog at the bottom of the screen, inside the
 * custom layout given to setLayoutRes (the wheel goes into its view with id "optionspicker" if it has
 * one, else at the end of the layout's root). Dragging the wheel moves the selection, which snaps to
 * an item; returnData() gives the selected index to the OnOptionsSelectListener (the 2nd and 3rd
 * indexes are 0: one wheel only).
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private final Dialog dialog;
    private final WheelView wheel;
    private List<T> items = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        context = builder.context;
        selectListener = builder.selectListener;
        wheel = new WheelView(context, builder.textSizeSp, builder.textColorCenter, builder.textColorOut,
                builder.lineSpacingMultiplier);

        View content;
        if (builder.layoutRes != 0) {
            FrameLayout holder = new FrameLayout(context);
            content = LayoutInflater.from(context).inflate(builder.layoutRes, holder, false);
            int wheelHolderId = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
            View wheelHolder = wheelHolderId != 0 ? content.findViewById(wheelHolderId) : null;
            ViewGroup target = wheelHolder instanceof ViewGroup ? (ViewGroup) wheelHolder
                    : content instanceof ViewGroup ? (ViewGroup) content : null;
            if (target != null) {
                target.addView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (builder.customListener != null) {
                builder.customListener.customLayout(content);
            }
        } else {
            content = wheel;
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The options, shown by toString(). The selection goes back to the first. */
    public void setPicker(List<T> options) {
        items = options != null ? options : new ArrayList<T>();
        List<String> labels = new ArrayList<>();
        for (T item : items) {
            // This stub always builds labels from String.valueOf, whereas the real wheel shows
            // getPickerViewText() for items that implement IPickerViewData and toString() only for
            // others.
            labels.add(String.valueOf(item));
        }
        wheel.setItems(labels);
    }

    public void setSelectOptions(int option1) {
        wheel.setSelected(option1);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Gives the current selection to the listener. */
    public void returnData() {
        if (selectListener != null && !items.isEmpty()) {
            // This stub always passes null for the view, whereas the real returnData passes the
            // view that was clicked.
            selectListener.onOptionsSelect(wheel.getSelected(), 0, 0, null);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private int layoutRes;
        private CustomListener customListener;
        private int textSizeSp = 18;
        private int textColorCenter = 0xff2a2a2a;
        private int textColorOut = 0xffa8a8a8;
        private float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.selectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            layoutRes = res;
            customListener = listener;
            return this;
        }

        /** Item text size, in sp. */
        public Builder setContentTextSize(int size) {
            textSizeSp = size;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            textColorOut = color;
            return this;
        }

        /** Item height as a multiple of the text size. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacingMultiplier = multiplier;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }

    /** Seven rows with the selected item in the middle row between two lines; a drag scrolls, release snaps. */
    private static class WheelView extends View {
        private static final int VISIBLE_ITEMS = 7;

        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint();
        private final int colorCenter;
        private final int colorOut;
        private final float itemHeight;
        private List<String> items = new ArrayList<>();
        private int selected;
        private float scrollOffset;
        private float lastY;

        WheelView(Context context, int textSizeSp, int colorCenter, int colorOut, float lineSpacing) {
            super(context);
            this.colorCenter = colorCenter;
            this.colorOut = colorOut;
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            linePaint.setColor(Color.LTGRAY);
            itemHeight = textSize * lineSpacing;
        }

        void setItems(List<String> labels) {
            items = labels;
            selected = 0;
            scrollOffset = 0;
            invalidate();
        }

        void setSelected(int index) {
            selected = Math.max(0, Math.min(index, items.size() - 1));
            scrollOffset = 0;
            invalidate();
        }

        int getSelected() {
            return selected;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float centerY = getHeight() / 2f;
            float centerX = getWidth() / 2f;
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = -(metrics.ascent + metrics.descent) / 2;
            for (int n = 0; n < items.size(); n++) {
                float y = centerY + (n - selected) * itemHeight - scrollOffset;
                if (y < -itemHeight || y > getHeight() + itemHeight) {
                    continue;
                }
                textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? colorCenter : colorOut);
                canvas.drawText(items.get(n), centerX, y + baseline, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    scrollOffset += lastY - event.getY();
                    lastY = event.getY();
                    float min = -selected * itemHeight;
                    float max = (items.size() - 1 - selected) * itemHeight;
                    scrollOffset = Math.max(min, Math.min(max, scrollOffset));
                    invalidate();
                    return true;
                // On release, this stub snaps to the nearest item with no momentum, whereas the
                // real wheel keeps scrolling after a fling.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setSelected(selected + Math.round(scrollOffset / itemHeight));
                    return true;
                default:
                    return true;
            }
        }
    }
}
