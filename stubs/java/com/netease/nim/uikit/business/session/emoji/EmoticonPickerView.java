// Stand-in for the NetEase NIM UI kit (not the real one): a small emoji panel. It lays out one row
// of emoji keys and a delete key; show(listener) makes it visible and each key tap reports to the
// listener (the emoji's text, or "/DEL" for delete).
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmoticonPickerView extends LinearLayout {
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE22", "\uD83D\uDE2E", "\uD83D\uDC4D", "\uD83C\uDF39"};
    private static final String DELETE = "/DEL";

    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (String emoji : EMOJI) {
            addKey(emoji, emoji);
        }
        addKey("\u232B", DELETE);
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        setVisibility(VISIBLE);
    }

    private void addKey(String label, final String key) {
        TextView keyView = new TextView(getContext());
        keyView.setText(label);
        keyView.setTextSize(24);
        keyView.setGravity(Gravity.CENTER);
        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiSelected(key);
                }
            }
        });
        addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
