/*
 * Gson target holding the next page's URL from a media response.
 */
package co.velvitro.android.model.instagram;

public class InstagramPagination {
  public String next_url;
}
