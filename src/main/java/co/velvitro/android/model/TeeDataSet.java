/*
 * Saved design state for a tee: image placement and rotation, a filter name and step, custom
 * filter values, texts and images, all inside a canvas frame that defaults to 116 by 164. clone
 * makes a Gson JSON round trip, so every field Gson serialises is copied deeply.
 */
package co.velvitro.android.model;

import co.velvitro.android.helper.DesignTeeFilterHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TeeDataSet {

    public int styleId;
    public String mask;
    public String imageDefault;
    public boolean imageHidden;
    public DatasetViewPosition imageTranslation;
    public float imageRotation;
    public float imageScale;
    public DatasetViewFrame imagePosition;
    public CustomFilterValue customFilterValue;
    public int step;
    public ArrayList<DatasetText> texts;
    @Deprecated
    public boolean useCustomFilter = false;

    public String filter = "";
    public DatasetViewFrame frame = new DatasetViewFrame(0f, 0f, 116f, 164f);
	public ArrayList<DatasetImage> images;

    public TeeDataSet clone() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return gson.fromJson(json, TeeDataSet.class);
    }

    public float getCanvasScale(float displayWidth) {
        // Ratio of display width to frame width; with the default frame 116 wide, a display 348
        // wide gives 3. A frame width of zero gives infinity or NaN.
        return displayWidth / frame.getWidth();
    }

    public void updateDatasetWithFilter(String filter, int step) {
       this.filter = filter;
       this.step = step;
    }

    /**
     * Replaces filter with the name DesignTeeFilterHelper maps it to and returns true; when the
     * mapping is null, filter is left unchanged and false is returned.
     */
    public boolean changeToSupportedFilterName() {
        String mapFilterName = DesignTeeFilterHelper.toGPUFilterName(filter);
        if (mapFilterName != null) {
            filter = mapFilterName;
            return true;
        }
        return false;
    }
}
