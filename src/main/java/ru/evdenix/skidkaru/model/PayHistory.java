/*
 * Holds one purchase history record (shop, order, amounts, dates, cashback figures, state and
 * ids). It is built from a JSON object through Gson and passed between Android components as a
 * Parcelable. Every amount, date and rate is stored as the raw string from JSON. Currency,
 * program, partner, state, basket and monetary-flag values are ints. The 20-argument constructor,
 * the Parcel constructor and writeToParcel all list fields in one order, 14 strings then 6 ints,
 * so a new field must go at the same position in all three.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class PayHistory implements Parcelable {

    /**
     * One key constant per field, 20 in all. The annotations below reference them, so each JSON
     * spelling lives in one place.
     */
    public static final String JSON_PAY_HISTORY_DATE = "date";
    public static final String JSON_PAY_HISTORY_SHOP_NAME = "shop_name";
    public static final String JSON_PAY_HISTORY_ORDER_ID = "order_id";
    public static final String JSON_PAY_HISTORY_SUM_RUB = "sum_rub";
    public static final String JSON_PAY_HISTORY_CONVERSION_FACTOR = "conversion_factor";
    /**
     * There are two cashback keys: cashback_rub feeds mCbOut, and plain cashback feeds
     * mCbOutMonetary. The constant names do not follow the key text.
     */
    public static final String JSON_PAY_HISTORY_CB_OUT = "cashback_rub";
    public static final String JSON_PAY_HISTORY_HOLD_DATE = "hold_date";
    public static final String JSON_PAY_HISTORY_MONEY_DATE = "money_date";
    public static final String JSON_PAY_HISTORY_CB_VALUE = "cb_value";
    /**
     * stateName and stateText are camelCase while most keys use underscores. Each constant must
     * match its JSON key's case exactly, or the field stays null.
     */
    public static final String JSON_PAY_HISTORY_STATE_NAME = "stateName";
    public static final String JSON_PAY_HISTORY_STATE_TEXT = "stateText";
    public static final String JSON_PAY_HISTORY_LOGO = "logo";
    public static final String JSON_PAY_HISTORY_COMM_CURRENCY_ID = "comm_currency_id";
    public static final String JSON_PAY_HISTORY_PROGRAM_ID = "program_id";
    public static final String JSON_PAY_HISTORY_PARTNER_ID = "partner_id";
    public static final String JSON_PAY_HISTORY_STATE = "state";
    public static final String JSON_PAY_HISTORY_BASKET = "basket";
    public static final String JSON_PAY_HISTORY_COMMISSION_CURRENCY_SYMBOL = "commission_currency_symbol";
    public static final String JSON_PAY_HISTORY_IS_MONETARY = "is_monetary";
    public static final String JSON_PAY_HISTORY_CB_OUT_MONETARY = "cashback";


    /**
     * Fields are grouped with strings first and ints last. That grouping, not the order of the key
     * constants above, is the order used by the constructors and the parcel.
     */
    @SerializedName(JSON_PAY_HISTORY_DATE)
    private String mDate;

    @SerializedName(JSON_PAY_HISTORY_SHOP_NAME)
    private String mShopName;

    @SerializedName(JSON_PAY_HISTORY_ORDER_ID)
    private String mOrderId;

    @SerializedName(JSON_PAY_HISTORY_SUM_RUB)
    private String mSumRub;

    @SerializedName(JSON_PAY_HISTORY_CONVERSION_FACTOR)
    private String mCurrConvFactor;

    @SerializedName(JSON_PAY_HISTORY_CB_OUT)
    private String mCbOut;

    @SerializedName(JSON_PAY_HISTORY_HOLD_DATE)
    private String mHoldDate;

    @SerializedName(JSON_PAY_HISTORY_MONEY_DATE)
    private String mMoneyDate;

    /**
     * Declared after mMoneyDate even though its key constant is listed near the end. It is the
     * ninth string in every ordered list in this class.
     */
    @SerializedName(JSON_PAY_HISTORY_COMMISSION_CURRENCY_SYMBOL)
    private String mCommissionCurrencySymbol;

    @SerializedName(JSON_PAY_HISTORY_CB_VALUE)
    private String mCbValue;

    @SerializedName(JSON_PAY_HISTORY_STATE_NAME)
    private String mStateName;

    @SerializedName(JSON_PAY_HISTORY_STATE_TEXT)
    private String mStateText;

    @SerializedName(JSON_PAY_HISTORY_LOGO)
    private String mLogo;

    /**
     * The 14th and last string in the parcel; the ints begin right after it.
     */
    @SerializedName(JSON_PAY_HISTORY_CB_OUT_MONETARY)
    private String mCbOutMonetary;

    @SerializedName(JSON_PAY_HISTORY_COMM_CURRENCY_ID)
    private int mCommCurrencyId;

    /**
     * Kept as the raw int from is_monetary. No boolean conversion happens in this class, so
     * callers compare the number themselves.
     */
    @SerializedName(JSON_PAY_HISTORY_IS_MONETARY)
    private int mIsMonetary;

    @SerializedName(JSON_PAY_HISTORY_PROGRAM_ID)
    private int mProgramId;

    @SerializedName(JSON_PAY_HISTORY_PARTNER_ID)
    private int mPartnerId;

    /**
     * The integer state code. The readable forms arrive separately in mStateName and mStateText,
     * and nothing here keeps the three consistent.
     */
    @SerializedName(JSON_PAY_HISTORY_STATE)
    private int mState;

    @SerializedName(JSON_PAY_HISTORY_BASKET)
    private int mBasket;


    /**
     * Parameters follow field declaration order. Gson does not call this constructor, since it
     * only uses a no-argument one, so it serves code that builds records by hand.
     */
    public PayHistory(String date, String shopName, String orderId, String sumRub, String currConvFactor, String cbOut, String holdDate, String moneyDate,
                      String commissionCurrencySymbol, String cbValue, String stateName, String stateText, String logo, String cbOutMonetary, int commCurrencyId,
                      int isMonetary, int programId, int partnerId, int state, int basket) {

        mDate = date;
        mShopName = shopName;
        mOrderId = orderId;
        mSumRub = sumRub;
        mCurrConvFactor = currConvFactor;
        mCbOut = cbOut;
        mHoldDate = holdDate;
        mMoneyDate = moneyDate;
        mCommissionCurrencySymbol = commissionCurrencySymbol;
        mCbValue = cbValue;
        mStateName = stateName;
        mStateText = stateText;
        mLogo = logo;
        mCbOutMonetary = cbOutMonetary;
        mCommCurrencyId = commCurrencyId;
        mIsMonetary = isMonetary;
        mProgramId = programId;
        mPartnerId = partnerId;
        mState = state;
        mBasket = basket;
    }

    /**
     * Reads 14 strings, then 6 ints, the exact sequence writeToParcel writes. Swapping two reads
     * of the same type would silently exchange values rather than fail.
     */
    protected PayHistory(Parcel in) {
        mDate = in.readString();
        mShopName = in.readString();
        mOrderId = in.readString();
        mSumRub = in.readString();
        mCurrConvFactor = in.readString();
        mCbOut = in.readString();
        mHoldDate = in.readString();
        mMoneyDate = in.readString();
        mCommissionCurrencySymbol = in.readString();
        mCbValue = in.readString();
        mStateName = in.readString();
        mStateText = in.readString();
        mLogo = in.readString();
        mCbOutMonetary = in.readString();
        mCommCurrencyId = in.readInt();
        mIsMonetary = in.readInt();
        mProgramId = in.readInt();
        mPartnerId = in.readInt();
        mState = in.readInt();
        mBasket = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString here must pair with a readString at the same position in the Parcel
        // constructor. Parcel writes a null string and reads it back as null.
        dest.writeString(mDate);
        dest.writeString(mShopName);
        dest.writeString(mOrderId);
        dest.writeString(mSumRub);
        dest.writeString(mCurrConvFactor);
        dest.writeString(mCbOut);
        dest.writeString(mHoldDate);
        dest.writeString(mMoneyDate);
        dest.writeString(mCommissionCurrencySymbol);
        dest.writeString(mCbValue);
        dest.writeString(mStateName);
        dest.writeString(mStateText);
        dest.writeString(mLogo);
        dest.writeString(mCbOutMonetary);
        // The six ints follow the strings, and mBasket is the final value. A field added after it
        // must also be read last.
        dest.writeInt(mCommCurrencyId);
        dest.writeInt(mIsMonetary);
        dest.writeInt(mProgramId);
        dest.writeInt(mPartnerId);
        dest.writeInt(mState);
        dest.writeInt(mBasket);
    }

    @SuppressWarnings("unused")
    public static final Creator<PayHistory> CREATOR = new Creator<PayHistory>() {
        @Override
        public PayHistory createFromParcel(Parcel in) {
            return new PayHistory(in);
        }

        @Override
        public PayHistory[] newArray(int size) {
            return new PayHistory[size];
        }
    };

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getShopName() {
        return mShopName;
    }

    public void setShopName(String shopName) {
        mShopName = shopName;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getSumRub() {
        return mSumRub;
    }

    public void setSumRub(String sumRub) {
        mSumRub = sumRub;
    }

    /**
     * Returned as the string from conversion_factor. Any numeric use has to parse it, and this
     * class does no rounding or conversion.
     */
    public String getCurrConvFactor() {
        return mCurrConvFactor;
    }

    public void setCurrConvFactor(String currConvFactor) {
        mCurrConvFactor = currConvFactor;
    }

    public String getCbOut() {
        return mCbOut;
    }

    public void setCbOut(String cbOut) {
        mCbOut = cbOut;
    }

    public String getHoldDate() {
        return mHoldDate;
    }

    public void setHoldDate(String holdDate) {
        mHoldDate = holdDate;
    }

    public String getMoneyDate() {
        return mMoneyDate;
    }

    public void setMoneyDate(String moneyDate) {
        mMoneyDate = moneyDate;
    }

    public String getCommissionCurrencySymbol() {
        return mCommissionCurrencySymbol;
    }

    public void setCommissionCurrencySymbol(String commissionCurrencySymbol) {
        mCommissionCurrencySymbol = commissionCurrencySymbol;
    }

    public String getCbValue() {
        return mCbValue;
    }

    public void setCbValue(String cbValue) {
        mCbValue = cbValue;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String stateName) {
        mStateName = stateName;
    }

    public String getStateText() {
        return mStateText;
    }

    public void setStateText(String stateText) {
        mStateText = stateText;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getCbOutMonetary() {
        return mCbOutMonetary;
    }

    public void setCbOutMonetary(String cbOutMonetary) {
        mCbOutMonetary = cbOutMonetary;
    }

    public int getCommCurrencyId() {
        return mCommCurrencyId;
    }

    public void setCommCurrencyId(int commCurrencyId) {
        mCommCurrencyId = commCurrencyId;
    }

    public int getIsMonetary() {
        return mIsMonetary;
    }

    public void setIsMonetary(int isMonetary) {
        mIsMonetary = isMonetary;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public void setProgramId(int programId) {
        mProgramId = programId;
    }

    public int getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(int partnerId) {
        mPartnerId = partnerId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getBasket() {
        return mBasket;
    }

    public void setBasket(int basket) {
        mBasket = basket;
    }

    /**
     * Null input returns null. Otherwise a new Gson maps keys by the annotations, and fields whose
     * keys are missing stay null or 0 because no constructor body runs.
     */
    public static PayHistory parsePayHistoryFromJsonObj(JsonObject jsonPayHistory) {
        if (jsonPayHistory != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonPayHistory, PayHistory.class);
        }
        return null;
    }
}
