/*
 * When shouldPrependPadding holds, both padding getters move half the width of the trailing spaces
 * from the right padding to the left. The total padding and the view width stay the same, and the
 * text shifts right. The width is measured with the view's own paint.
 */
package io.github.evleria.wtfprependpaddingfortrailingspacetextview;

import android.content.Context;
import android.text.Layout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * EditText that shifts its horizontal padding by half the width of trailing
 * spaces so that centered, wrap_content text stays visually centered.
 */
public class WTFEditText extends EditText {

	public WTFEditText(Context context) {
		super(context);
	}

	@Override
	public int getCompoundPaddingLeft() {
		int base_padding = super.getCompoundPaddingLeft();
		if (shouldPrependPadding()) {
			return base_padding + (int) (getTrailingSpaceWidth() / 2);
		} else {
			return base_padding;
		}
	}

	@Override
	public int getCompoundPaddingRight() {
		int base_padding = super.getCompoundPaddingRight();
		if (shouldPrependPadding()) {
			return base_padding - (int) (getTrailingSpaceWidth() / 2);
		} else {
			return base_padding;
		}
	}

	private float getTrailingSpaceWidth() {
		CharSequence text = getText();
		int spaceCount = trailingSpaceCount(text);
		return Layout.getDesiredWidth(text, text.length() - spaceCount, text.length(), getPaint());
	}

	/**
	 * Scans back from the end. For "ab  " it stops at 'b' (i=1) and returns 4-1-1=2. Empty text
	 * returns 0, and text made only of spaces returns its length.
	 */
	private static int trailingSpaceCount(CharSequence text) {
		int len = text.length();
		int i = len - 1;
		while (i >= 0 && text.charAt(i) == ' ') --i;
		return len - 1 - i;
	}

	private boolean shouldPrependPadding() {
		// Empty text also qualifies, but its trailing width is 0, so nothing shifts.
		return (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL &&
				getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT &&
				(getText().length() == 0 || getText().charAt(getText().length() - 1) == ' ');
	}
}
