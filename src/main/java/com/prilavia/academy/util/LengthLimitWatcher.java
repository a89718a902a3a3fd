/*
 * Keeps an EditText to at most maxLength chars: the constructor registers the watcher, and
 * afterTextChanged cuts off anything typed or pasted past the limit.
 */
package com.prilavia.academy.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an EditText (it adds itself) and cuts its text to maxLength characters; getText() is
 * the text without surrounding spaces. Subclasses call super.afterTextChanged.
 */
public abstract class LengthLimitWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;

    public LengthLimitWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        // Registered during construction, so the watcher is active before a subclass constructor
        // body runs.
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The limit counts chars of the untrimmed text, spaces included; with maxLength 10,
        // pasting 15 characters keeps the first 10.
        if (s.length() > maxLength) {
            // Deleting fires this method again with the shortened text.
            s.delete(maxLength, s.length());
        }
    }

    public String getText() {
        return editText.getText().toString().trim();
    }
}
