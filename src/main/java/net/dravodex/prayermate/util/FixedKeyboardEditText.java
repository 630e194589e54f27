package net.dravodex.prayermate.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that can reliably take focus and open the soft keyboard, including straight after
 * its activity starts. Asking for the keyboard before the window has focus is silently ignored,
 * so in that case the request waits until the window gains focus.
 */
public class FixedKeyboardEditText extends AppCompatEditText {

    public FixedKeyboardEditText(Context context) {
        super(context);
    }

    public FixedKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests focus and shows the keyboard for this field. When the window has no focus yet, a
     * one-shot listener shows it as soon as the window gains focus, then removes itself.
     */
    public void focusAndShowKeyboard() {
        requestFocus();
        if (hasWindowFocus()) {
            showKeyboardNow();
        } else {
            getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (hasFocus) {
                        showKeyboardNow();
                        getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Posted, so the input method sees this view as focused. Nothing happens if focus moved
     * elsewhere in the meantime.
     */
    private void showKeyboardNow() {
        if (isFocused()) {
            post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(FixedKeyboardEditText.this, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }
}
