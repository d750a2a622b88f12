/*
 * Read-only Gson result of an avatar change, holding a result code and an error text. A missing
 * key leaves 0 or null.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

public class ResultChangeAvatar {
    @SerializedName("result")
    private int mResult;

    @SerializedName("error")
    private String mErrorMessage;

    public int getResult() {
        return mResult;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
