/*
 * Drives the filter-picker buttons of the tee design screen: each tap goes through onClick, which
 * moves the red-border highlight to the tapped view. onClick then calls applyFilterByView to
 * render the filter onto canvasImage and record the filter's name and step in teeDataset.
 * Rendering is done by ImageFilterHelper, either through GLColorControl with the three floats of a
 * preset from colorControlFilters, or through applyImageFilterByName for the stepped filters. The
 * 8-bit, B&W and dot filters each keep their own step, which advances when their button is tapped
 * while already selected. The constructor picks up a preset from the dataset, and onResume
 * repaints the labels and highlight and draws the starting filter once.
 */
package co.velvitro.android.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.velvitro.android.R;
import co.velvitro.android.model.CustomFilterValue;
import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.view.MaskedImageView;

import java.util.HashMap;

// Helper for choosing a filter
public class DesignTeeFilterHelper implements View.OnClickListener {
    /**
     * Strength index of the 8-bit filter, 0 to 4, kept separately from the other filters so that
     * switching away and back resumes at the same strength; its label shows the index plus one.
     */
    private int eightBitFilterStep = 0;
    private int dotFilterStep = 0;
    private int bwFilterStep = 0;
    /**
     * Set by onClick before the highlight moves: it is true only when the tapped button was
     * already selected, and that is what advances a stepped filter.
     */
    boolean reVisit = false;
    /**
     * Makes onResume draw the starting filter only on its first call, so later resumes keep
     * whatever the user has picked since.
     */
    boolean initedCustomFilter = false;
    /**
     * Three preset floats for the dataset's starting filter, or null when that filter was not a
     * known preset; it also decides what the Normal button shows.
     */
    CustomFilterValue customFilterValue = null;

    // Name of the preset color control filter the dataset started with, if any
    public String initialFilter = null;
    /**
     * Mutable copy of the user's bitmap that every filter renders from, so the filters never stack
     * on each other's output.
     */
    private Bitmap tempCreateTeeBitmap;
    private MaskedImageView canvasImage;
    public TeeDataSet teeDataset;

    /**
     * Maps a preset name to three floats, which getFilterValue hands to CustomFilterValue in array
     * order; every key carries the gpu- prefix.
     */
    public static final HashMap<String, Float[]> colorControlFilters = new HashMap<>();
    /**
     * The step labels must be assigned before onResume or before a repeat tap on their button,
     * because both write to them without a null check.
     */
    public TextView eightBitStepText;
    public TextView dotStepText;
    public TextView bwStepText;
    /**
     * The button that is currently highlighted, null until the first tap; onClick clears its
     * border before marking the new button.
     */
    public View activeView;

    static {
        colorControlFilters.put("gpu-travel", new Float[]{0.7f, 3.0f, 1f});
        colorControlFilters.put("gpu-love-sea", new Float[]{0f, 1.03f, 1.6f});
        colorControlFilters.put("gpu-love-your-own-city", new Float[]{0.572f, 2.16f, 0f});
        colorControlFilters.put("gpu-made-with-passion", new Float[]{-0.2412f, 0.4723f, 0f});
        colorControlFilters.put("gpu-realize-creativity", new Float[]{0f, 1.33f, 1.11f});
        colorControlFilters.put("gpu-pattern", new Float[]{0f, 1.055f, 1.472f});
    }

    /**
     * teeDataset.filter must be non-null, because equals is called on it. The bitmap is copied as
     * mutable with its own config, and a null bitmap leaves the field null.
     */
    public DesignTeeFilterHelper(Bitmap userSelectedBitmap, MaskedImageView mainCanvasImage, TeeDataSet teeDataset) {
        if (userSelectedBitmap != null)
            this.tempCreateTeeBitmap = userSelectedBitmap.copy(userSelectedBitmap.getConfig(), true);
        this.canvasImage = mainCanvasImage;
        // gpu-custom never yields a preset here; any other name is looked up, and only a match
        // records initialFilter.
        if (!teeDataset.filter.equals("gpu-custom")) {
            customFilterValue = getFilterValue(teeDataset.filter);
            if (customFilterValue != null)
                initialFilter = teeDataset.filter;
        }
        this.teeDataset = teeDataset;
        this.activeView = null;
    }

    /**
     * @param filterName filter name, with or without the "gpu-" prefix
     * @return Return null if the name isn't a supported custom filter.
     */
    @Nullable
    public static String toGPUFilterName(@NonNull String filterName) {
        // Example: travel becomes gpu-travel and gpu-travel stays as it is; either result is
        // returned only if that key exists in the map.
        String gpuFilterName = filterName.startsWith("gpu-") ? filterName : "gpu-" + filterName;
        if (!colorControlFilters.containsKey(gpuFilterName)) return null;
        return gpuFilterName;
    }

