/*
 * Rectangle stored by position as x, y, width, height. correctToBound shrinks it and moves it so
 * that it fits inside a box whose origin is (0,0).
 */
package co.velvitro.android.model;

import android.util.Log;

import java.util.ArrayList;

public class DatasetViewFrame extends ArrayList<Float> {

    private void validate() {
        if (size() < 4) 
            Log.e("test", "invalid ViewFrame");
    }
    
    public float getX() {
        validate();

        return get(0);
    }

    public void setX(float x) {
        set(0, x);
    }
    
    public float getY() {
        validate();

        return get(1);
    }

    public void setY(float y) {
        set(1, y);
    }
    
    public float getWidth() {
        validate();

        return get(2);
    }

    public void setWidth(float width) {
        set(2, width);
    }

    public float getHeight() {
        validate();

        return get(3);
    }

    public void setHeight(float height) {
        set(3, height);
    }

	/**
	 * Size is clamped first, so the position step can use the final width and height. With bounds
	 * 100 by 50 and frame (90, -5, 120, 30), the width becomes 100 and the height stays 30; x 90
	 * plus width 100 overflows, so x becomes 0; y -5 becomes 0. Negative sizes are not checked.
	 */
	public void correctToBound(float boundWidth, float boundHeight) {
		//correct width and height
		float newWidth = getWidth();
		float newHeight = getHeight();
		if(newWidth > boundWidth) {
			newWidth = boundWidth;
		}
		if(newHeight > boundHeight) {
			newHeight = boundHeight;
		}
		setWidth(newWidth);
		setHeight(newHeight);

		//correct x and y
		float newX = getX();
		if (newX < 0) newX = 0f;
		if (newX + newWidth > boundWidth) {
			newX = boundWidth - newWidth;
		}
		float newY = getY();
		if (newY < 0) newY = 0f;
		if (newY + newHeight > boundHeight) {
			newY = boundHeight - newHeight;
		}
		setX(newX);
		setY(newY);

	}

	public static DatasetViewFrame create() {
		return new DatasetViewFrame(0f, 0f, 0f, 0f);
	}

	/**
	 * Leaves the list empty, so the getters log and then throw, and the setters throw, until four
	 * values are added; create() and the four-value constructor avoid this.
	 */
	public DatasetViewFrame() {
		super();
	}

	public DatasetViewFrame(float x, float y, float width, float height) {
		super();
		this.add(x);
		this.add(y);
		this.add(width);
		this.add(height);
	}

}
