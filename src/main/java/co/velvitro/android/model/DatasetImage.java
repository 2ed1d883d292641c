/*
 * Plain holder pairing an image name with the frame that image occupies.
 */
package co.velvitro.android.model;

public class DatasetImage {
    public String imageNamed;
    public DatasetViewFrame frame;
}
