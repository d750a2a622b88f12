/*
 * Carries a user's email, nickname, check string and three numeric ids, filled either by Gson from
 * the info object of user JSON or by unpacking an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, three strings then three ints, because Parcel values
 * are read back by position. The user id and checknum getters treat 0 as unset and then call
 * BaseFunction.openFileInt with a fixed file name and the App instance.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class UserInfo implements Parcelable {

    public static final String JSON_USER_INFO_EMAIL = "email";
    public static final String JSON_USER_INFO_NICKNAME = "nickname";
    public static final String JSON_USER_INFO_CHECK = "check";
    public static final String JSON_USER_INFO_USER_ID = "user_id";
    public static final String JSON_USER_INFO_CHECKNUM = "checknum";
    public static final String JSON_USER_INFO_PROFILE_ID = "profile_id";

    @SerializedName(JSON_USER_INFO_EMAIL) private String mEmail;
    @SerializedName(JSON_USER_INFO_NICKNAME) private String mNickname;
    @SerializedName(JSON_USER_INFO_CHECK) private String mCheck;
    @SerializedName(JSON_USER_INFO_USER_ID) private int mUserId;
    @SerializedName(JSON_USER_INFO_CHECKNUM) private int mUserChecknum;
    @SerializedName(JSON_USER_INFO_PROFILE_ID) private int mProfileId;

    /**
     * There is no no-argument constructor, so Gson builds instances without running this one, and
     * fields absent from the JSON stay null or 0.
     */
    public UserInfo(String email, String nickname, String check, int userId, int userChecknum, int profileId) {
        this.mEmail = email;
        this.mNickname = nickname;
        this.mCheck = check;
        this.mUserId = userId;
        this.mUserChecknum = userChecknum;
        this.mProfileId = profileId;
    }


    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
     * position in both.
     */
    protected UserInfo(Parcel in) {
        mEmail = in.readString();
        mNickname = in.readString();
        mCheck = in.readString();
        mUserId = in.readInt();
        mUserChecknum = in.readInt();
        mProfileId = in.readInt();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild UserInfo objects from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getCheck() {
        return mCheck;
    }

    public void setCheck(String check) {
        this.mCheck = check;
    }

    // falls back to the value stored on disk when none was set
    public int getUserId() {
        // Because 0 means unset, a stored id of 0 can't be kept in memory, and every call while it
        // is 0 calls openFileInt again instead of caching the result.
        if(mUserId != 0)
            return mUserId;
        return BaseFunction.openFileInt("userid.txt", App.getInstanceApp());
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    // falls back to the value stored on disk when none was set
    public int getUserChecknum() {
        if(mUserChecknum != 0)
            return mUserChecknum;
        return BaseFunction.openFileInt("checknum.txt", App.getInstanceApp());
    }

    public void setUserChecknum(int userChecknum) {
        this.mUserChecknum = userChecknum;
    }

    public int getProfileId() {
        return mProfileId;
    }

    public void setProfileId(int profileId) {
        this.mProfileId = profileId;
    }

    /**
     * A return of 0 means the parceled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmail);
        dest.writeString(mNickname);
        dest.writeString(mCheck);
        dest.writeInt(mUserId);
        dest.writeInt(mUserChecknum);
        dest.writeInt(mProfileId);
    }
}
