/*
 * Linked social account holding ids, names, avatar, email, provider and provider tokens. It is
 * passed between components as a Parcelable, and getEncodedString turns it into a JSON string
 * whose shape depends on the provider. VelvitroUser keeps a list of these and looks them up by the
 * provider string.
 */
package co.velvitro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialObject implements Parcelable {
    public String uid;
    public String name;
    public String avatarURL;
    public String userName;
    public String lastName;
    public String firstName;
    public String provider;
    public String email;
    public String oauthTokenSecret;
    public String oauthToken;
    public String accessToken;//facebook

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven strings in a fixed order; the private constructor reads them back in the same
        // order, and null values survive the round trip because writeString accepts null.
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.avatarURL);
        dest.writeString(this.userName);
        dest.writeString(this.lastName);
        dest.writeString(this.firstName);
        dest.writeString(this.provider);
        dest.writeString(this.email);
        dest.writeString(this.oauthTokenSecret);
        dest.writeString(this.oauthToken);
        dest.writeString(this.accessToken);
    }

    public SocialObject() {
    }

    private SocialObject(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.avatarURL = in.readString();
        this.userName = in.readString();
        this.lastName = in.readString();
        this.firstName = in.readString();
        this.provider = in.readString();
        this.email = in.readString();
        this.oauthTokenSecret = in.readString();
        this.oauthToken = in.readString();
        this.accessToken = in.readString();
    }

    public static final Parcelable.Creator<SocialObject> CREATOR = new Parcelable.Creator<SocialObject>() {
        public SocialObject createFromParcel(Parcel source) {
            return new SocialObject(source);
        }

        public SocialObject[] newArray(int size) {
            return new SocialObject[size];
        }
    };

    /**
     * Fills a JSON object only for the facebook and twitter providers; any other provider, or a
     * null one, yields "{}". Facebook gets provider, uid and access_token keys. Twitter packs both
     * OAuth values into one query-style access_token string, so secret s and token t give
     * "oauth_token_secret=s&oauth_token=t". On Android, put with a null value leaves that key out.
     */
    public String getEncodedString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (provider != null) {
                if (provider.equals("facebook")) {
                    jsonObject.put("provider", "facebook");
                    jsonObject.put("uid", uid);
                    jsonObject.put("access_token", accessToken);
                } else if (provider.equals("twitter")) {
                    jsonObject.put("provider", "twitter");
                    jsonObject.put("uid", uid);
                    jsonObject.put("screen_name", userName);
                    jsonObject.put(
                            "access_token",
                            String.format("oauth_token_secret=%s&oauth_token=%s",
                                    oauthTokenSecret, oauthToken));
                }
            }
        } catch (JSONException e) {
            // The exception is only logged; keys added before the failure remain in the returned
            // string.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
