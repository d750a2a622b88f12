package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a chat message: the "name" key feeds mName and "url" feeds mUrl. The url,
 * less its first character, is the request that ImageFullscreen posts to fetch the image.
 */
public class Attache implements Parcelable {

    public static final String JSON_ATTACHE_NAME = "name";
    public static final String JSON_ATTACHE_URL = "url";

    @SerializedName(JSON_ATTACHE_NAME)
    private String mName;
    @SerializedName(JSON_ATTACHE_URL)
    private String mUrl;

    /**
     * The name-then-url order must mirror writeToParcel.
     */
    protected Attache(Parcel in) {
        mName = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Attache> CREATOR = new Creator<Attache>() {
        @Override
        public Attache createFromParcel(Parcel source) {
            return new Attache(source);
        }

        @Override
        public Attache[] newArray(int size) {
            return new Attache[size];
        }
    };

    /**
     * Null input gives null; absent keys leave the strings null.
     */
    public static Attache parseAttacheFromJsonObj(JsonObject attacheJson) {
        if (attacheJson != null) {
            return new Gson().fromJson(attacheJson, Attache.class);
        } else {
            return null;
        }
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
