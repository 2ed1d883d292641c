/*
 * Holds a user profile, with setters for only a few fields (objectId, displayName, profilePic,
 * teesCount). writeToParcel writes eight strings in field order and then the tee count. The
 * private Parcel constructor reads them back in exactly that sequence.
 */
package co.velvitro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Public profile of a user (a tee's designer, a locker owner, the settings profile). It travels
 * inside TeeDesign as a Parcelable.
 */
public class User implements Parcelable {
  private String objectId;
  private String username;
  private String displayName;
  private String firstName;
  private String lastName;
  private String profilePic;
  private String description;
  private String qrCodeImageUrl;
  /**
   * Stays 0 until it is set or read from a parcel.
   */
  private int teesCount;

  /**
   * Leaves every string null and teesCount at 0.
   */
  public User() {
  }

  /**
   * Reads must match writeToParcel one for one: eight strings in field order, then one int. A new
   * field has to go at the same position in both methods, or every later value is read into the
   * wrong field.
   */
  private User(Parcel in) {
    objectId = in.readString();
    username = in.readString();
    displayName = in.readString();
    firstName = in.readString();
    lastName = in.readString();
    profilePic = in.readString();
    description = in.readString();
    qrCodeImageUrl = in.readString();
    teesCount = in.readInt();
  }

  /**
   * Android finds this field by the name CREATOR when it rebuilds a User from a parcel.
   */
  public static final Creator<User> CREATOR = new Creator<User>() {
    @Override
    public User createFromParcel(Parcel in) {
      return new User(in);
    }

    @Override
    public User[] newArray(int size) {
      return new User[size];
    }
  };

  @Override
  public int describeContents() {
    // Returns 0 because no field is a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(objectId);
    dest.writeString(username);
    dest.writeString(displayName);
    dest.writeString(firstName);
    dest.writeString(lastName);
    dest.writeString(profilePic);
    dest.writeString(description);
    dest.writeString(qrCodeImageUrl);
    // The count is written last so it meets the readInt at the end of the Parcel constructor.
    dest.writeInt(teesCount);
  }

  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public String getUsername() {
    return username;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getProfilePic() {
    return profilePic;
  }

  public void setProfilePic(String profilePic) {
    this.profilePic = profilePic;
  }

  public String getDescription() {
    return description;
  }

  public String getQrCodeImageUrl() {
    return qrCodeImageUrl;
  }

  public int getTeesCount() {
    return teesCount;
  }

  public void setTeesCount(int teesCount) {
    this.teesCount = teesCount;
  }
}
