package com.belravel.common.android.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.belravel.common.android.util.FontService;

/**
 * The Button twin of FontTextView: sets the primary typeface that matches the text style read
 * from the styleable array.
 */
public class FontButton extends Button {

    /**
     * The styleable array, plus the index into it, that init reads. It is set from outside this
     * class.
     */
    public static int[] ATTRS;
    public static int ATTR_TEXT_STYLE;

    public FontButton(Context context) {
        super(context);
        init(null, 0);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        if (ATTRS != null) {

            // Style bits follow textStyle: 1 is bold, 2 is italic, 3 is both.
            int style = 0;
            if (attrs != null) {
                final TypedArray a = getContext().obtainStyledAttributes(
                        attrs, ATTRS, defStyle, 0);
                style = a.getInteger(ATTR_TEXT_STYLE, 0);
                a.recycle();
            }

            if (style == 3) {
                super.setTypeface(FontService.primaryBoldItalic(), Typeface.ITALIC);
            } else if (style == 1) {
                super.setTypeface(FontService.primaryBold());
            } else if (style == 2) {
                super.setTypeface(FontService.primaryItalic(), Typeface.ITALIC);
            } else {
                super.setTypeface(FontService.primaryRegular());
            }
        }
    }
}
