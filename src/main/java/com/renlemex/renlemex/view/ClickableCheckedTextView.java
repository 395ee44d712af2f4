/*
 * Toggles its checked state on every click and reports the new state to an optional listener.
 * Every constructor makes the view clickable so taps reach performClick.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class ClickableCheckedTextView extends AppCompatCheckedTextView {
    private OnCheckChangeListener onCheckChangeListener;

    abstract public static class OnCheckChangeListener {
        public abstract void onCheckChanged(boolean checked);
    }

    public ClickableCheckedTextView(Context context) {
        super(context);
        this.setClickable(true);
    }

    public ClickableCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    public ClickableCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setClickable(true);
    }

    /**
     * Runs the base click handling first, then flips the state and reports the new value. It
     * returns true whether or not a listener is set.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        this.setChecked(!this.isChecked());
        if (onCheckChangeListener != null) {
            onCheckChangeListener.onCheckChanged(this.isChecked());
        }
        return true;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }
}
