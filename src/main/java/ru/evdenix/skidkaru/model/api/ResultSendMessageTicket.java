/*
 * Read-only Gson result of sending a ticket message. The "message" key maps to a whole ChatMessage
 * object, and the error text comes from "error".
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import ru.evdenix.skidkaru.model.ChatMessage;

public class ResultSendMessageTicket {
    @SerializedName("result")
    private int mResult;
    @SerializedName("error")
    private String mErrorMessage;
    @SerializedName("message")
    private ChatMessage mChatMessage;

    public int getResult() {
        return mResult;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public ChatMessage getChatMessage() {
        return mChatMessage;
    }
}
