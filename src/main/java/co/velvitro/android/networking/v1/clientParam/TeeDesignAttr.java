/*
 * Carries the attributes of a new tee design, including a nested media record that can travel
 * through an Android Parcel. Only ImageMediaData implements Parcelable; the outer class and its
 * TeeDataSet do not.
 */
package co.velvitro.android.networking.v1.clientParam;

import android.os.Parcel;
import android.os.Parcelable;

import co.velvitro.android.model.TeeDataSet;

public class TeeDesignAttr {
    public boolean is_private;
    public String object_id;
    public String parent_tee_id;
    public int style_id;
    public int clothing_id;
    public int color_id;
    public int design_type;
    /**
     * Starts true, unlike the other boolean, which defaults to false.
     */
    public boolean is_disabled = true;
    public TeeDataSet dataset;
    /**
     * Created eagerly, so it is non-null unless a caller assigns null.
     */
    public ImageMediaData imageMediaData = new ImageMediaData();

    public static class ImageMediaData implements Parcelable {
        public String ig_media_data;
        public String image_provider;
        public String media_id;
        public String media_link;
        public String media_url;

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds only Strings, no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor; changing one
            // without the other puts values in the wrong fields.
            dest.writeString(this.ig_media_data);
            dest.writeString(this.image_provider);
            dest.writeString(this.media_id);
            dest.writeString(this.media_link);
            dest.writeString(this.media_url);
        }

        public ImageMediaData() {
        }

        protected ImageMediaData(Parcel in) {
            this.ig_media_data = in.readString();
            this.image_provider = in.readString();
            this.media_id = in.readString();
            this.media_link = in.readString();
            this.media_url = in.readString();
        }

        /**
         * Used by Android to rebuild instances from a Parcel; newArray only allocates an empty
         * array of the given size.
         */
        public static final Parcelable.Creator<ImageMediaData> CREATOR = new Parcelable.Creator<ImageMediaData>() {
            @Override
            public ImageMediaData createFromParcel(Parcel source) {
                return new ImageMediaData(source);
            }

            @Override
            public ImageMediaData[] newArray(int size) {
                return new ImageMediaData[size];
            }
        };
    }
}
