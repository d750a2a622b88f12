/*
 * Records one click on a program: its date, time, name, logo and program id. It is built from JSON
 * by passing the whole object to Gson, which fills the fields by their @SerializedName keys, or it
 * is restored from a Parcel. The Parcel reader and writer share one field order: four strings,
 * then the int.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ClickHistory implements Parcelable {
    public static final String JSON_CLICK_HISTORY_CLICK_DATE = "click_date";
    public static final String JSON_CLICK_HISTORY_CLICK_TIME = "click_time";
    public static final String JSON_CLICK_HISTORY_NAME = "name";
    public static final String JSON_CLICK_HISTORY_LOGO = "logo";
    public static final String JSON_CLICK_HISTORY_PROGRAM_ID = "program_id";

    /**
     * Because of these annotations, Gson matches JSON keys to the constants and ignores the Java
     * field names.
     */
    @SerializedName(JSON_CLICK_HISTORY_CLICK_DATE)
    private String mClickDate;
    @SerializedName(JSON_CLICK_HISTORY_CLICK_TIME)
    private String mClickTime;
    @SerializedName(JSON_CLICK_HISTORY_NAME)
    private String mName;
    @SerializedName(JSON_CLICK_HISTORY_LOGO)
    private String mLogo;
    /**
     * The id is an int, so Gson leaves it at 0 when "program_id" is missing. A quoted number such
     * as "12" is accepted, but non-numeric text makes fromJson throw JsonSyntaxException.
     */
    @SerializedName(JSON_CLICK_HISTORY_PROGRAM_ID)
    private int mProgramId;

    public ClickHistory(String dateClick, String timeClick, String name, String logo, int programId) {
        this.mClickDate = dateClick;
        this.mClickTime = timeClick;
        this.mName = name;
        this.mLogo = logo;
        this.mProgramId = programId;
    }

    /**
     * Reads date, time, name, logo and then id, mirroring writeToParcel. Reordering either side
     * corrupts every field after the change.
     */
    protected ClickHistory(Parcel in) {
        mClickDate = in.readString();
        mClickTime = in.readString();
        mName = in.readString();
        mLogo = in.readString();
        mProgramId = in.readInt();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClickDate);
        dest.writeString(mClickTime);
        dest.writeString(mName);
        dest.writeString(mLogo);
        dest.writeInt(mProgramId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClickHistory> CREATOR = new Creator<ClickHistory>() {
        @SuppressWarnings("deprecation")
        @Override
        public ClickHistory createFromParcel(Parcel in) {
            return new ClickHistory(in);
        }

        @Override
        public ClickHistory[] newArray(int size) {
            return new ClickHistory[size];
        }
    };

    /**
     * Returns null only for a null argument, and creates a new Gson instance on each call.
     */
    public static ClickHistory parseClickHistoryFromJsonObj(JsonObject jsonObject) {
        ClickHistory clickHistory = null;
        if (jsonObject != null) {
            // ClickHistory has no no-argument constructor, so Gson creates the instance without
            // running either constructor and sets the fields straight from the JSON. Absent keys
            // leave the strings null and the id 0.
            clickHistory = new Gson().fromJson(jsonObject, ClickHistory.class);
        }
        return clickHistory;
    }

    public String getClickDate() {
        return mClickDate;
    }

    public void setClickDate(String clickDate) {
        this.mClickDate = clickDate;
    }

    public String getClickTime() {
        return mClickTime;
    }

    public void setClickTime(String clickTime) {
        this.mClickTime = clickTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public void setProgramId(int programId) {
        this.mProgramId = programId;
    }
}
