/*
 * Pairs a balance string with a waiting string. Gson maps them from the "balance" and "waiting"
 * JSON keys, and Parcelable carries them between components. Values are kept exactly as the text
 * they were given, with no number parsing or validation.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccountFields implements Parcelable{

    // GSON JSON balance, waiting
    public static final String JSON_ACCOUNT_FIELD_BALANCE = "balance";
    public static final String JSON_ACCOUNT_FIELD_WAITING = "waiting";

    @SerializedName(JSON_ACCOUNT_FIELD_BALANCE)
    private String mBalance; //"0.00",

    @SerializedName(JSON_ACCOUNT_FIELD_WAITING)
    private String mWaiting; // "0.00"

    public AccountFields(String balance, String waiting) {
        mBalance = balance;
        mWaiting = waiting;
    }

    /**
     * Must read in the same order that writeToParcel writes: balance first, then waiting.
     */
    protected AccountFields(Parcel in) {
        mBalance = in.readString();
        mWaiting = in.readString();
    }

    public static final Creator<AccountFields> CREATOR = new Creator<AccountFields>() {
        @Override
        public AccountFields createFromParcel(Parcel in) {
            return new AccountFields(in);
        }

        @Override
        public AccountFields[] newArray(int size) {
            return new AccountFields[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing balance or waiting comes back as null after the
        // round trip.
        dest.writeString(mBalance);
        dest.writeString(mWaiting);
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public String getWaiting() {
        return mWaiting;
    }

    public void setWaiting(String waiting) {
        mWaiting = waiting;
    }
}
