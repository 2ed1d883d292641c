/*
 * Carries an article between Android components by Parcel. writeToParcel writes the five fields in
 * a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The cover image nests as its own Parcelable holding a single url.
 */
package co.velvitro.android.networking.v2.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news article: title, HTML content and a cover image with its caption and caption colour
 * (hex without "#"). Passed to NewsArticleActivity as a Parcelable.
 */
public class Article implements Parcelable {
    public String title;
    public String content;
    public CoverImage coverImage;
    public String coverImageText;
    public String coverImageTextColor;

    public static class CoverImage implements Parcelable {
        public String url;

        /**
         * Only CREATOR builds a CoverImage, and only from a parcel.
         */
        private CoverImage(Parcel in) {
            url = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        public static final Creator<CoverImage> CREATOR = new Creator<CoverImage>() {
            public CoverImage createFromParcel(Parcel source) {
                return new CoverImage(source);
            }

            public CoverImage[] newArray(int size) {
                return new CoverImage[size];
            }
        };
    }

    private Article(Parcel in) {
        // Read in the order writeToParcel writes.
        title = in.readString();
        content = in.readString();
        // The class loader lets readParcelable find CoverImage's CREATOR; a null coverImage
        // written by writeParcelable reads back as null.
        coverImage = in.readParcelable(CoverImage.class.getClassLoader());
        coverImageText = in.readString();
        coverImageTextColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        // Flags are passed on so the nested write follows the same parcel mode.
        dest.writeParcelable(coverImage, flags);
        dest.writeString(coverImageText);
        dest.writeString(coverImageTextColor);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
