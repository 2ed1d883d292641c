/*
 * One page of media items, each item's raw JSON, and the next-page link.
 */
package co.velvitro.android.model.instagram;

import java.util.ArrayList;

public class InstagramGetImageResult {
  public ArrayList<InstagramData> data;
  public ArrayList<String> dataJSONs;
  public InstagramPagination pagination;
}
