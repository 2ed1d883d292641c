/*
 * Holds a style row: its id and the dataset as a JSON string. The JSON is parsed into a TeeDataSet
 * only when first requested, and the result is cached in dataSet. StyleDao reads and writes only
 * id and dataSetString.
 */
package co.velvitro.android.greendao;

import co.velvitro.android.model.TeeDataSet;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Style {

    /**
     * If change one of the field, change the variable in StyleDao as well (i.e,
     * propertName variable in Properties)
     */

    private long id;

    @SerializedName("dataset")
    private String dataSetString;

    /**
     * A lazily filled cache; null until getDataSet first parses dataSetString.
     */
    private TeeDataSet dataSet;

    public Style(long id, String dataSetString) {
        this.id = id;
        this.dataSetString = dataSetString;
    }

    public Style() {
    }

    public long getId() {
        return id;
    }

    public TeeDataSet getDataSet() {
        return getDataSet(new Gson());
    }

    /**
     * On the first call it parses the JSON, replaces a null texts list with an empty one, and
     * normalizes the filter names. Later calls return the cached object even when a different Gson
     * is passed.
     */
    public TeeDataSet getDataSet(Gson gson) {
        if (dataSet == null) {
            dataSet = gson.fromJson(getDataSetString(), TeeDataSet.class);
            if (dataSet.texts == null) {
                dataSet.texts = new ArrayList<>();
            }
            dataSet.changeToSupportedFilterName();
        }
        return dataSet;
    }

    public String getDataSetString() {
        return dataSetString;
    }

    public void setId(long id) {
        this.id = id;
    }
}
