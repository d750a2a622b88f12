/*
 * Models a notification with an id, title and text, parsed from JSON by Gson and passed as a
 * Parcelable. compareTo orders notifications by id from highest to lowest, so sorting a list puts
 * the largest id first. There is no explicit constructor: CREATOR and Gson both rely on the
 * implicit no-argument one. CREATOR fills the private fields directly, in the order writeToParcel
 * writes them.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Notify implements Parcelable, Comparable<Notify> {
    public static final String JSON_NOTIFY_ID = "id";
    public static final String JSON_NOTIFY_TITLE = "title";
    public static final String JSON_NOTIFY_TEXT = "text";

    @SerializedName(JSON_NOTIFY_ID)
    private int mNotifyId;
    @SerializedName(JSON_NOTIFY_TITLE)
    private String mNotifyTitle;
    @SerializedName(JSON_NOTIFY_TEXT)
    private String mNotifyContent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNotifyId);
        dest.writeString(mNotifyTitle);
        dest.writeString(mNotifyContent);
    }

    @SuppressWarnings("unused")
    public static final Creator<Notify> CREATOR = new Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel in) {
            // Reads id, then title, then text, the exact order of writeToParcel. A mismatch would
            // assign strings to the wrong fields.
            Notify notify = new Notify();
            notify.mNotifyId = in.readInt();
            notify.mNotifyTitle = in.readString();
            notify.mNotifyContent = in.readString();
            return notify;
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };

    public int getNotifyId() {
        return mNotifyId;
    }

    public void setNotifyId(int notifyId) {
        mNotifyId = notifyId;
    }

    public String getNotifyTitle() {
        return mNotifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        mNotifyTitle = notifyTitle;
    }

    public String getNotifyContent() {
        return mNotifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        mNotifyContent = notifyContent;
    }

    /**
     * Reverses the natural integer order. With ids 7 and 3, 7.compareTo(3) returns -1, so an
     * ascending sort places id 7 before id 3. Equal ids give 0.
     */
    @Override
    public int compareTo(Notify notify) {
        if (this.getNotifyId() < notify.getNotifyId()) {
            return 1;
        } else if (this.getNotifyId() == notify.getNotifyId()) {
            return 0;
        } else if (this.getNotifyId() > notify.getNotifyId()) {
            return -1;
        }
        return -1;
    }

    public static Notify parseNotifyFromJsonObj(JsonObject jsonNotifyObject) {
        if (jsonNotifyObject != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonNotifyObject, Notify.class);
        }
        return null;
    }
}
