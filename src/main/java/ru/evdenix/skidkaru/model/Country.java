/*
 * Represents a country with an integer id, a name_ru text and a short alias. It can be filled by
 * Gson from JSON, created with the three-argument constructor, or restored from a Parcel. Every
 * field has a setter, so a parsed Country stays mutable.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable {
    public static final String JSON_COUNTRY_ID = "country_id";
    public static final String JSON_COUNTRY_NAME_RU = "name_ru";
    public static final String JSON_COUNTRY_ALIAS_SHORT = "alias_short";

    /**
     * A missing "country_id" leaves this int at 0 after Gson parsing, because the field is
     * primitive.
     */
    @SerializedName(JSON_COUNTRY_ID)
    private int mCountryId;
    @SerializedName(JSON_COUNTRY_NAME_RU)
    private String mCountryNameRu;
    @SerializedName(JSON_COUNTRY_ALIAS_SHORT)
    private String mCountryAliasShort;

    /**
     * countryAliasShort is stored as mCountryAliasShort.
     */
    public Country(int countryId, String countryNameRu, String countryAliasShort) {
        this.mCountryId = countryId;
        this.mCountryNameRu = countryNameRu;
        this.mCountryAliasShort = countryAliasShort;
    }

    /**
     * This Parcel constructor is public. It reads the id, then the name, then the alias, matching
     * writeToParcel, and both must keep that order.
     */
    public Country(Parcel in) {
        mCountryId = in.readInt();
        mCountryNameRu = in.readString();
        mCountryAliasShort = in.readString();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCountryId);
        dest.writeString(mCountryNameRu);
        dest.writeString(mCountryAliasShort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @SuppressWarnings("deprecation")
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * Returns null only when jsonObject is null. Country has no no-argument constructor, so Gson
     * allocates the object without running a constructor and assigns only the keys present,
     * leaving any absent string null.
     */
    public static Country parseCountryFromJsonObj(JsonObject jsonObject) {
        Country country = null;
        if (jsonObject != null) {
            country = new Gson().fromJson(jsonObject, Country.class);
        }
        return country;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        this.mCountryId = countryId;
    }

    public String getCountryNameRu() {
        return mCountryNameRu;
    }

    public void setCountryNameRu(String countryNameRu) {
        this.mCountryNameRu = countryNameRu;
    }

    public String getCountryAliasShort() {
        return mCountryAliasShort;
    }

    public void setCountryAliasShort(String countryAliasShort) {
        this.mCountryAliasShort = countryAliasShort;
    }
}
