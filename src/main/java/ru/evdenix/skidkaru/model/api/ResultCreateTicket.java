/*
 * Gson result of creating a ticket, holding a result code, a message, an error text and the ids of
 * rejected fields. Gson uses the no-argument constructor and then sets the fields, while the
 * four-argument constructor builds the object directly in code. Missing keys leave 0 or null, so
 * check the list for null before reading it.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultCreateTicket {

    @SerializedName("result")
    private int mResult;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("error")
    private String mError;
    /**
     * The JSON array "rejected_fields" holds integer ids. This field has package access rather
     * than private access, and Gson fills it the same way.
     */
    @SerializedName("rejected_fields")
    List<Integer> mListFailedFieldId;

    public ResultCreateTicket() {
    }

    public ResultCreateTicket(String message, String error, int result, List<Integer> listFailedFieldId) {
        mMessage = message;
        mError = error;
        mResult = result;
        mListFailedFieldId = listFailedFieldId;
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    public List<Integer> getListFailedFieldId() {
        return mListFailedFieldId;
    }

    public void setListFailedFieldId(List<Integer> listFailedFieldId) {
        mListFailedFieldId = listFailedFieldId;
    }
}
