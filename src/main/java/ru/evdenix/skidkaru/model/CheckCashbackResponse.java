/*
 * Gson target for a cashback check reply: six fields are filled from their keys and exposed only
 * through getters. The three flags are boxed Boolean, so a key missing from the reply leaves null
 * there, and unboxing such a getter's result into a boolean throws NullPointerException.
 */
package ru.evdenix.skidkaru.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class CheckCashbackResponse {
    @SerializedName("isSuccess")
    private Boolean isSuccess;
    @SerializedName("isAffiliateItem")
    private Boolean isAffiliateItem;
    @SerializedName("isValidUrl")
    private Boolean isValidUrl;
    @SerializedName("CommissionRate")
    private String commissionRate;
    @SerializedName("productTitle")
    private String productTitle;
    @SerializedName("imageUrl")
    private String imageUrl;

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public Boolean getIsAffiliateItem() {
        return isAffiliateItem;
    }

    public Boolean getIsValidUrl() {
        return isValidUrl;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
