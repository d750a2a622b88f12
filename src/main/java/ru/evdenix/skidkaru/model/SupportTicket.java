/*
 * Pairs a theme id with its display name, as sent under theme_id and name. Gson builds instances
 * from JSON by those keys. Parcel transport writes the id, then the name, and the public Parcel
 * constructor reads them back in the same order.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SupportTicket implements Parcelable{

    public static final String JSON_SUPPORT_TICKET_THEME_ID = "theme_id";
    public static final String JSON_SUPPORT_TICKET_NAME = "name";

    @SerializedName(JSON_SUPPORT_TICKET_THEME_ID)
    private int mSupportTickedId;
    @SerializedName(JSON_SUPPORT_TICKET_NAME)
    private String mSupportTickedName;

    public SupportTicket(int mSupportTickedId, String mSupportTickedName) {
        this.mSupportTickedId = mSupportTickedId;
        this.mSupportTickedName = mSupportTickedName;
    }

    /**
     * Must read the int, then the string, mirroring writeToParcel. Because this constructor is
     * public, any Parcel passed here has to be positioned at data written by that method.
     */
    public SupportTicket(Parcel in){
        this.mSupportTickedId = in.readInt();
        this.mSupportTickedName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSupportTickedId);
        dest.writeString(this.mSupportTickedName);
    }

    public static final Parcelable.Creator<SupportTicket> CREATOR = new Creator<SupportTicket>() {
        @Override
        public SupportTicket createFromParcel(Parcel source) {
            return new SupportTicket(source);
        }

        @Override
        public SupportTicket[] newArray(int size) {
            return new SupportTicket[size];
        }
    };

    /**
     * Null input gives null output. Gson sets only the keys present, so absent keys leave the id 0
     * and the name null.
     */
    public static SupportTicket parseSupportTicketFromJsonObj(JsonObject supportTicketJson){
        if (supportTicketJson != null){
            Gson gson = new Gson();
            return gson.fromJson(supportTicketJson, SupportTicket.class);
        } else {
            return null;
        }
    }

    public int getSupportTickedId() {
        return mSupportTickedId;
    }

    public void setSupportTickedId(int supportTickedId) {
        this.mSupportTickedId = supportTickedId;
    }

    public String getSupportTickedName() {
        return mSupportTickedName;
    }

    public void setSupportTickedName(String supportTickedName) {
        this.mSupportTickedName = supportTickedName;
    }

}
