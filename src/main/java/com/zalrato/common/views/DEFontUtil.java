package com.zalrato.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrato.common.R;

/**
 * Utilitários de fontes para componentes customizados
 */
public class DEFontUtil {

    /**
     * Recuperação da fonte Customizada setada no atributo do layout.
     *
     * @param context view que o objeto está inserido
     * @return nome da fonte, vai para a pasta assets.
     */
    public static String getFontAttribute(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled after use, which happens below on every path.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DETextView);
        // Returns an empty string when the attribute is absent; applyFont treats that as "no
        // font".
        String fontName = "";
        int attributes = typedArray.getIndexCount();
        for (int i = 0; i < attributes; i++) {
            int currentAttribute = typedArray.getIndex(i);
            if (currentAttribute == R.styleable.DETextView_customFont) {
                fontName = typedArray.getString(currentAttribute);
                break;
            }
        }
        typedArray.recycle();
        return fontName;
    }

    /**
     * Aplica a fonte ao componente TextView, somente se este componente não estiver em modo Design.
     *
     * @param textView componente do tipo TextView.
     * @param fontName nome da fonte que consta na pasta assets.
     */
    public static void applyFont(TextView textView, String fontName) {
        // Null or empty names do nothing, so views without the attribute keep their default
        // typeface.
        if (fontName == null || textView == null || fontName.isEmpty()) return;
        Context context = textView.getContext();
        // Skipped in the layout editor preview; any runtime context, an Activity or a themed wrapper
        // of it, gets the font.
        if (!textView.isInEditMode()) {
            // createFromAsset throws if the file does not exist in assets; the font is loaded
            // again for every view that uses it.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontName);
            textView.setTypeface(typeFace);
        }
    }

    /**
     * Aplica a fonte costumizada ao componente de texto.
     *
     * @param textView componente de texto.
     * @param attrs    parametro do componente
     */
    public static void applyCustomFont(TextView textView, AttributeSet attrs) {
        String fontCustom = getFontAttribute(textView.getContext(), attrs);
        applyFont(textView, fontCustom);
    }

    /**
     * Recuperação do valor da Color no campo de atributo no componente
     */
    public static String getColorAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DETextView);
        String colorValue = "";
        int attributes = typedArray.getIndexCount();
        for (int i = 0; i < attributes; i++) {
            int currentAttribute = typedArray.getIndex(i);
            if (currentAttribute == R.styleable.DETextView_customColor) {
                colorValue = typedArray.getString(currentAttribute);
                break;
            }
        }
        typedArray.recycle();
        return colorValue;
    }

    /**
     * Setando o valor da Color no TextView.
     */
    public static void applyColor(TextView textView, String colorValue) {
        // Empty or null means the attribute was not set, and the XML text color is kept.
        if (colorValue == null || textView == null || colorValue.isEmpty()) return;
        if (!textView.isInEditMode()) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on other text.
            textView.setTextColor(Color.parseColor(colorValue));
        }
    }

    /**
     * Aplicação do valor de color nas views
     */
    public static void applyCustomColor(TextView textView, AttributeSet attrs) {
        String colorCustom = getColorAttribute(textView.getContext(), attrs);
        applyColor(textView, colorCustom);
    }
}
