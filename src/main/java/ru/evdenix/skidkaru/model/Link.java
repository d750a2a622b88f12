/*
 * Maps one JSON object with eight keys onto private fields through Gson's @SerializedName. The
 * keys are code, message, priority, title, text and three package or store fields. Unlike the
 * other models here, it is not Parcelable and has no parse helper. Instances therefore come from
 * Gson, or from the implicit no-argument constructor followed by setters.
 */
package ru.evdenix.skidkaru.model;

import com.google.gson.annotations.SerializedName;

public class Link{
    /**
     * Public so other code can look up the same key names that the annotations below use.
     */
    public static final String JSON_LINKS_CODE = "code";
    public static final String JSON_LINKS_MESSAGE = "message";
    public static final String JSON_LINKS_PRIORITY = "priority";
    public static final String JSON_LINKS_TITLE = "title";
    public static final String JSON_LINKS_TEXT = "text";
    public static final String JSON_LINKS_PACKAGE_URL = "package_url";
    public static final String JSON_LINKS_PACKAGE_NAME = "package_name";
    public static final String JSON_LINKS_STORE_URL = "store_url";

    @SerializedName(JSON_LINKS_CODE)
    private String mCode;
    @SerializedName(JSON_LINKS_MESSAGE)
    private String mMessage;
    /**
     * Stays 0 when the JSON has no priority key, since Gson leaves absent fields at their
     * defaults.
     */
    @SerializedName(JSON_LINKS_PRIORITY)
    private int mPriority;
    @SerializedName(JSON_LINKS_TITLE)
    private String mTitle;
    @SerializedName(JSON_LINKS_TEXT)
    private String mText;
    /**
     * The three package and store strings are kept exactly as received. Nothing in this class
     * checks their format.
     */
    @SerializedName(JSON_LINKS_PACKAGE_URL)
    private String mPackageUrl;
    @SerializedName(JSON_LINKS_PACKAGE_NAME)
    private String mPackageName;
    @SerializedName(JSON_LINKS_STORE_URL)
    private String mStoreUrl;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getPackageUrl() {
        return mPackageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        mPackageUrl = packageUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public void setStoreUrl(String storeUrl) {
        mStoreUrl = storeUrl;
    }
}
