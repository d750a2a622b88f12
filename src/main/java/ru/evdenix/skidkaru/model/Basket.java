/*
 * Holds one basket entry taken from JSON, mapping eight keys to string fields through Gson
 * @SerializedName annotations, with a getter and setter for each field. Every value is kept as
 * text, including price, quantity, amount and both cashback values, so any arithmetic has to parse
 * it first.
 */
package ru.evdenix.skidkaru.model;

import com.google.gson.annotations.SerializedName;

public class Basket {
    /**
     * Objects names for parsing JsonObject to Basket object
     **/
    public static final String JSON_BASKET_PRICE = "price";
    /**
     * These constants are also the annotation arguments below, so changing a constant's value
     * changes which JSON key fills the matching field.
     */
    public static final String JSON_BASKET_AMOUNT = "amount";
    public static final String JSON_BASKET_CASHBACK = "cashback";
    public static final String JSON_BASKET_CASHBACK_RATE = "cashback_rate";
    public static final String JSON_BASKET_NAME = "name";
    public static final String JSON_BASKET_STATUS = "status";
    public static final String JSON_BASKET_QUANTITY = "quantity";
    public static final String JSON_BASKET_ARTICLE = "article";

    /**
     * Specified parameters of a basket
     **/
    @SerializedName(JSON_BASKET_ARTICLE)
    private String mArticle;
    @SerializedName(JSON_BASKET_NAME)
    private String mName;
    @SerializedName(JSON_BASKET_CASHBACK_RATE)
    private String mCashbackRate;
    /**
     * When Gson meets a JSON number in these String fields, it stores the number's text, so 12.5
     * is read as "12.5". A key missing from the payload leaves its field null.
     */
    @SerializedName(JSON_BASKET_PRICE)
    private String mPrice;
    @SerializedName(JSON_BASKET_QUANTITY)
    private String mQuantity;
    @SerializedName(JSON_BASKET_AMOUNT)
    private String mAmount;
    @SerializedName(JSON_BASKET_CASHBACK)
    private String mCashback;
    @SerializedName(JSON_BASKET_STATUS)
    private String mStatus;

    public String getArticle() {
        return mArticle;
    }

    public void setArticle(String mArticle) {
        this.mArticle = mArticle;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String mQuantity) {
        this.mQuantity = mQuantity;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getCashback() {
        return mCashback;
    }

    public void setCashback(String mCashback) {
        this.mCashback = mCashback;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getCashbackRate() {
        return mCashbackRate;
    }

    public void setCashbackRate(String mCashbackRate) {
        this.mCashbackRate = mCashbackRate;
    }
}
