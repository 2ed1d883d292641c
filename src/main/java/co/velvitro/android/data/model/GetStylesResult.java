package co.velvitro.android.data.model;

import co.velvitro.android.greendao.Style;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wrapper class for the styles result and the order of the styles.
 */
public class GetStylesResult {

    @SerializedName("styles")
    private ArrayList<Style> styles;

    /**
     * Under Gson, either list is null when its key is missing from the JSON.
     */
    @SerializedName("styles_order")
    private ArrayList<Integer> stylesOrder;

    public ArrayList<Style> getStyles() {
        return styles;
    }

    public ArrayList<Integer> getStylesOrder() {
        return stylesOrder;
    }
}
