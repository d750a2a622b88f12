/*
 * Gson result listing Link items together with a result code and a message. The JSON key names are
 * public constants that the annotations also use, so code that builds or reads the raw JSON can
 * share the same strings.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.evdenix.skidkaru.model.Link;

public class ResultGetLinks {
    /**
     * Each annotation below refers to one of these constants, so changing a constant's value
     * renames the JSON key for both the mapping and any code reading it.
     */
    public static final String JSON_FIELD_RESULT = "result";
    public static final String JSON_FIELD_MESSAGE = "message";
    public static final String JSON_FIELD_LINKS = "links";

    @SerializedName(JSON_FIELD_LINKS)
    private List<Link> mListLink;
    @SerializedName(JSON_FIELD_MESSAGE)
    private String mMessage;
    @SerializedName(JSON_FIELD_RESULT)
    private int mResult;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public List<Link> getListLink() {
        return mListLink;
    }

    public void setListLink(List<Link> listLink) {
        mListLink = listLink;
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }
}
