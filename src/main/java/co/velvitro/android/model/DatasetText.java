/*
 * Style and content of one text element: text and background colours, frame, padding, font name,
 * size, alignment and the string itself. create() supplies defaults and clone() copies the style.
 */
package co.velvitro.android.model;

public class DatasetText {
    public DatasetARGB color;
    public DatasetARGB backgroundColor;
    public DatasetViewFrame frame;
    public DatasetPadding padding;
    public String fontName;
    public String text;
    public float fontSize;
    public int fontAlignment;

    // copies the style of this text; the copy starts with empty text
    public DatasetText clone() {

        DatasetText textClone = new DatasetText();
        // color and frame are cloned without null checks, so a null color or frame throws
        // NullPointerException, while a null background or padding stays null. ArrayList.clone
        // copies the list shallowly, but Float is immutable, so edits to the copy leave the
        // original unchanged.
        textClone.color = (DatasetARGB) this.color.clone();
        textClone.backgroundColor = this.backgroundColor == null
            ? null : (DatasetARGB) this.backgroundColor.clone();
        textClone.frame = (DatasetViewFrame) this.frame.clone();
        textClone.padding = this.padding == null
            ? null : (DatasetPadding) this.padding.clone();
        textClone.fontName = this.fontName;
        textClone.text = "";
        textClone.fontSize = this.fontSize;
        textClone.fontAlignment = this.fontAlignment;

        return textClone;
    }

    public static DatasetText create() {
        DatasetText datasetText = new DatasetText();
        // Defaults: opaque black text with alpha 255 at index 3, a fully transparent background, a
        // zero-size frame at the origin, zero padding, font size 20 and alignment 0.
        datasetText.color = DatasetARGB.create(0, 0, 0, 255);
        datasetText.backgroundColor = DatasetARGB.create(0, 0, 0, 0);
        datasetText.frame = DatasetViewFrame.create();
        datasetText.padding = DatasetPadding.create();
        datasetText.fontName = "Righteous-Regular";
        datasetText.text = "";
        datasetText.fontSize = 20f;
        datasetText.fontAlignment = 0;
        return datasetText;
    }

    public float getFontSize() {
        return fontSize;
    }
}
