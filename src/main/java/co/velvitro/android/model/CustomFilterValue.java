/*
 * Filter adjustments stored by position in a float list: index 0 brightness, 1 contrast, 2
 * saturation.
 */
package co.velvitro.android.model;

import android.util.Log;

import java.util.ArrayList;

public class CustomFilterValue extends ArrayList<Float> {
    private void validate() {
        // A short list is only logged; the get that follows still throws
        // IndexOutOfBoundsException.
        if (size() < 3) Log.e("test", "invalid CustomFilterValue");
    }
    
    public float getBrightness() {
        validate();
        
        return get(0);
    }
    
    public float getContrast() {
        validate();
        
        return get(1);
    }
    
    public float getSaturation() {
        validate();
        
        return get(2);
    }
}
