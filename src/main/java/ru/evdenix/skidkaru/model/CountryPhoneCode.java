/*
 * Pairs a country id and name_ru text with a phone code and a status. Instances are filled from
 * JSON by Gson, restored from a Parcel, or assembled through the nested Builder, and there are no
 * setters afterwards. The Parcel order follows the field declarations, id, name, phone code,
 * status, not the order of the key constants, and the reader and writer must stay aligned.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CountryPhoneCode implements Parcelable {
    public static final String JSON_COUNTRY_CODE_COUNTRY_ID = "country_id";
    public static final String JSON_COUNTRY_CODE_PHONE_CODE = "phone_code";
    public static final String JSON_COUNTRY_CODE_STATUS = "status";
    public static final String JSON_COUNTRY_CODE_NAME_RU = "name_ru";

    @SerializedName(JSON_COUNTRY_CODE_COUNTRY_ID)
    private int mCountryId;
    @SerializedName(JSON_COUNTRY_CODE_NAME_RU)
    private String mCountryNameRu;
    /**
     * Phone code and status are ints, so Gson stores 0 when a key is missing and throws
     * JsonSyntaxException on non-numeric text.
     */
    @SerializedName(JSON_COUNTRY_CODE_PHONE_CODE)
    private int mCountryPhoneCode;
    @SerializedName(JSON_COUNTRY_CODE_STATUS)
    private int mCountryStatus;

    /**
     * Public constructor that copies all four builder values. Unset ones arrive as 0, or as null
     * for the name.
     */
    public CountryPhoneCode(Builder builder) {
        this.mCountryId = builder.mBCountryId;
        this.mCountryPhoneCode = builder.mBCountryPhoneCode;
        this.mCountryStatus = builder.mBCountryStatus;
        this.mCountryNameRu = builder.mBCountryNameRu;
    }

    /**
     * Reads int, string, int, int: id, name, phone code, status. This matches writeToParcel, so
     * moving a field on one side breaks decoding on the other.
     */
    protected CountryPhoneCode(Parcel in) {
        mCountryId = in.readInt();
        mCountryNameRu = in.readString();
        mCountryPhoneCode = in.readInt();
        mCountryStatus = in.readInt();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCountryId);
        dest.writeString(mCountryNameRu);
        dest.writeInt(mCountryPhoneCode);
        dest.writeInt(mCountryStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountryPhoneCode> CREATOR = new Creator<CountryPhoneCode>() {
        @SuppressWarnings("deprecation")
        @Override
        public CountryPhoneCode createFromParcel(Parcel in) {
            return new CountryPhoneCode(in);
        }

        @Override
        public CountryPhoneCode[] newArray(int size) {
            return new CountryPhoneCode[size];
        }
    };

    /**
     * Returns null only for a null argument. With no no-argument constructor, Gson creates the
     * object without running the Builder or Parcel constructor and sets the fields from the
     * matching keys.
     */
    public static CountryPhoneCode parseCountryPhoneCodeFromJsonObj(JsonObject jsonObject) {
        CountryPhoneCode countryPhoneCode = null;
        if (jsonObject != null) {
            countryPhoneCode = new Gson().fromJson(jsonObject, CountryPhoneCode.class);
        }
        return countryPhoneCode;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public int getCountryPhoneCode() {
        return mCountryPhoneCode;
    }

    public int getCountryStatus() {
        return mCountryStatus;
    }

    public String getCountryNameRu() {
        return mCountryNameRu;
    }

    /**
     * Chained setters build an instance. For example, new
     * Builder().setCountryId(1).setBCountryPhoneCode(7).build() yields phone code 7, status 0 and
     * a null name. The id setter has no B prefix, unlike the others.
     */
    public static class Builder {
        private int mBCountryId;
        private int mBCountryPhoneCode;
        private int mBCountryStatus;
        private String mBCountryNameRu;

        public CountryPhoneCode build() {
            return new CountryPhoneCode(this);
        }

        public Builder setCountryId(int countryId) {
            this.mBCountryId = countryId;
            return this;
        }

        public Builder setBCountryPhoneCode(int countryPhoneCode) {
            this.mBCountryPhoneCode = countryPhoneCode;
            return this;
        }

        public Builder setBCountryStatus(int countryStatus) {
            this.mBCountryStatus = countryStatus;
            return this;
        }

        public Builder setBCountryNameRu(String countryNameRu) {
            this.mBCountryNameRu = countryNameRu;
            return this;
        }
    }
}
