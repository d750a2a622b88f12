/*
 * Carries one subscription entry (a name, an id and an int subscribed value) between the JSON API
 * and Android components. Gson maps JSON through the @SerializedName keys. Parcel transport writes
 * and reads the same three fields in one fixed order.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Subscribe implements Parcelable{

    public static final String JSON_SUBSCRIBE_ID = "id";
    public static final String JSON_SUBSCRIBE_NAME = "name";
    public static final String JSON_SUBSCRIBE_SUBSCRIBED = "subscribed";

    @SerializedName(JSON_SUBSCRIBE_NAME)
    private String mName;
    @SerializedName(JSON_SUBSCRIBE_ID)
    private int mId;
    @SerializedName(JSON_SUBSCRIBE_SUBSCRIBED)
    private int mSubscribed;

    public Subscribe(String name, int id, int subscribed) {
        this.mName = name;
        this.mId = id;
        this.mSubscribed = subscribed;
    }

    /**
     * Reads name, id, then subscribed, matching writeToParcel; the two methods must change
     * together.
     */
    protected Subscribe(Parcel in) {
        this.mName = in.readString();
        this.mId = in.readInt();
        this.mSubscribed = in.readInt();
    }

    public static final Creator<Subscribe> CREATOR = new Creator<Subscribe>() {
        @Override
        public Subscribe createFromParcel(Parcel in) {
            return new Subscribe(in);
        }

        @Override
        public Subscribe[] newArray(int size) {
            return new Subscribe[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeInt(this.mId);
        dest.writeInt(this.mSubscribed);
    }

    /**
     * Returns null for a null object. Otherwise Gson fills the fields by reflection, so a missing
     * key leaves the name null and the ints 0. A new Gson instance is built on every call.
     */
    public static Subscribe parseSubscribeFromJsonObj(JsonObject subscribeJson){
        if (subscribeJson != null){
            Gson gson = new Gson();
            return gson.fromJson(subscribeJson, Subscribe.class);
        } else {
            return null;
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getSubscribed() {
        return mSubscribed;
    }

    public void setSubscribed(int subscribed) {
        this.mSubscribed = subscribed;
    }
}
