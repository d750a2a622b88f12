/*
 * Pairs an integer value with a display name. The pair is filled from the JSON keys "value" and
 * "name", and passed between components as a Parcelable that writes the int, then the string.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FieldOption implements Parcelable {
    @SerializedName("value")
    private int mValue;
    @SerializedName("name")
    private String mName;

    /**
     * Leaves value at 0 and name null. Gson uses a no-argument constructor like this one when it
     * creates objects.
     */
    public FieldOption(){}

    public FieldOption(int value, String name){
        mValue = value;
        mName = name;
    }

    /**
     * Must read the int, then the string, mirroring writeToParcel exactly.
     */
    protected FieldOption(Parcel in) {
        mValue = in.readInt();
        mName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
        dest.writeString(mName);
    }

    @SuppressWarnings("unused")
    public static final Creator<FieldOption> CREATOR = new Creator<FieldOption>() {
        @Override
        public FieldOption createFromParcel(Parcel in) {
            return new FieldOption(in);
        }

        @Override
        public FieldOption[] newArray(int size) {
            return new FieldOption[size];
        }
    };

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
