/*
 * Gson target for one media item, exposing only its image set.
 */
package co.velvitro.android.model.instagram;

public class InstagramData {
  public InstagramImageSet images;
}
