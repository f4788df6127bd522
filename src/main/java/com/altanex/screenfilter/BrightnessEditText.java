/*
 * EditText that tells a registered OnBrightnessFocusLostListener when Back is released. It does
 * this in onKeyPreIme, which sees the key before the soft keyboard does, so the callback fires
 * even when the keyboard would use Back to close itself.
 */
package com.altanex.screenfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Custom EditText view that notifies a listener when the user releases the Back key
 * before the IME handles it.
 */
public class BrightnessEditText extends EditText {
    private OnBrightnessFocusLostListener backListener;

    public BrightnessEditText(Context context) {
        super(context);
    }

    public BrightnessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only ACTION_UP counts, so one press gives one callback. The superclass result is still
        // returned, so the listener never consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && backListener != null)
            backListener.onFocusLost(this);

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(OnBrightnessFocusLostListener listener) {
        backListener = listener;
    }
}
