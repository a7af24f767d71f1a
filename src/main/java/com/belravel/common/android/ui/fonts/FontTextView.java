/*
 * Text view that adds subpixel text rendering and picks a typeface from FontService based on XML
 * attributes. Subclasses or setup code fill the static ATTRS and its two indexes; while ATTRS is
 * null only the paint flag changes. A style value of 1, 2 or 3 selects bold, italic or both. A use
 * type of "title" selects the title fonts, and any other value selects the primary fonts.
 */
package com.belravel.common.android.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belravel.common.android.util.FontService;

public class FontTextView extends TextView {

    /**
     * Styleable attribute ids shared by every instance; the two index fields below are positions
     * in this array.
     */
    public static int[] ATTRS;
    public static int ATTR_TEXT_STYLE;
    /**
     * An index of 0 means "no use-type attribute", so that lookup is skipped and the primary fonts
     * are used.
     */
    public static int ATTR_USE_TYPE;

    public FontTextView(Context context) {
        super(context);
        // With no attributes, the branch below leaves both flags false and sets the regular
        // primary face.
        init(null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        //Subclasses may not have defined a list of attrs to use; in that case no typeface is set here

        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        if (ATTRS != null) {

            boolean bold = false;
            boolean italic = false;
            UseType use_type = UseType.PRIMARY;

            if(attrs == null){
                bold = false;
                italic = false;

            } else {
                //Load attributes
                final TypedArray a = getContext().obtainStyledAttributes(
                        attrs, ATTRS, defStyle, 0);

                // Values follow Android's Typeface style codes: 0 normal, 1 bold, 2 italic, 3 bold
                // italic. Any other value counts as normal.
                final int style = a.getInteger(ATTR_TEXT_STYLE, 0);

                if (ATTR_USE_TYPE != 0) {
                    final String type = a.getString(ATTR_USE_TYPE);
                    use_type = UseType.fromString(type);
                }
                // Values are read into locals before recycling, since the TypedArray must not be
                // used afterwards.
                a.recycle();

                if (style == 1) {
                    bold = true;
                    italic = false;
                } else if (style == 2) {
                    italic = true;
                    bold = false;
                } else if (style == 3) {
                    italic = true;
                    bold = true;
                }
            }

            //set typeface based on use_type
            switch (use_type) {
                case TITLE:
                    setTitleTypeface(bold, italic);
                    break;
                case PRIMARY:
                default:
                    setPrimaryTypeface(bold, italic);
            }
        }
    }

    private void setPrimaryTypeface(boolean bold, boolean italic) {
        if (bold && italic) {
            // The two-argument setTypeface asks TextView to fake italics with skew when the loaded
            // face doesn't carry the italic style.
            super.setTypeface(FontService.primaryBoldItalic(), Typeface.ITALIC);
        } else if (bold) {
            super.setTypeface(FontService.primaryBold());
        } else if (italic) {
            super.setTypeface(FontService.primaryItalic(), Typeface.ITALIC);
        } else {
            super.setTypeface(FontService.primaryRegular());
        }
    }

    private void setTitleTypeface(boolean bold, boolean italic) {
        if (bold && italic) {
            super.setTypeface(FontService.titleBoldItalic(), Typeface.ITALIC);
        } else if (bold) {
            super.setTypeface(FontService.titleBold());
        } else if (italic) {
            super.setTypeface(FontService.titleItalic(), Typeface.ITALIC);
        } else {
            super.setTypeface(FontService.titleRegular());
        }
    }

    private enum UseType {

        PRIMARY, TITLE;

        public static UseType fromString(String s) {
            UseType result = UseType.PRIMARY;
            if (s == null) {
                return result;
            } else if (UseType.PRIMARY.name().toLowerCase().equals(s)) {
                return UseType.PRIMARY;
            } else if (UseType.TITLE.name().toLowerCase().equals(s)) {
                return UseType.TITLE;
            } else {
                return result;
            }
        }
    }
}
