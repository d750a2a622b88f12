/*
 * Describes one input field of a payment system: its texts, such as label, mask, holder and note,
 * plus its length limits, type and pair id, mapped from JSON by the @SerializedName keys.
 * PaySystem keeps a list of these objects and parcels them through CREATOR. An instance comes from
 * Gson through the no-arg constructor, from the nested Builder, or from a Parcel. writeToParcel
 * and the Parcel constructor must keep the same order, because the parcel stores values only by
 * position.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaySystemField implements Parcelable {

    @SerializedName("label")
    private String mLabel;
    @SerializedName("name")
    private String mName;
    @SerializedName("mask")
    private String mMask;
    @SerializedName("holder")
    private String mHolder;
    @SerializedName("value")
    private String mValue;
    @SerializedName("note")
    private String mNote;
    @SerializedName("field_type")
    private String mFieldType;
    /**
     * These lengths are doubles, so JSON numbers such as 4 or 4.0 are both accepted. A missing key
     * leaves 0.0.
     */
    @SerializedName("min_len")
    private double mMinLen;
    @SerializedName("max_len")
    private double mMaxLen;
    /**
     * For these ints, a missing key leaves 0, which looks the same as an explicit zero.
     */
    @SerializedName("type")
    private int mType;
    @SerializedName("pair_id")
    private int mPairId;

    /**
     * The constants from label through pair_id repeat the annotation keys as plain strings. Gson
     * reads the annotations, so renaming a key means changing both.
     */
    public static final String JSON_PAY_SYS_F_LABEL = "label";
    public static final String JSON_PAY_SYS_F_NAME = "name";
    public static final String JSON_PAY_SYS_F_MASK = "mask";
    public static final String JSON_PAY_SYS_F_HOLDER = "holder";
    public static final String JSON_PAY_SYS_F_VALUE = "value";
    public static final String JSON_PAY_SYS_F_NOTE = "note";
    public static final String JSON_PAY_SYS_F_FIELD_TYPE = "field_type";
    public static final String JSON_PAY_SYS_F_MIN_LEN = "min_len";
    public static final String JSON_PAY_SYS_F_MAX_LEN = "max_len";
    public static final String JSON_PAY_SYS_F_TYPE = "type";
    public static final String JSON_PAY_SYS_F_PAIR_ID = "pair_id";
    public static final String JSON_PAY_SYS_F_MIN_SUM = "min_sum";
    public static final String JSON_PAY_SYS_F_MAX_SUM = "max_sum";

    /**
     * Gson creates the object with this constructor and then sets the fields; any key absent from
     * the JSON keeps its default of null, 0.0 or 0.
     */
    public PaySystemField() {
    }

    /**
     * Copies every builder value by assignment. Strings are immutable, so sharing them with the
     * builder has no side effects.
     */
    public PaySystemField(Builder builder) {
        this.mLabel = builder.mBLabel;
        this.mName = builder.mBName;
        this.mMask = builder.mBMask;
        this.mHolder = builder.mBHolder;
        this.mValue = builder.mBValue;
        this.mNote = builder.mBNote;
        this.mFieldType = builder.mBFieldType;
        this.mMinLen = builder.mBMinLen;
        this.mMaxLen = builder.mBMaxLen;
        this.mType = builder.mBType;
        this.mPairId = builder.mBPairId;
    }

    /**
     * The order here must match writeToParcel exactly: seven strings from label to fieldType, then
     * minLen, maxLen, type and pairId. If mask and holder were read in swapped order, a mask
     * written as the first of the pair would come back as the holder, because both are strings.
     */
    protected PaySystemField(Parcel in) {
        this.mLabel = in.readString();
        this.mName = in.readString();
        this.mMask = in.readString();
        this.mHolder = in.readString();
        this.mValue = in.readString();
        this.mNote = in.readString();
        this.mFieldType = in.readString();
        this.mMinLen = in.readDouble();
        this.mMaxLen = in.readDouble();
        this.mType = in.readInt();
        this.mPairId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so unset texts survive the
        // round trip.
        dest.writeString(mLabel);
        dest.writeString(mName);
        dest.writeString(mMask);
        dest.writeString(mHolder);
        dest.writeString(mValue);
        dest.writeString(mNote);
        dest.writeString(mFieldType);
        dest.writeDouble(mMinLen);
        dest.writeDouble(mMaxLen);
        // Type and pairId go last as ints. Adding a new field means inserting it at the same
        // position in both methods.
        dest.writeInt(mType);
        dest.writeInt(mPairId);
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel holds only strings and numbers, with no file
        // descriptors.
        return 0;
    }

    /**
     * PaySystem's Parcel constructor passes this creator to createTypedArrayList, so it rebuilds
     * each list element from its slice of the parcel.
     */
    public static final Creator<PaySystemField> CREATOR = new Creator<PaySystemField>() {
        @Override
        public PaySystemField createFromParcel(Parcel in) {
            return new PaySystemField(in);
        }

        @Override
        public PaySystemField[] newArray(int size) {
            return new PaySystemField[size];
        }
    };

    public String getLabel() {
        return mLabel;
    }

    public String getName() {
        return mName;
    }

    public String getMask() {
        return mMask;
    }

    public String getHolder() {
        return mHolder;
    }

    public String getValue() {
        return mValue;
    }

    public String getNote() {
        return mNote;
    }

    public String getFieldType() {
        return mFieldType;
    }

    public double getMinLen() {
        return mMinLen;
    }

    public double getMaxLen() {
        return mMaxLen;
    }

    public int getType() {
        return mType;
    }

    public int getPairId() {
        return mPairId;
    }

    /**
     * Any setter that is never called leaves null, 0.0 or 0 in the built field. Setters return the
     * same builder for chaining, and each build() call creates a separate PaySystemField from the
     * builder's current values.
     */
    public static class Builder {
        private String mBLabel;
        private String mBName;
        private String mBMask;
        private String mBHolder;
        private String mBValue;
        private String mBNote;
        private String mBFieldType;
        private double mBMinLen;
        private double mBMaxLen;
        private int mBType;
        private int mBPairId;

        public Builder() {
        }

        public PaySystemField.Builder setLabel(String label) {
            this.mBLabel = label;
            return this;
        }

        public PaySystemField.Builder setName(String name) {
            this.mBName = name;
            return this;
        }

        public PaySystemField.Builder setMask(String mask) {
            this.mBMask = mask;
            return this;
        }

        public PaySystemField.Builder setHolder(String holder) {
            this.mBHolder = holder;
            return this;
        }

        public PaySystemField.Builder setValue(String value) {
            this.mBValue = value;
            return this;
        }

        public PaySystemField.Builder setNote(String note) {
            this.mBNote = note;
            return this;
        }

        public PaySystemField.Builder setFieldType(String fieldType) {
            this.mBFieldType = fieldType;
            return this;
        }

        public PaySystemField.Builder setMinLen(double minLen) {
            this.mBMinLen = minLen;
            return this;
        }

        public PaySystemField.Builder setMaxLen(double maxLen) {
            this.mBMaxLen = maxLen;
            return this;
        }

        public PaySystemField.Builder setType(int type) {
            this.mBType = type;
            return this;
        }

        public PaySystemField.Builder setPairId(int pairId) {
            this.mBPairId = pairId;
            return this;
        }

        public PaySystemField build() {
            return new PaySystemField(this);
        }
    }
}
