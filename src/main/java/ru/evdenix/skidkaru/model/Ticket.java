/*
 * Turns the JSON of one support ticket into an object holding its messages and status text, and
 * carries it between Android components by Parcel. parseTicketFromJsonObj reads each scalar key on
 * its own, behind a has/isJsonPrimitive guard. It hands the messages array to
 * parseListMessageFromJsonArray, which passes each element to ChatMessage. The constructor,
 * writeToParcel and the Parcel constructor all list the same nine fields in the same order, and
 * that shared order keeps a parcelled ticket intact.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Support ticket with its message thread and status. parseTicketFromJsonObj fills every field by
 * hand, so absent keys become "" or 0 rather than null.
 */
public class Ticket implements Parcelable{
    public static final String JSON_TICKET_MESSAGES = "messages";
    public static final String JSON_TICKET_NUMBER = "ticket_number";
    public static final String JSON_TICKET_CREATE_DATE = "create_date";
    public static final String JSON_TICKET_THEME = "theme";
    public static final String JSON_TICKET_STATUS = "status";
    public static final String JSON_TICKET_LAST_MESSAGE = "last_message";
    public static final String JSON_TICKET_LAST_MESSAGE_AUTHOR = "last_message_author";
    public static final String JSON_TICKET_STATUS_ICON = "status_icon";
    public static final String JSON_TICKET_STATUS_ID = "status_id";

    @SerializedName(JSON_TICKET_MESSAGES)
    private List<ChatMessage> mListMessages;
    @SerializedName(JSON_TICKET_NUMBER)
    private String mTicketNumber;
    @SerializedName(JSON_TICKET_CREATE_DATE)
    private String mCreateDate;
    @SerializedName(JSON_TICKET_THEME)
    private String mTheme;
    @SerializedName(JSON_TICKET_STATUS)
    private String mStatus;
    @SerializedName(JSON_TICKET_LAST_MESSAGE)
    private String mLastMessage;
    @SerializedName(JSON_TICKET_LAST_MESSAGE_AUTHOR)
    private String mLastMessageAuthor;
    @SerializedName(JSON_TICKET_STATUS_ICON)
    private String mStatusIcon;
    @SerializedName(JSON_TICKET_STATUS_ID)
    private int mStatusId;

    /**
     * Seven of the parameters are Strings in a row, so swapping two of them still compiles. The
     * parser and every other caller must follow this exact order.
     */
    public Ticket(List<ChatMessage> mListMessages, String mTicketNumber, String mCreateDate, String mTheme, String mStatus, String mLastMessage, String mLastMessageAuthor, String mStatusIcon, int mStatusId) {
        this.mListMessages = mListMessages;
        this.mTicketNumber = mTicketNumber;
        this.mCreateDate = mCreateDate;
        this.mTheme = mTheme;
        this.mStatus = mStatus;
        this.mLastMessage = mLastMessage;
        this.mLastMessageAuthor = mLastMessageAuthor;
        this.mStatusIcon = mStatusIcon;
        this.mStatusId = mStatusId;
    }

    /**
     * createTypedArrayList rebuilds the messages through ChatMessage.CREATOR, and a list that
     * writeTypedList wrote as null comes back null, not empty.
     */
    protected Ticket(Parcel in) {
        mListMessages = in.createTypedArrayList(ChatMessage.CREATOR);
        mTicketNumber = in.readString();
        mCreateDate = in.readString();
        mTheme = in.readString();
        mStatus = in.readString();
        mLastMessage = in.readString();
        mLastMessageAuthor = in.readString();
        mStatusIcon = in.readString();
        mStatusId = in.readInt();
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the messages first as a typed list, then the seven strings, then the status id,
        // matching the Parcel constructor field for field.
        dest.writeTypedList(mListMessages);
        dest.writeString(mTicketNumber);
        dest.writeString(mCreateDate);
        dest.writeString(mTheme);
        dest.writeString(mStatus);
        dest.writeString(mLastMessage);
        dest.writeString(mLastMessageAuthor);
        dest.writeString(mStatusIcon);
        dest.writeInt(mStatusId);
    }

