/*
 * Gson result of the ticket-field request, holding a result code, a message and TicketField items
 * under "fields". Gson uses the no-argument constructor. The three-argument constructor takes
 * result, message and list in that order and stores the list reference as given, so it is shared
 * with the caller.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.evdenix.skidkaru.model.TicketField;

public class ResultGetTicketFields {
    @SerializedName("result")
    private int mResult;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("fields")
    private List<TicketField> mListTicketField;

    public ResultGetTicketFields() {
    }

    public ResultGetTicketFields(int result, String message, List<TicketField> listTicketField) {
        mResult = result;
        mMessage = message;
        mListTicketField = listTicketField;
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

    public List<TicketField> getListTicketField() {
        return mListTicketField;
    }

    public void setListTicketField(List<TicketField> listTicketField) {
        mListTicketField = listTicketField;
    }
}
