/*
 * A TextView that reads a font name and an underline flag from its styled attributes, applies the
 * font through FontHelper, adds subpixel rendering and optional underline, and remembers the font
 * name for getFontName.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import co.velvitro.android.R;
import co.velvitro.android.helper.FontHelper;

public class TypefaceTextView extends TextView {
    private String fontName;

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both flags are OR-ed onto the existing paint flags, so flags from the theme or layout
        // are kept.
        int textStyle = 0;

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TypefaceTextView, 0, 0);
        try {
            String fontName = styledAttributes.getString(0);
            boolean hasUnderline = styledAttributes.getBoolean(1, false);

            // In the layout editor, or with no font name, nothing is applied, including the
            // underline flag.
            if (!isInEditMode() && !TextUtils.isEmpty(fontName)) {
                setFont(context, fontName);
                textStyle |= Paint.SUBPIXEL_TEXT_FLAG;
                setPaintFlags(getPaintFlags() | textStyle);
                if (hasUnderline) {
                    setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        } finally {
            styledAttributes.recycle();
        }
    }

    public void setFont(Context context, String fontName) {
        // The name is stored even if FontHelper cannot resolve it, so getFontName reports what was
        // requested.
        this.fontName = fontName;
        setTypeface(FontHelper.getFont(context, fontName));
    }

    public String getFontName() {
        return fontName;
    }
}
