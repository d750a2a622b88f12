/*
 * Gson result of a go-to-program request, holding a result code plus the strings site_url, message
 * and message_url. The keys are public constants used by the annotations, so changing a constant
 * changes the JSON key.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

public class ResultGotoProgram {
    public static final String JSON_FIELD_RESULT = "result";
    public static final String JSON_FIELD_SITE_URL = "site_url";
    public static final String JSON_FIELD_MESSAGE = "message";
    public static final String JSON_FIELD_MESSAGE_URL = "message_url";

    /**
     * Left at 0 when the "result" key is absent, since Gson only sets fields whose keys are
     * present.
     */
    @SerializedName(JSON_FIELD_RESULT)
    private int mResult;

    @SerializedName(JSON_FIELD_SITE_URL)
    private String mSiteUrl;

    @SerializedName(JSON_FIELD_MESSAGE)
    private String mMessage;

    @SerializedName(JSON_FIELD_MESSAGE_URL)
    private String mMessageUrl;

    public String getSiteUrl() {
        return mSiteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessageUrl() {
        return mMessageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        mMessageUrl = messageUrl;
    }

    public int getResult() {
        return mResult;
    }

    /**
     * This setter stores the code as given without checking it.
     */
    public void setResult(int result) {

        mResult = result;
    }
}
