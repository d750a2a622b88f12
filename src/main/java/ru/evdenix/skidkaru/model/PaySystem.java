/*
 * Holds one payment system's settings as Gson maps them from JSON by the @SerializedName keys,
 * together with the list of PaySystemField entries under "fields". An instance comes from one of
 * three places: Gson through the no-arg constructor, the nested Builder, or an Android Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must keep the same field order,
 * because the parcel holds values by position and not by name. Apart from the list it holds, an
 * instance cannot be changed once built, since only getters are exposed.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaySystem implements Parcelable {

    /**
     * The list is parcelled with PaySystemField.CREATOR, so each element's layout inside this
     * parcel is whatever PaySystemField.writeToParcel produces.
     */
    @SerializedName("fields")
    List<PaySystemField> mListPaySystemField;
    @SerializedName("name")
    private String mName;
    @SerializedName("note")
    private String mNote;
    @SerializedName("commission_payer")
    private String mCommissionPayer;
    @SerializedName("commission_note")
    private String mCommissionNote;
    /**
     * A primitive double cannot be null, so a missing "percent" key leaves 0.0, which looks the
     * same as an explicit zero.
     */
    @SerializedName("percent")
    private double mPercent;
    @SerializedName("additional")
    private double mAdditional;
    @SerializedName("minimal")
    private double mMinimal;
    @SerializedName("min_sum")
    private double mMinSum;
    @SerializedName("max_sum")
    private double mMaxSum;

    public static final String JSON_PAY_SYSTEM_LIST_FIELD = "fields";
    public static final String JSON_PAY_SYSTEM_NAME = "name";
    public static final String JSON_PAY_SYSTEM_NOTE = "note";
    public static final String JSON_PAY_SYSTEM_COM_PAYER = "commission_payer";
    public static final String JSON_PAY_SYSTEM_COM_NOTE = "commission_note";
    public static final String JSON_PAY_SYSTEM_PERCENT = "percent";
    public static final String JSON_PAY_SYSTEM_MINIMAL = "minimal";
    public static final String JSON_PAY_SYSTEM_ADDITIONAL = "additional";
    public static final String JSON_PAY_SYSTEM_MIN_SUM = "min_sum";
    public static final String JSON_PAY_SYSTEM_MAX_SUM = "max_sum";


    /**
     * Gson builds an instance with this constructor and then fills the fields; any key absent from
     * the JSON stays null or 0.0.
     */
    public PaySystem() {
    }

    /**
     * Copies each builder value by plain assignment. The list reference is shared, so later edits
     * to the list given to the builder show through this object.
     */
    public PaySystem(PaySystem.Builder builder) {
        this.mListPaySystemField = builder.mBListPaySystemField;
        this.mName = builder.mBName;
        this.mNote = builder.mBNote;
        this.mCommissionPayer = builder.mBCommissionPayer;
        this.mCommissionNote = builder.mBCommissionNote;
        this.mPercent = builder.mBPercent;
        this.mMinimal = builder.mBMinimal;
        this.mAdditional = builder.mBAdditional;
        this.mMinSum = builder.mBMinSum;
        this.mMaxSum = builder.mBMaxSum;
    }

    /**
     * Reads values in the order writeToParcel wrote them: the list, four strings, then percent,
     * additional, minimal, minSum, maxSum. The doubles cannot be told apart by type, so if
     * additional 5.0 and minimal 10.0 were read in swapped order, they would come back exchanged
     * without any error.
     */
    protected PaySystem(Parcel in) {
        this.mListPaySystemField = in.createTypedArrayList(PaySystemField.CREATOR);
        this.mName = in.readString();
        this.mNote = in.readString();
        this.mCommissionPayer = in.readString();
        this.mCommissionNote = in.readString();
        this.mPercent = in.readDouble();
        this.mAdditional = in.readDouble();
        this.mMinimal = in.readDouble();
        this.mMinSum = in.readDouble();
        this.mMaxSum = in.readDouble();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a count of -1, and createTypedArrayList turns that back into
        // null, so a null list stays null across the round trip.
        dest.writeTypedList(mListPaySystemField);
        dest.writeString(mName);
        dest.writeString(mNote);
        dest.writeString(mCommissionPayer);
        dest.writeString(mCommissionNote);
        dest.writeDouble(mPercent);
        dest.writeDouble(mAdditional);
        dest.writeDouble(mMinimal);
        dest.writeDouble(mMinSum);
        dest.writeDouble(mMaxSum);
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android uses this to rebuild a PaySystem, or an array of them, from a Parcel that holds data
     * written by writeToParcel.
     */
    public static final Creator<PaySystem> CREATOR = new Creator<PaySystem>() {
        @Override
        public PaySystem createFromParcel(Parcel in) {
            return new PaySystem(in);
        }

        @Override
        public PaySystem[] newArray(int size) {
            return new PaySystem[size];
        }
    };

    public List<PaySystemField> getListPaySystemField() {
        return mListPaySystemField;
    }

    public String getName() {
        return mName;
    }

    public String getNote() {
        return mNote;
    }

    public String getCommissionPayer() {
        return mCommissionPayer;
    }

    public String getCommissionNote() {
        return mCommissionNote;
    }

    public double getPercent() {
        return mPercent;
    }

    public double getMinimal() {
        return mMinimal;
    }

    public double getAdditional() {
        return mAdditional;
    }

    public double getMinSum() {
        return mMinSum;
    }

    public double getMaxSum() {
        return mMaxSum;
    }

    /**
     * A setter that is never called leaves its value null or 0.0 in the built object. Each setter
     * returns the same builder for chaining, and each build() call makes a new PaySystem that
     * shares the builder's list reference.
     */
    public static class Builder {
        private List<PaySystemField> mBListPaySystemField;
        private String mBName;
        private String mBNote;
        private String mBCommissionPayer;
        private String mBCommissionNote;
        private double mBPercent;
        private double mBAdditional;
        private double mBMinimal;
        private double mBMinSum;
        private double mBMaxSum;

        public Builder() {
        }

        public PaySystem.Builder setListPaySystemField(List<PaySystemField> listPaySystemField) {
            this.mBListPaySystemField = listPaySystemField;
            return this;
        }

        public PaySystem.Builder setName(String name) {
            this.mBName = name;
            return this;
        }

        public PaySystem.Builder setNote(String note) {
            this.mBNote = note;
            return this;
        }

        public PaySystem.Builder setCommissionPayer(String commissionPayer) {
            this.mBCommissionPayer = commissionPayer;
            return this;
        }

        public PaySystem.Builder setCommissionNote(String commissionNote) {
            this.mBCommissionNote = commissionNote;
            return this;
        }

        public PaySystem.Builder setPercent(double percent) {
            this.mBPercent = percent;
            return this;
        }

        public PaySystem.Builder setMinimal(double minimal) {
            this.mBMinimal = minimal;
            return this;
        }

        public PaySystem.Builder setAdditional(double additional) {
            this.mBAdditional = additional;
            return this;
        }

        public PaySystem.Builder setMinSum(double minSum) {
            this.mBMinSum = minSum;
            return this;
        }

        public PaySystem.Builder setMaxSum(double maxSum) {
            this.mBMaxSum = maxSum;
            return this;
        }

        public PaySystem build() {
            return new PaySystem(this);
        }
    }
}
