/*
 * Holds one tee design's text, image references, flags, designer and color and clothing ids, and
 * carries it between Android components as a Parcelable. The private Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. The cloth field is not filled from JSON
 * or by a setter; fetchMatchedCloth looks it up from colorId and clothingId through a ClothDao.
 */
package co.velvitro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothDao;

import com.google.gson.annotations.Expose;

public class TeeDesign implements Parcelable {
  private boolean allowSell;
  private String detail;
  private boolean enableRedesign;
  private String id;
  private String originalImage;
  private int style;
  private String teeImage;
  private String thumbnail;
  private String url;
  private User designer;
  private String canvasImage;
  private int colorId;
  private int clothingId;
  /**
   * Left out of Gson in both directions when Expose filtering is on; fetchMatchedCloth fills it
   * instead, and Parcel copies carry it along.
   */
  @Expose(deserialize = false, serialize = false)
  private Cloth cloth;

  public TeeDesign() {
  }

  /**
   * Each read must mirror the write at the same position in writeToParcel: swapping two reads of
   * the same type, such as detail and id, silently swaps their values, and a type mismatch
   * misreads every later field.
   */
  private TeeDesign(Parcel in) {
    // Booleans travel as one byte, 1 for true and 0 for false, so any other byte reads back as
    // false.
    allowSell = in.readByte() == 1;
    detail = in.readString();
    enableRedesign = in.readByte() == 1;
    id = in.readString();
    originalImage = in.readString();
    style = in.readInt();
    teeImage = in.readString();
    thumbnail = in.readString();
    url = in.readString();
    // A nested parcelable needs a class loader that can find its class; a null designer or cloth
    // written by writeParcelable comes back as null.
    designer = in.readParcelable(User.class.getClassLoader());
    canvasImage = in.readString();
    colorId = in.readInt();
    clothingId = in.readInt();
    cloth = in.readParcelable(Cloth.class.getClassLoader());
  }

  public static final Creator<TeeDesign> CREATOR = new Creator<TeeDesign>() {
    @Override
    public TeeDesign createFromParcel(Parcel in) {
      return new TeeDesign(in);
    }

    @Override
    public TeeDesign[] newArray(int size) {
      return new TeeDesign[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (allowSell ? 1 : 0));
    dest.writeString(detail);
    dest.writeByte((byte) (enableRedesign ? 1 : 0));
    dest.writeString(id);
    dest.writeString(originalImage);
    dest.writeInt(style);
    dest.writeString(teeImage);
    dest.writeString(thumbnail);
    dest.writeString(url);
    dest.writeParcelable(designer, flags);
    dest.writeString(canvasImage);
    dest.writeInt(colorId);
    dest.writeInt(clothingId);
    dest.writeParcelable(cloth, flags);
  }

  public boolean isAllowSell() {
    return allowSell;
  }

  public String getDetail() {
    return detail;
  }

  public boolean isEnableRedesign() {
    return enableRedesign;
  }

  public String getId() {
    return id;
  }

  public String getTeeImage() {
    return teeImage;
  }

  public String getUrl() {
    return url;
  }

  public User getDesigner() {
    return designer;
  }

  public String getCanvasImage() {
    return canvasImage;
  }

  public int getColorId() {
    return colorId;
  }

  public int getClothingId() {
    return clothingId;
  }

  public Cloth getCloth() {
    return cloth;
  }


  public void setCanvasImage(String canvasImage) {
    this.canvasImage = canvasImage;
  }

  public void setTeeImage(String teeImage) {
    this.teeImage = teeImage;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public void setEnableRedesign(boolean enableRedesign) {
    this.enableRedesign = enableRedesign;
  }

  public void setAllowSell(boolean allowSell) {
    this.allowSell = allowSell;
  }

  public void setDesigner(User designer) {
    this.designer = designer;
  }

  /**
   * Changing colorId does not refresh cloth; call fetchMatchedCloth afterwards to match it again.
   */
  public void setColorId(int colorId) {
    this.colorId = colorId;
  }


  /**
   * Replaces cloth with whatever Cloth.getMatchedCloth returns for the current colorId and
   * clothingId, so it must run after both ids are set.
   */
  public void fetchMatchedCloth(ClothDao clothDao) {
    cloth = Cloth.getMatchedCloth(clothDao, colorId, clothingId);
  }

}
