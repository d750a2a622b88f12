/*
 * Describes one commission entry: a name and five double rates stored under the percent, fix,
 * fix_rub, percent_min and percent_max keys. Instances come from three paths. Gson fills the
 * fields from JSON in parseCommissionFromJsonObj, the Parcel constructor restores them, and the
 * nested Builder hands its values to the private constructor. After construction only mRateFix has
 * a setter; the other values stay as created.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Commission implements Parcelable {
    public static final String JSON_COMMISSION_NAME = "name";
    public static final String JSON_COMMISSION_PERCENT = "percent";
    public static final String JSON_COMMISSION_FIX = "fix";
    public static final String JSON_COMMISSION_FIX_RUB = "fix_rub";
    public static final String JSON_COMMISSION_PERCENT_MIN = "percent_min";
    public static final String JSON_COMMISSION_PERCENT_MAX = "percent_max";

    @SerializedName(JSON_COMMISSION_NAME)
    private String mName;
    /**
     * The rates are primitive doubles, so a missing JSON key yields 0.0, and a zero rate cannot be
     * told apart from an absent one.
     */
    @SerializedName(JSON_COMMISSION_PERCENT)
    private double mRatePercent;
    @SerializedName(JSON_COMMISSION_FIX)
    private double mRateFix;
    @SerializedName(JSON_COMMISSION_FIX_RUB)
    private double mRateFixRub;
    @SerializedName(JSON_COMMISSION_PERCENT_MIN)
    private double mRatePercentMin;
    @SerializedName(JSON_COMMISSION_PERCENT_MAX)
    private double mRatePercentMax;

    /**
     * Copies all six builder values. Any value never set on the builder arrives as null for the
     * name or 0.0 for a rate.
     */
    private Commission(Builder builder) {
        this.mName = builder.mBName;
        this.mRatePercent = builder.mBRatePercent;
        this.mRateFix = builder.mBRateFix;
        this.mRateFixRub = builder.mBRateFixRub;
        this.mRatePercentMin = builder.mBRatePercentMin;
        this.mRatePercentMax = builder.mBRatePercentMax;
    }

    /**
     * Reads the name and then the five doubles in writeToParcel's order: percent, fix, fix_rub,
     * percent_min, percent_max. Adding a field means changing both methods at the same position.
     */
    @SuppressWarnings("ConstantConditions")
    protected Commission(Parcel in) {
        mName = in.readString();
        mRatePercent = in.readDouble();
        mRateFix = in.readDouble();
        mRateFixRub = in.readDouble();
        mRatePercentMin = in.readDouble();
        mRatePercentMax = in.readDouble();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeDouble(mRatePercent);
        dest.writeDouble(mRateFix);
        dest.writeDouble(mRateFixRub);
        dest.writeDouble(mRatePercentMin);
        dest.writeDouble(mRatePercentMax);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Commission> CREATOR = new Creator<Commission>() {
        @SuppressWarnings("deprecation")
        @Override
        public Commission createFromParcel(Parcel in) {
            return new Commission(in);
        }

        @Override
        public Commission[] newArray(int size) {
            return new Commission[size];
        }
    };

    public String getName() {
        return mName;
    }

    public double getRatePercent() {
        return mRatePercent;
    }

    public double getRateFix() {
        return mRateFix;
    }

    public double getRatePercentMin() {
        return mRatePercentMin;
    }

    public double getRatePercentMax() {
        return mRatePercentMax;
    }

    public double getRateFixRub() {
        return mRateFixRub;
    }

    /**
     * This is the only mutator, so callers can adjust the fixed rate after parsing while every
     * other value stays as built.
     */
    public void setRateFix(double rateFix){
        this.mRateFix = rateFix;
    }

    /**
     * Returns null only for null input. With no no-argument constructor, Gson bypasses both
     * constructors and sets the fields directly, so keys absent from the JSON stay null or 0.0.
     */
    public static Commission parseCommissionFromJsonObj(JsonObject jsonObject) {
        Commission commission = null;
        if (jsonObject != null) {
            commission = new Gson().fromJson(jsonObject, Commission.class);
        }
        return commission;
    }

    /**
     * Each setter returns the same builder so calls can chain. For example,
     * setBName("x").setBRatePercent(5).build() gives percent 5.0 and 0.0 for the other four rates.
     */
    public static class Builder {
        private String mBName;
        private double mBRatePercent;
        private double mBRateFix;
        private double mBRateFixRub;
        private double mBRatePercentMin;
        private double mBRatePercentMax;

        private Builder() {
        }

        public Commission build() {
            return new Commission(this);
        }

        public Builder setBName(String name) {
            this.mBName = name;
            return this;
        }

        public Builder setBRatePercent(double ratePercent) {
            this.mBRatePercent = ratePercent;
            return this;
        }

        public Builder setBRateFix(double rateFix) {
            this.mBRateFix = rateFix;
            return this;
        }

        public Builder setBRateFixRub(double rateFixRub) {
            this.mBRateFixRub = rateFixRub;
            return this;
        }

        public Builder setBRatePercentMin(double ratePercentMin) {
            this.mBRatePercentMin = ratePercentMin;
            return this;
        }

        public Builder setBRatePercentMax(double ratePercentMax) {
            this.mBRatePercentMax = ratePercentMax;
            return this;
        }
    }
}