    public static boolean filterSupported(@NonNull String filterName) {
        // Names are matched exactly: the empty string, Normal or a preset key with its gpu- prefix
        // returns true, and anything else returns false.
        if (filterName.equals("") || filterName.equals("Normal") || colorControlFilters.containsKey(filterName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param filterName needs to be a supported custom filter name.
     */
    public static CustomFilterValue getFilterValue(String filterName) {
        // A null or unknown name gets null from the map lookup, so the method returns null.
        Float[] filterParams = colorControlFilters.get(filterName);
        if (filterParams == null) {
            return null;
        }
        CustomFilterValue customFilterValue = new CustomFilterValue();
        customFilterValue.add(filterParams[0]);
        customFilterValue.add(filterParams[1]);
        customFilterValue.add(filterParams[2]);
        return customFilterValue;
    }

    @Override
    public void onClick(View button) {
        // Must be read before setSelected(true) below; read afterwards, every tapped button would
        // report itself as selected.
        reVisit = button.isSelected();

        if (activeView != null) {
            activeView.setSelected(false);
            // Resource 0 removes the red border from the previously active button.
            activeView.setBackgroundResource(0);
        }

        button.setSelected(true);
        button.setBackgroundResource(R.drawable.red_border);

        applyFilterByView(button);
        activeView = button;

    }

    public void applyFilterByView(View button) {
        switch (button.getId()) {
            case R.id.designTeeImageFilterNormal:
                // When the dataset began with a preset, Normal means that preset: it is redrawn
                // from the stored floats and its name is written back, instead of showing the
                // unfiltered bitmap.
                if (customFilterValue != null) {
                    ImageFilterHelper.GLColorControl(tempCreateTeeBitmap, canvasImage, customFilterValue);
                    teeDataset.updateDatasetWithFilter(initialFilter, 0);
                } else {
                    canvasImage.setImageBitmap(tempCreateTeeBitmap);
                    teeDataset.updateDatasetWithFilter("Normal", 0);
                }
                break;
            case R.id.designTeeImageFilterOldSchool:
                applyImageFilterByName(tempCreateTeeBitmap, canvasImage, "OldSchool", 0);
                teeDataset.updateDatasetWithFilter("OldSchool", 0);
                break;
            case R.id.designTeeImageFilter8Bit:
                if (reVisit) {
                    // Advances and wraps the step: step 4 becomes 5 % 5 = 0, so the label cycles
                    // 1, 2, 3, 4, 5 and back to 1.
                    eightBitFilterStep += 1;
                    eightBitFilterStep = eightBitFilterStep % 5;
                    eightBitStepText.setText((eightBitFilterStep + 1) + "");
                }

                // Applied on a first tap as well, so returning to this filter shows the strength
                // it was left at.
                applyImageFilterByName(tempCreateTeeBitmap, canvasImage, "8-bit", eightBitFilterStep);
                teeDataset.updateDatasetWithFilter("8-bit", eightBitFilterStep);
                break;
            case R.id.designTeeImageFilterBW:
                if (reVisit) {
                    bwFilterStep += 1;
                    bwFilterStep = bwFilterStep % 5;
                    bwStepText.setText((bwFilterStep + 1) + "");
                }

                applyImageFilterByName(tempCreateTeeBitmap, canvasImage, "B&W", bwFilterStep);
                teeDataset.updateDatasetWithFilter("B&W", bwFilterStep);
                break;
            case R.id.designTeeImageFilterDot:
                if (reVisit) {
                    dotFilterStep += 1;
                    dotFilterStep = dotFilterStep % 5;
                    dotStepText.setText((dotFilterStep + 1) + "");
                }

                applyImageFilterByName(tempCreateTeeBitmap, canvasImage, "Mr Dot", dotFilterStep);
                teeDataset.updateDatasetWithFilter("Mr Dot", dotFilterStep);
                break;
        }

    }

    public void onResume() {
        // Each label shows its step plus one, so a new helper shows 1 on all three labels.
        eightBitStepText.setText((eightBitFilterStep + 1) + "");
        bwStepText.setText((bwFilterStep + 1) + "");
        dotStepText.setText((dotFilterStep + 1) + "");

        if (activeView != null) {
            activeView.setSelected(true);
            activeView.setBackgroundResource(R.drawable.red_border);
        }

        // Preset floats take priority over the dataset name; otherwise applyImageFilterByName
        // draws the saved stepped filter, and it draws nothing for names it does not handle, such
        // as Normal.
        if (!initedCustomFilter) {
            if (customFilterValue != null) {
                ImageFilterHelper.GLColorControl(tempCreateTeeBitmap, canvasImage, customFilterValue);
            } else {
                applyImageFilterByName(tempCreateTeeBitmap, canvasImage, teeDataset.filter, teeDataset.step);
            }
            initedCustomFilter = true;
        }

    }

    public void setCreateTeeBitmap(Bitmap bitmap) {
        // Stores the given reference without the copy that the constructor makes.
        this.tempCreateTeeBitmap = bitmap;
    }

    public static void fallbackIfFilterNotSupported(TeeDataSet teeDataset) {
        // Any name that filterSupported rejects is reset to Normal with step 0.
        if (!filterSupported(teeDataset.filter)) {
            teeDataset.updateDatasetWithFilter("Normal", 0);
        }
    }

    /**
     * @param step Integer for step used in 8Bit, Dot and BW. This will be converted to actual float according to filter type
     */
    public static void applyImageFilterByName(Bitmap bitmap, MaskedImageView imageView, String filterName, int step) {
        // Converts a step to a strength: 8-bit and dot use 0.02 × (step + 1), so steps 0 to 4 give
        // 0.02 to 0.10, and B&W uses 0.1 × step + 0.2, giving 0.2 to 0.6. Names that match none of
        // these leave the image view untouched.
        if ("OldSchool".equals(filterName))
            ImageFilterHelper.setImageBitmapWithFilterOldSchool(bitmap, imageView);
        else if ("8-bit".equals(filterName))
            ImageFilterHelper.setImageBitmapWithFilter8Bit(0.02f * (step + 1), bitmap, imageView);
        else if ("Mr Dot".equals(filterName))
            ImageFilterHelper.setImageBitmapWithFilterDot(0.02f * (step + 1), bitmap, imageView);
        else if ("B&W".equals(filterName))
            ImageFilterHelper.setImageBitmapWithFilterBW(0.1f * step + 0.2f, bitmap, imageView);
    }
}
