/*
 * Represents one entry of a money history list, built from a JSON object by
 * parseMoneyHistoryFromJsonObj and sent between components as a Parcelable. An entry holds date
 * text, sum, name, status text, commission, account and an integer status. Amounts and the date
 * stay as the strings the JSON delivers; nothing here parses or formats them. The parcel format is
 * six strings followed by one int, in declaration order, and both directions must keep it.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MoneyHistory implements Parcelable {
    public static final String MONEY_HISTORY_CREATE_DATE_VAL = "create_date_val";
    public static final String MONEY_HISTORY_SUMMA = "summa";
    public static final String MONEY_HISTORY_NAME = "name";
    /**
     * statusText is camelCase, unlike create_date_val. Each constant must match its JSON key
     * exactly, including case, or Gson leaves the field null.
     */
    public static final String MONEY_HISTORY_STATUS_TEXT = "statusText";
    public static final String MONEY_HISTORY_COMMISSION = "commission";
    public static final String MONEY_HISTORY_ACCOUNT = "account";
    public static final String MONEY_HISTORY_STATUS = "status";

    @SerializedName(MONEY_HISTORY_CREATE_DATE_VAL)
    private String mCreateDateVal;
    @SerializedName(MONEY_HISTORY_SUMMA)
    private String mSumma;
    @SerializedName(MONEY_HISTORY_NAME)
    private String mName;
    @SerializedName(MONEY_HISTORY_STATUS_TEXT)
    private String mStatusText;
    @SerializedName(MONEY_HISTORY_COMMISSION)
    private String mCommission;
    @SerializedName(MONEY_HISTORY_ACCOUNT)
    private String mAccount;
    @SerializedName(MONEY_HISTORY_STATUS)
    private int mStatus;

    /**
     * This is the only constructor, and it is protected. Code outside this package and its
     * subclasses gets instances from CREATOR or the parse helper, not by calling new.
     */
    protected MoneyHistory(Parcel in) {
        mCreateDateVal = in.readString();
        mSumma = in.readString();
        mName = in.readString();
        mStatusText = in.readString();
        mCommission = in.readString();
        mAccount = in.readString();
        mStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreateDateVal);
        dest.writeString(mSumma);
        dest.writeString(mName);
        dest.writeString(mStatusText);
        dest.writeString(mCommission);
        dest.writeString(mAccount);
        dest.writeInt(mStatus);
    }

    public static final Creator<MoneyHistory> CREATOR = new Creator<MoneyHistory>() {
        @Override
        public MoneyHistory createFromParcel(Parcel in) {
            return new MoneyHistory(in);
        }

        @Override
        public MoneyHistory[] newArray(int size) {
            return new MoneyHistory[size];
        }
    };

    /**
     * Returns null for a null argument. Otherwise a fresh Gson builds the object. Because the
     * class has no no-argument constructor, Gson creates it without running the Parcel
     * constructor, leaving missing keys at null or 0.
     */
    public static MoneyHistory parseMoneyHistoryFromJsonObj(JsonObject jsonMoneyHistoryObject) {
        if (jsonMoneyHistoryObject != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonMoneyHistoryObject, MoneyHistory.class);
        }
        return null;
    }


    public String getCreateDateVal() {
        return mCreateDateVal;
    }

    public void setCreateDateVal(String createDateVal) {
        mCreateDateVal = createDateVal;
    }

    public String getSumma() {
        return mSumma;
    }

    public void setSumma(String summa) {
        mSumma = summa;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    public String getCommission() {
        return mCommission;
    }

    public void setCommission(String commission) {
        mCommission = commission;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
