/*
 * Holds one promocode record and ties it to the program it belongs to. Instances come from
 * Builder, from parsePromocodeFromJsonObj, or from a Parcel. The JSON parser reads each key
 * through helpers that fall back to "" or 0. The program id is the join key: the list lookup
 * filters the app's shared promocode list by it. The commission and cashback queries fetch the
 * Program through AppData and forward to it, returning fixed fallbacks when the id is 0 or no
 * program is found.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;

public class Promocode implements Parcelable{

    public static final String JSON_PROMOCODE_ID = "promocode_id";
    public static final String JSON_PROMOCODE_PROGRAM_ID = "program_id";
    public static final String JSON_PROMOCODE_NAME = "name";
    public static final String JSON_PROMOCODE_VALUE_PROMO = "promocode";
    public static final String JSON_PROMOCODE_DESCRIPTION = "description";
    public static final String JSON_PROMOCODE_DATE_TO = "date_to";

    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    @SerializedName(JSON_PROMOCODE_ID)
    private int mPromocodeId;
    @SerializedName(JSON_PROMOCODE_PROGRAM_ID)
    private int mProgramId;
    @SerializedName(JSON_PROMOCODE_NAME)
    private String mName;
    @SerializedName(JSON_PROMOCODE_VALUE_PROMO)
    private String mPromocode;
    @SerializedName(JSON_PROMOCODE_DESCRIPTION)
    private String mDescription;
    @SerializedName(JSON_PROMOCODE_DATE_TO)
    private String mDateTo;

    /**
     * Copies the builder's values as they are, so unset builder fields arrive as 0 or null, not
     * the "" defaults the JSON parser supplies.
     */
    public Promocode(Builder builder) {
        this.mPromocodeId = builder.mBPromocodeID;
        this.mProgramId = builder.mBProgramId;
        this.mName = builder.mBName;
        this.mPromocode = builder.mBPromocode;
        this.mDescription = builder.mBDescription;
        this.mDateTo = builder.mBDateTo;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, then name, promocode, description
     * and date. Any reorder must change both methods.
     */
    protected Promocode(Parcel in) {
        this.mPromocodeId = in.readInt();
        this.mProgramId = in.readInt();
        this.mName = in.readString();
        this.mPromocode = in.readString();
        this.mDescription = in.readString();
        this.mDateTo = in.readString();
    }

    public static final Creator<Promocode> CREATOR = new Creator<Promocode>() {
        @Override
        public Promocode createFromParcel(Parcel in) {
            return new Promocode(in);
        }

        @Override
        public Promocode[] newArray(int size) {
            return new Promocode[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getPromocode() {
        return mPromocode;
    }

    public String getDateTo() {
        return mDateTo;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public int getPromocodeId() {
        return mPromocodeId;
    }

    /**
     * Scans the promocode list held by the App singleton's AppData, skips null entries and keeps
     * those whose program id equals programID. An id of 0 short-circuits to an empty list, so a
     * promocode parsed without program_id (0) never matches. Each call returns a new list, empty
     * when nothing matches.
     */
    public static List<Promocode> getListPromocodeByProgramId(int programID) {
        List<Promocode> promocodes = new ArrayList<>();
        if (programID != 0) {
            for (Promocode promocode : App.getInstanceApp().getAppData().getListPromocode()) {
                if (promocode != null) {
                    if (promocode.getProgramId() == programID)
                        promocodes.add(promocode);
                }
            }
        }
        return promocodes;
    }

    /**
     * Looks up the owning Program on every call and forwards its flag. It returns false when the
     * program id is 0 or AppData has no such program; isCommissionRate follows the same path.
     */
    public boolean isCommissionPercent(){
        if (getProgramId() != 0) {
            Program program = AppData.getProgramById(getProgramId());
            if (program != null){
                return program.isCommissionPercent();
            }
        }
        return false;
    }

    public boolean isCommissionRate(){
        if (getProgramId() != 0) {
            Program program = AppData.getProgramById(getProgramId());
            if (program != null){
                return program.isCommissionRate();
            }
        }
        return false;
    }

    /**
     * Starts from {0, 1} and replaces it with the Program's array only when the program is found,
     * so id 0 or an unknown program yields {0, 1}.
     */
    public double[] getCashbackRate(){
        double [] cashBackRate = {0, 1};
        if (getProgramId() != 0) {
            Program program = AppData.getProgramById(getProgramId());
            if (program != null){
                cashBackRate = program.getCashbackRate();
            }
        }
        return cashBackRate;
    }

    /**
     * Returns 0 in the same cases where the methods above fall back: program id 0 or no Program
     * found.
     */
    public double getCashbackFixOrPercent(){
        if (getProgramId() != 0) {
            Program program = AppData.getProgramById(getProgramId());
            if (program != null){
                return program.getCashbackFixOrPercent();
            }
        }
        return 0;
    }

    /**
     * Returns null for a null object. Otherwise each key is read on its own, so a missing or
     * non-primitive key gives "" for strings and 0 for ids rather than failing. For example,
     * {"name":"A"} builds a promocode named A with empty code, date and description and both ids
     * 0.
     */
    public static Promocode parsePromocodeFromJsonObj(JsonObject promocodeJson){
        if (promocodeJson != null){
            String jSONPromocodeName = getAsStringFromJson(promocodeJson, Promocode.JSON_PROMOCODE_NAME);
            String jSONPromocodeValue = getAsStringFromJson(promocodeJson, Promocode.JSON_PROMOCODE_VALUE_PROMO);
            String jSONPromocodeDateTo = getAsStringFromJson(promocodeJson, Promocode.JSON_PROMOCODE_DATE_TO);
            String jSONPromocodeDescription = getAsStringFromJson(promocodeJson, Promocode.JSON_PROMOCODE_DESCRIPTION);
            int jSONPromocodePromocodeId = getAsIntFromJson(promocodeJson, Promocode.JSON_PROMOCODE_ID);
            int jSONPromocodeProgramId = getAsIntFromJson(promocodeJson, Promocode.JSON_PROMOCODE_PROGRAM_ID);
            return new Promocode.Builder()
                    .setName(jSONPromocodeName)
                    .setPromocode(jSONPromocodeValue)
                    .setDateTo(jSONPromocodeDateTo)
                    .setDescription(jSONPromocodeDescription)
                    .setProgramId(jSONPromocodeProgramId)
                    .setPromocodeID(jSONPromocodePromocodeId)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * The has() and isJsonPrimitive() checks turn an absent key, a JSON null, an object or an
     * array into 0. Gson parses a primitive string as a number, so "7" gives 7 and a non-numeric
     * string such as "abc" throws NumberFormatException.
     */
    private static int getAsIntFromJson(JsonObject promocodeJson, String keyData){
        int data = 0;
        if (promocodeJson.has(keyData) && promocodeJson.get(keyData).isJsonPrimitive()){
            data = promocodeJson.get(keyData).getAsInt();
        }
        return data;
    }

    /**
     * Uses the same guard as getAsIntFromJson, with "" as the fallback; number and boolean
     * primitives come back as text, e.g. 5 becomes "5".
     */
    private static String getAsStringFromJson(JsonObject promocodeJson, String keyData){
        String data = "";
        if (promocodeJson.has(keyData) && promocodeJson.get(keyData).isJsonPrimitive()){
            data = promocodeJson.get(keyData).getAsString();
        }
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeInt(this.mPromocodeId);
        dest.writeInt(this.mProgramId);
        dest.writeString(this.mName);
        dest.writeString(this.mPromocode);
        dest.writeString(this.mDescription);
        dest.writeString(this.mDateTo);
    }

    /**
     * Setters return this for chaining, and any field may be left at its default before build().
     */
    public static class Builder {
        private int mBPromocodeID;
        private int mBProgramId;
        private String mBName;
        private String mBPromocode;
        private String mBDescription;
        private String mBDateTo;

        public Builder() {
        }

        public Promocode build() {
            return new Promocode(this);
        }

        public Builder setPromocodeID(int promocodeID) {
            this.mBPromocodeID = promocodeID;
            return this;
        }

        public Builder setProgramId(int programId) {
            this.mBProgramId = programId;
            return this;
        }

        public Builder setName(String name) {
            this.mBName = name;
            return this;
        }

        public Builder setPromocode(String promo) {
            this.mBPromocode = promo;
            return this;
        }

        public Builder setDescription(String description) {
            this.mBDescription = description;
            return this;
        }

        public Builder setDateTo(String dateTo) {
            this.mBDateTo = dateTo;
            return this;
        }
    }
}
