/*
 * Gson target holding the URL of one image rendition.
 */
package co.velvitro.android.model.instagram;

public class InstagramImage {
  public String url;
}
