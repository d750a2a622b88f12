/*
 * Gson result of a money request, holding a result code, a message, a token, two repeat-time
 * strings and a string list. The JSON keys are public constants that the annotations use, so the
 * mapping and any code reading the constants stay in step. Only Gson or the setters fill the
 * fields, and a missing key leaves 0 or null.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultGetMoney {
    /**
     * The "response" key fills mListFailedField, a list of strings, even though the names differ.
     */
    public static final String JSON_FIELD_RESPONSE = "response";
    public static final String JSON_FIELD_TOKEN = "token";
    public static final String JSON_FIELD_RESULT = "result";
    public static final String JSON_FIELD_MESSAGE = "message";
    public static final String JSON_FIELD_TIME_TO_REP = "timeToRepeat";
    public static final String JSON_FIELD_TIME_TO_REP_HUM = "timeToRepeatHuman";




    @SerializedName(JSON_FIELD_RESULT)
    private int mResult;
    @SerializedName(JSON_FIELD_MESSAGE)
    private String mMessage;
    @SerializedName(JSON_FIELD_TOKEN)
    private String mToken;
    /**
     * Both repeat times stay as the raw strings received, and nothing in this class parses them
     * into numbers.
     */
    @SerializedName(JSON_FIELD_TIME_TO_REP)
    private String mTimeToRepeat;
    @SerializedName(JSON_FIELD_TIME_TO_REP_HUM)
    private String mTimeToRepeatHum;
    /**
     * A missing "response" key leaves this list null rather than empty.
     */
    @SerializedName(JSON_FIELD_RESPONSE)
    private List<String> mListFailedField;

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

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getTimeToRepeat() {
        return mTimeToRepeat;
    }

    public void setTimeToRepeat(String timeToRepeat) {
        mTimeToRepeat = timeToRepeat;
    }

    public String getTimeToRepeatHum() {
        return mTimeToRepeatHum;
    }

    public void setTimeToRepeatHum(String timeToRepeatHum) {
        mTimeToRepeatHum = timeToRepeatHum;
    }

    public List<String> getListFailedField() {
        return mListFailedField;
    }

    public void setListFailedField(List<String> listFailedField) {
        mListFailedField = listFailedField;
    }
}
