/*
 * Carries one chat message and its attachments. It can be built by hand-parsing a JsonObject in
 * parseChatMessageFromJsonObj, or restored from a Parcel. The parser reads a key only when its
 * value has the expected JSON kind, and otherwise falls back to an empty list, an empty string or
 * 0, so a parsed message has no null fields. Each attachment object is handed to
 * Attache.parseAttacheFromJsonObj. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, so the two must change together.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage implements Parcelable {
    public static final String JSON_CHAT_MESSAGE_ATTACHES = "attaches";
    public static final String JSON_CHAT_MESSAGE = "message";
    public static final String JSON_CHAT_MESSAGE_CREATE_DATE = "create_date";
    public static final String JSON_CHAT_MESSAGE_AUTHOR = "message_author";
    public static final String JSON_CHAT_MESSAGE_READED = "readed";
    public static final String JSON_CHAT_MESSAGE_IS_FROM_SUPPORT = "is_from_support";

    /**
     * The annotations use the same key constants as the manual parser below, which keeps both
     * mappings on one set of key names.
     */
    @SerializedName(JSON_CHAT_MESSAGE_ATTACHES)
    private List<Attache> mListAttache;
    @SerializedName(JSON_CHAT_MESSAGE)
    private String mMessage;
    @SerializedName(JSON_CHAT_MESSAGE_CREATE_DATE)
    private String mCreateDate;
    @SerializedName(JSON_CHAT_MESSAGE_AUTHOR)
    private String mMessageAuthor;
    /**
     * The read and support flags are plain ints rather than booleans. The parser sets each to 0
     * when its key is absent or is not a primitive.
     */
    @SerializedName(JSON_CHAT_MESSAGE_READED)
    private int mReaded;
    @SerializedName(JSON_CHAT_MESSAGE_IS_FROM_SUPPORT)
    private int mIsFromSupport;

    public ChatMessage(List<Attache> listAttache, String message, String createDate, String messageAuthor, int readed, int isFromSupport) {
        this.mListAttache = listAttache;
        this.mMessage = message;
        this.mCreateDate = createDate;
        this.mMessageAuthor = messageAuthor;
        this.mReaded = readed;
        this.mIsFromSupport = isFromSupport;
    }

    /**
     * Reads the attachment list, then the three strings, then the two ints, which is exactly the
     * order of writeToParcel. Any mismatch shifts every later field. Reading the list relies on
     * Attache.CREATOR.
     */
    protected ChatMessage(Parcel in) {
        mListAttache = in.createTypedArrayList(Attache.CREATOR);
        mMessage = in.readString();
        mCreateDate = in.readString();
        mMessageAuthor = in.readString();
        mReaded = in.readInt();
        mIsFromSupport = in.readInt();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as a marker, so createTypedArrayList gives back null
        // rather than an empty list.
        dest.writeTypedList(mListAttache);
        dest.writeString(mMessage);
        dest.writeString(mCreateDate);
        dest.writeString(mMessageAuthor);
        dest.writeInt(mReaded);
        dest.writeInt(mIsFromSupport);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @SuppressWarnings("deprecation")
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Returns null only when jsonObject is null. For example, {"message":"hi","readed":1} yields
     * "hi", an empty attachment list, empty date and author, a read flag of 1 and a support flag
     * of 0. Only the JSON kind is checked, so a readed value of "yes" makes getAsInt throw
     * NumberFormatException.
     */
    public static ChatMessage parseChatMessageFromJsonObj(JsonObject jsonObject) {
        ChatMessage chatMessage = null;
        if (jsonObject != null) {
            List<Attache> listAttache = new ArrayList<>();
            // The empty list is replaced only when "attaches" holds an array. An object or a
            // string under that key is ignored.
            if (jsonObject.has(JSON_CHAT_MESSAGE_ATTACHES) && jsonObject.get(JSON_CHAT_MESSAGE_ATTACHES).isJsonArray()) {
                listAttache = parseListAttacheFromJsonArray(jsonObject.get(JSON_CHAT_MESSAGE_ATTACHES).getAsJsonArray());
            }
            String message = "";
            // isJsonPrimitive also accepts numbers and booleans, and getAsString turns them into
            // text, so 42 becomes "42". A JSON null fails this check, so the field keeps its ""
            // default.
            if (jsonObject.has(JSON_CHAT_MESSAGE) && jsonObject.get(JSON_CHAT_MESSAGE).isJsonPrimitive()) {
                message = jsonObject.get(JSON_CHAT_MESSAGE).getAsString();
            }
            String createDate = "";
            if (jsonObject.has(JSON_CHAT_MESSAGE_CREATE_DATE) && jsonObject.get(JSON_CHAT_MESSAGE_CREATE_DATE).isJsonPrimitive()) {
                createDate = jsonObject.get(JSON_CHAT_MESSAGE_CREATE_DATE).getAsString();
            }
            String messageAuthor = "";
            if (jsonObject.has(JSON_CHAT_MESSAGE_AUTHOR) && jsonObject.get(JSON_CHAT_MESSAGE_AUTHOR).isJsonPrimitive()) {
                messageAuthor = jsonObject.get(JSON_CHAT_MESSAGE_AUTHOR).getAsString();
            }
            int readed = 0;
            if (jsonObject.has(JSON_CHAT_MESSAGE_READED) && jsonObject.get(JSON_CHAT_MESSAGE_READED).isJsonPrimitive()) {
                readed = jsonObject.get(JSON_CHAT_MESSAGE_READED).getAsInt();
            }
            int isFromSupport = 0;
            if (jsonObject.has(JSON_CHAT_MESSAGE_IS_FROM_SUPPORT) && jsonObject.get(JSON_CHAT_MESSAGE_IS_FROM_SUPPORT).isJsonPrimitive()) {
                isFromSupport = jsonObject.get(JSON_CHAT_MESSAGE_IS_FROM_SUPPORT).getAsInt();
            }
            chatMessage = new ChatMessage(listAttache, message, createDate, messageAuthor, readed, isFromSupport);
        }
        return chatMessage;
    }

    /**
     * Skips any element that is not an object, and any object for which Attache's parser returns
     * null, so the result can be shorter than the array. A null array gives an empty list.
     */
    private static List<Attache> parseListAttacheFromJsonArray(JsonArray jsonArray) {
        List<Attache> listAttache = new ArrayList<>();
        Attache attache;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject()) {
                    attache = Attache.parseAttacheFromJsonObj(jsonArray.get(i).getAsJsonObject());
                    if (attache != null) {
                        listAttache.add(attache);
                    }
                }
            }
        }
        return listAttache;
    }

    public List<Attache> getListAttache() {
        return mListAttache;
    }

    public void setListAttache(List<Attache> mListAttache) {
        this.mListAttache = mListAttache;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        this.mCreateDate = createDate;
    }

    public String getMessageAuthor() {
        return mMessageAuthor;
    }

    public void setMessageAuthor(String messageAuthor) {
        this.mMessageAuthor = messageAuthor;
    }

    public int getReaded() {
        return mReaded;
    }

    public void setReaded(int readed) {
        this.mReaded = readed;
    }

    public int getIsFromSupport() {
        return mIsFromSupport;
    }

    public void setIsFromSupport(int isFromSupport) {
        this.mIsFromSupport = isFromSupport;
    }
}
