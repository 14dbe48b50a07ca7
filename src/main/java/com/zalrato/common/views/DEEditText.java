package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class DEEditText extends EditText {

    /**
     * Interface para ser utilizado o recurso de captura do teclad para o recurso de back.
     */
    public interface KeyboardHideListener {
        public void onHideKeyboard();
    }

    KeyboardHideListener keyboardHideListener = null;

    public DEEditText(Context context) {
        super(context);
    }

    public DEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        DEFontUtil.applyCustomFont(this, attrs);
        DEFontUtil.applyCustomColor(this, attrs);
    }

    public DEEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DEFontUtil.applyCustomFont(this, attrs);
        DEFontUtil.applyCustomColor(this, attrs);
    }

    /**
     * Captura dos eventos do teclado.
     * Causa efeito de click no botão "seta para baixo" para ocultar o teclado.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // onKeyPreIme sees Back before the IME handles it, which is how the keyboard being hidden
        // is detected.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_UP fires the listener, so a single press calls it once and not twice.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if(keyboardHideListener != null) {
                    keyboardHideListener.onHideKeyboard();
                }
            }
        }
        // The event is still passed on, so the keyboard closes as usual after the listener runs.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Método para a definição do evento de ocultar o teclado.
     *
     * @param keyboardHideListener Interface de captura do back e ocultar teclado.
     */
    public void setKeyboardHideListener(KeyboardHideListener keyboardHideListener) {
        this.keyboardHideListener = keyboardHideListener;
    }

}
