/*
 * Plain price record for one clothing, size and color combination, with a stock flag.
 */
package co.velvitro.android.model;

public class TeePrice {

  public int id;
  public String clothing;
  public String size;
  public int colorId;
  public int clothingId;
  public float price;
  public boolean noStock;

  public boolean isNoStock() {
    return noStock;
  }
}
