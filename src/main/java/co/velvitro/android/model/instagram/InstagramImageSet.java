/*
 * Gson target for the standard-resolution rendition; the field name matches the JSON key.
 */
package co.velvitro.android.model.instagram;

public class InstagramImageSet {
  public InstagramImage standard_resolution;
}
