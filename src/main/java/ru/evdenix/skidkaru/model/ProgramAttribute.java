/*
 * Holds four AttributeItem sections of a program, keyed general, individual, hold_description and
 * approve_description, and carries them through JSON parsing and Android Parcels.
 * parseProgramAttrFromJsonObj starts every section as an empty AttributeItem and replaces it only
 * when the matching key holds a JSON object, so it never returns null, even for null input.
 * writeToParcel and the Parcel constructor handle the four sections in the same fixed order, and
 * the setters let callers swap any section afterwards.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgramAttribute implements Parcelable {

    public static final String JSON_PROGRAM_ATTR_GENERAL = "general";
    public static final String JSON_PROGRAM_ATTR_INDIVIDUAL = "individual";
    public static final String JSON_PROGRAM_ATTR_HOLD_DESCRIPTION = "hold_description";
    public static final String JSON_PROGRAM_ATTR_APPROVE_DESCRIPTION = "approve_description";

    @SerializedName(JSON_PROGRAM_ATTR_GENERAL)
    private AttributeItem mAttrGeneral;

    @SerializedName(JSON_PROGRAM_ATTR_INDIVIDUAL)
    private AttributeItem mAttrIndividual;

    @SerializedName(JSON_PROGRAM_ATTR_HOLD_DESCRIPTION)
    private AttributeItem mAttrHoldDesc;

    @SerializedName(JSON_PROGRAM_ATTR_APPROVE_DESCRIPTION)
    private AttributeItem mAttrAppruveDesc;

    /**
     * Leaves all four sections null, unlike the parser, which fills absent ones with empty items.
     */
    public ProgramAttribute() {
    }

    public ProgramAttribute(AttributeItem attrGeneral, AttributeItem attrIndividual,
                            AttributeItem attrHoldDesc, AttributeItem attrAppruveDesc) {
        this.mAttrGeneral = attrGeneral;
        this.mAttrIndividual = attrIndividual;
        this.mAttrHoldDesc = attrHoldDesc;
        this.mAttrAppruveDesc = attrAppruveDesc;
    }

    /**
     * Reads the sections in the order writeToParcel wrote them; each was written with
     * writeParcelable, so a null section comes back as null.
     */
    protected ProgramAttribute(Parcel in) {
        mAttrGeneral = in.readParcelable(AttributeItem.class.getClassLoader());
        mAttrIndividual = in.readParcelable(AttributeItem.class.getClassLoader());
        mAttrHoldDesc = in.readParcelable(AttributeItem.class.getClassLoader());
        mAttrAppruveDesc = in.readParcelable(AttributeItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor; reordering one side without the
        // other swaps the sections.
        dest.writeParcelable(mAttrGeneral, flags);
        dest.writeParcelable(mAttrIndividual, flags);
        dest.writeParcelable(mAttrHoldDesc, flags);
        dest.writeParcelable(mAttrAppruveDesc, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ProgramAttribute> CREATOR = new Parcelable.Creator<ProgramAttribute>() {
        @Override
        public ProgramAttribute createFromParcel(Parcel in) {
            return new ProgramAttribute(in);
        }

        @Override
        public ProgramAttribute[] newArray(int size) {
            return new ProgramAttribute[size];
        }
    };

    public AttributeItem getAttrGeneral() {
        return mAttrGeneral;
    }

    public void setAttrGeneral(AttributeItem attrGeneral) {
        this.mAttrGeneral = attrGeneral;
    }

    public AttributeItem getAttrIndividual() {
        return mAttrIndividual;
    }

    public void setAttrIndividual(AttributeItem attrIndividual) {
        this.mAttrIndividual = attrIndividual;
    }

    public AttributeItem getAttrHoldDesc() {
        return mAttrHoldDesc;
    }

    public void setAttrHoldDesc(AttributeItem attrHoldDesc) {
        this.mAttrHoldDesc = attrHoldDesc;
    }

    public AttributeItem getAttrAppruveDesc() {
        return mAttrAppruveDesc;
    }

    public void setAttrAppruveDesc(AttributeItem attrAppruveDesc) {
        this.mAttrAppruveDesc = attrAppruveDesc;
    }

    public static ProgramAttribute parseProgramAttrFromJsonObj(JsonObject jsonProgramAttrObject) {

        // Default for each section is an empty string with an empty list, kept when the input is
        // null or the key is absent or not an object; for example, "general": "text" keeps the
        // default.
        AttributeItem iAttrGeneral = new AttributeItem("", new ArrayList<String>());
        AttributeItem iAttrIndividual = new AttributeItem("", new ArrayList<String>());
        AttributeItem iAttrHoldDescription = new AttributeItem("", new ArrayList<String>());
        AttributeItem iAttrAproveDescription = new AttributeItem("", new ArrayList<String>());

        if (jsonProgramAttrObject != null) {

            if ((jsonProgramAttrObject.has(JSON_PROGRAM_ATTR_GENERAL))
                    && (jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_GENERAL).isJsonObject())) {
                // Whatever AttributeItem.parseAttrFromJsonObj returns replaces the default as is,
                // with no null check at this level.
                iAttrGeneral = AttributeItem.
                        parseAttrFromJsonObj(jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_GENERAL).getAsJsonObject());
            }

            if ((jsonProgramAttrObject.has(JSON_PROGRAM_ATTR_INDIVIDUAL))
                    && (jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_INDIVIDUAL).isJsonObject())) {
                iAttrIndividual = AttributeItem.
                        parseAttrFromJsonObj(jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_INDIVIDUAL).getAsJsonObject());
            }


            if ((jsonProgramAttrObject.has(JSON_PROGRAM_ATTR_HOLD_DESCRIPTION))
                    && (jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_HOLD_DESCRIPTION).isJsonObject())) {
                iAttrHoldDescription = AttributeItem.
                        parseAttrFromJsonObj(jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_HOLD_DESCRIPTION).getAsJsonObject());
            }

            if ((jsonProgramAttrObject.has(JSON_PROGRAM_ATTR_APPROVE_DESCRIPTION))
                    && (jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_APPROVE_DESCRIPTION).isJsonObject())) {
                iAttrAproveDescription = AttributeItem.
                        parseAttrFromJsonObj(jsonProgramAttrObject.get(JSON_PROGRAM_ATTR_APPROVE_DESCRIPTION).getAsJsonObject());
            }
        }

        return new ProgramAttribute(iAttrGeneral,iAttrIndividual,iAttrHoldDescription,iAttrAproveDescription);
    }
}
