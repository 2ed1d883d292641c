/*
 * Padding stored by position as a float list: index 0 top, 1 left, 2 bottom, 3 right.
 */
package co.velvitro.android.model;

import java.util.ArrayList;

public class DatasetPadding extends ArrayList<Float> {

	public void setTop(float top) {
		set(0, top);
	}

	public float getTop() {
		return get(0);
	}

	public void setLeft(float leftValue) {
		 set(1, leftValue);

	}

	public float getLeft() {
		return get(1);
	}

	public void setBottom(float bottom) {
		set(2, bottom);
	}

	public float getBottom() {
		return get(2);
	}

	public void setRight(float right) {
		set(3, right);
	}

	public float getRight() {
		return get(3);
	}

    /**
     * Fills all four slots with zero; the setters call set, which only replaces existing entries,
     * so on an empty instance any setter would throw.
     */
    public static DatasetPadding create() {

        DatasetPadding padding = new DatasetPadding();
        padding.add(0, 0f);
        padding.add(1, 0f);
        padding.add(2, 0f);
        padding.add(3, 0f);

        return padding;
    }
}
