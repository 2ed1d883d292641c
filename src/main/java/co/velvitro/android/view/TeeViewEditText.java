/*
 * An emoji-capable edit text that, when it is centered horizontally with a wrap_content width,
 * moves half the width of trailing spaces from right to left padding so visible text stays
 * centered. A real change in text size also resizes emoji to the new line height by removing the
 * existing emoji spans and letting the superclass rebuild them.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.vanniktech.emoji.EmojiEditText;

public class TeeViewEditText extends EmojiEditText {
    public TeeViewEditText(Context context) {
        super(context);
    }

    @Override
    public int getCompoundPaddingLeft() {
        final int padding = super.getCompoundPaddingLeft();
        if (!shouldPrependPadding()) {
            return padding;
        }
        // If trailing spaces measure 20 px, left padding grows by 10 and right padding shrinks by
        // 10, keeping the total width.
        return padding + (int) (getTrailingSpaceWidth() / 2f);
    }

    @Override
    public int getCompoundPaddingRight() {
        final int padding = super.getCompoundPaddingRight();
        if (!shouldPrependPadding()) {
            return padding;
        }
        return padding - (int) (getTrailingSpaceWidth() / 2f);
    }

    private float getTrailingSpaceWidth() {
        final CharSequence text = getText();
        int trailingSpaceCount = trailingSpaceCount(text);
        // Measures only the trailing-space range, from length minus count to length, with the
        // current paint.
        return Layout.getDesiredWidth(text, text.length() - trailingSpaceCount, text.length(), getPaint());
    }

    private static int trailingSpaceCount(CharSequence s) {
        // For "ab  " end is 3 and the loop stops at i = 1, giving 2; empty text gives -1 - (-1) =
        // 0; "   " runs to i = -1, giving 3.
        int end = s.length() - 1;
        int i = end;
        for (; i >= 0; i--) {
            if (s.charAt(i) != ' ') {
                break;
            }
        }
        return end - i;
    }

    private boolean shouldPrependPadding() {
        if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.CENTER_HORIZONTAL) {
            return false;
        }
        // A fixed or match_parent width already centers within its own bounds, so only
        // wrap_content is adjusted.
        if (getLayoutParams() == null || getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return false;
        }
        final CharSequence text = getText();
        // If the text is empty, we just have an EditText with a hint. If those
        // are centered, we have to reposition the hint too.
        return text.length() == 0 || text.charAt(text.length() - 1) == ' ';
    }

    @Override
    public void setTextSize(int unit, float size) {
        // getTextSize is in pixels, so the size is converted to pixels before the early return
        // skips the emoji rebuild.
        if (getTextSize() == TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics())) return;

        super.setTextSize(unit, size);

        recalculateEmojiSize();
    }

    private void recalculateEmojiSize() {
        // Emoji are sized to the line height, descent minus ascent, since ascent is negative.
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float descent = fontMetrics.descent;
        float ascent = fontMetrics.ascent;

        Spannable spannable = getText();
        ImageSpan[] spans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        for (ImageSpan span : spans) {
            // Emoji spans are picked out by class simple name; other image spans stay untouched.
            if (!span.getClass().getSimpleName().equals("EmojiSpan")) continue;
            spannable.removeSpan(span);
        }

        setEmojiSize((int) (descent - ascent), false);

        // An empty text-change call prompts the superclass's text-change handling to run on the
        // current text after the old emoji spans were removed.
        onTextChanged(spannable, 0, 0, 0);
    }
}
