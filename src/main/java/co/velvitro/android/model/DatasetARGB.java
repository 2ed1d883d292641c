/*
 * Colour kept as a float list in R, G, B, A order; the getters truncate each channel to int, so
 * 127.9 reads as 127.
 */
package co.velvitro.android.model;

import android.util.Log;

import java.util.ArrayList;

public class DatasetARGB extends ArrayList<Float> {
    private void validate() {
        if (size() < 4) Log.e("test", "invalid ARGB");
    }
    
    public int getA() {
        validate();
        
        return get(3).intValue();
    }

    public int getR() {
        validate();
        
        return get(0).intValue();
    }

    public int getG() {
        validate();
        
        return get(1).intValue();
    }
    
    public int getB() {
        validate();
        
        return get(2).intValue();
    }

    /**
     * True only when the list is exactly four zeros; Float.equals compares bit patterns, so a -0f
     * entry or a fifth element makes this false.
     */
    public boolean isTransparent() {
        DatasetARGB argb = new DatasetARGB();
        argb.add(0, 0f);
        argb.add(1, 0f);
        argb.add(2, 0f);
        argb.add(3, 0f);
        return this.equals(argb);
    }

    /**
     * Stores the values in the order the getters expect; alpha is the last argument and lands at
     * index 3.
     */
    public static DatasetARGB create(float r, float g, float b, float a) {
        DatasetARGB argb = new DatasetARGB();
        argb.add(r);
        argb.add(g);
        argb.add(b);
        argb.add(a);

        return argb;
    }
}
