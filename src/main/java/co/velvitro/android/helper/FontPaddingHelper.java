package co.velvitro.android.helper;

import co.velvitro.android.model.DatasetPadding;
import co.velvitro.android.model.DatasetText;

import java.util.HashMap;

public class FontPaddingHelper {
    // The format is {topRatio, rightRatio, bottomRatio, leftRatio}. Ratio is a float relative to fontSize
    // For example, if the text size is 300, and topRatio is 0.2, there will be a 60pt padding on top
    private static HashMap<String, float[]> specialFonts = new HashMap<String, float[]>();
    /**
     * No top or bottom padding, and 15% of font size on left and right. For font size 300 that is
     * 45 on each side.
     */
    private static final float[] defaultPadding =  new float[]{0, 0.15f, 0, 0.15f};

    static {
        specialFonts.put("MrsSheppards-Regular", new float[]{0, 0.4f, 0, 0.4f});
        specialFonts.put("BebasNeueBold", new float[]{0.2f, 0.15f, 0, 0.15f});
        specialFonts.put("JosefinSans-Bold", new float[]{0.2f, 0.15f, 0, 0.15f});
    }

    /**
     * Set the padding of a datasetText according to fontSize and fontName
     * @return the DatasetPadding that has its size related members set
     */
    public static DatasetPadding setFontSizePadding(DatasetText datasetText, DatasetPadding datasetPadding) {
        float fontSize = datasetText.getFontSize();
        String fontName = datasetText.fontName;
        float[] paddingRatio;

        // Any font not listed here, including a null fontName, uses defaultPadding.
        if (specialFonts.containsKey(fontName)) {
            paddingRatio = specialFonts.get(fontName);
        } else {
            paddingRatio = defaultPadding;
        }

        // Mutates the passed datasetPadding and returns that same object.
        datasetPadding.setTop(paddingRatio[0] * fontSize);
        datasetPadding.setRight(paddingRatio[1] * fontSize);
        datasetPadding.setBottom(paddingRatio[2] * fontSize);
        datasetPadding.setLeft(paddingRatio[3] * fontSize);
        return datasetPadding;
    }
}
