/*
 * Plain holder for an image upload's object id, image URI and tee id.
 */
package co.velvitro.android.model;

public class UploadImageTask {
  public String objectId;
  public String imageUri;
  public String teeId;
}