    /**
     * Returns null only for null input. The messages list starts as a new empty list and is
     * replaced only when the key holds an array, so a parsed ticket never has null messages. A
     * numeric or boolean primitive under a string key is kept in its text form, e.g. a
     * ticket_number of 42 becomes "42".
     */
    public static Ticket parseTicketFromJsonObj(JsonObject ticketJson){
        if (ticketJson != null){
            List<ChatMessage> listMessages = new ArrayList<>();
            if (ticketJson.has(JSON_TICKET_MESSAGES) && ticketJson.get(JSON_TICKET_MESSAGES).isJsonArray()){
                listMessages = parseListMessageFromJsonArray(ticketJson.get(JSON_TICKET_MESSAGES).getAsJsonArray());
            }
            String jSONTicketNumber = "";
            if (ticketJson.has(JSON_TICKET_NUMBER) && ticketJson.get(JSON_TICKET_NUMBER).isJsonPrimitive()){
                jSONTicketNumber = ticketJson.get(JSON_TICKET_NUMBER).getAsString();
            }
            String jSONTicketCreateDate = "";
            if (ticketJson.has(JSON_TICKET_CREATE_DATE) && ticketJson.get(JSON_TICKET_CREATE_DATE).isJsonPrimitive()){
                jSONTicketCreateDate = ticketJson.get(JSON_TICKET_CREATE_DATE).getAsString();
            }
            String jSONTicketTheme = "";
            if (ticketJson.has(JSON_TICKET_THEME) && ticketJson.get(JSON_TICKET_THEME).isJsonPrimitive()){
                jSONTicketTheme = ticketJson.get(JSON_TICKET_THEME).getAsString();
            }
            String jSONTicketStatus = "";
            if (ticketJson.has(JSON_TICKET_STATUS) && ticketJson.get(JSON_TICKET_STATUS).isJsonPrimitive()){
                jSONTicketStatus = ticketJson.get(JSON_TICKET_STATUS).getAsString();
            }
            String jSONLastMessage = "";
            if (ticketJson.has(JSON_TICKET_LAST_MESSAGE) && ticketJson.get(JSON_TICKET_LAST_MESSAGE).isJsonPrimitive()){
                jSONLastMessage = ticketJson.get(JSON_TICKET_LAST_MESSAGE).getAsString();
            }
            String jSONLastMessageAuthor = "";
            if (ticketJson.has(JSON_TICKET_LAST_MESSAGE_AUTHOR) && ticketJson.get(JSON_TICKET_LAST_MESSAGE_AUTHOR).isJsonPrimitive()){
                jSONLastMessageAuthor = ticketJson.get(JSON_TICKET_LAST_MESSAGE_AUTHOR).getAsString();
            }
            String jSONStatusIcon = "";
            if (ticketJson.has(JSON_TICKET_STATUS_ICON) && ticketJson.get(JSON_TICKET_STATUS_ICON).isJsonPrimitive()){
                jSONStatusIcon = ticketJson.get(JSON_TICKET_STATUS_ICON).getAsString();
            }
            int jSONStatusId = 0;
            // getAsInt parses a string primitive, so a status_id of "3" yields 3, while a
            // non-numeric string throws NumberFormatException.
            if (ticketJson.has(JSON_TICKET_STATUS_ID) && ticketJson.get(JSON_TICKET_STATUS_ID).isJsonPrimitive()){
                jSONStatusId = ticketJson.get(JSON_TICKET_STATUS_ID).getAsInt();
            }
            return new Ticket(listMessages,
                    jSONTicketNumber,
                    jSONTicketCreateDate,
                    jSONTicketTheme,
                    jSONTicketStatus,
                    jSONLastMessage,
                    jSONLastMessageAuthor,
                    jSONStatusIcon,
                    jSONStatusId);
        } else {
            return null;
        }
    }

    /**
     * Walks the array by index and keeps only elements that are JSON objects and that ChatMessage
     * parses to a non-null message. For example, [{...}, 5, null] gives at most one message,
     * because a number and a JSON null are not objects. Kept messages stay in array order, and a
     * null array gives an empty list.
     */
    private static List<ChatMessage> parseListMessageFromJsonArray(JsonArray messagesArrayJson){
        List<ChatMessage> listChatMessages = new ArrayList<>();
        if (messagesArrayJson != null){
            for (int i = 0; i < messagesArrayJson.size(); i++){
                if (messagesArrayJson.get(i).isJsonObject()){
                    ChatMessage message = ChatMessage.parseChatMessageFromJsonObj(messagesArrayJson.get(i).getAsJsonObject());
                    if (message != null){
                        listChatMessages.add(message);
                    }
                }
            }
        }
        return listChatMessages;
    }

    /**
     * Returns the stored list itself, so changes a caller makes through it also change this
     * ticket.
     */
    public List<ChatMessage> getListMessages() {
        return mListMessages;
    }

    public void setListMessages(List<ChatMessage> listMessages) {
        this.mListMessages = listMessages;
    }

    public String getTicketNumber() {
        return mTicketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.mTicketNumber = ticketNumber;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        this.mCreateDate = createDate;
    }

    public String getTheme() {
        return mTheme;
    }

    public void setTheme(String theme) {
        this.mTheme = theme;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.mLastMessage = lastMessage;
    }

    public String getLastMessageAuthor() {
        return mLastMessageAuthor;
    }

    public void setLastMessageAuthor(String lastMessageAuthor) {
        this.mLastMessageAuthor = lastMessageAuthor;
    }

    public String getStatusIcon() {
        return mStatusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.mStatusIcon = statusIcon;
    }

    public int getStatusId() {
        return mStatusId;
    }

    public void setStatusId(int statusId) {
        this.mStatusId = statusId;
    }
}
