/*
 * Represents a titled group of text attributes that can be read from a Gson JsonObject or passed
 * between Android components as a Parcelable. parseAttrFromJsonObj always returns an instance and
 * fills gaps with an empty title and list. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AttributeItem implements Parcelable {

    public static final String JSON_ATTRIBUTE_ITEM_TITLE = "title";
    public static final String JSON_ATTRIBUTE_ITEM_ATTRIBUTES = "attributes";

    @SerializedName(JSON_ATTRIBUTE_ITEM_TITLE)
    private String mTitle;
    @SerializedName(JSON_ATTRIBUTE_ITEM_ATTRIBUTES)
    private List<String> mListAttr;


    /**
     * Leaves both fields null, unlike parseAttrFromJsonObj, which fills in empty defaults.
     */
    public AttributeItem() {
    }

    public AttributeItem(String title, List<String> listAttr) {
        this.mTitle = title;
        this.mListAttr = listAttr;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, title first and then the list.
     * Changing one side without the other would shift every value.
     */
    protected AttributeItem(Parcel in) {
        mTitle = in.readString();
        mListAttr = in.createStringArrayList();
    }

    public static final Creator<AttributeItem> CREATOR = new Creator<AttributeItem>() {
        @Override
        public AttributeItem createFromParcel(Parcel in) {
            return new AttributeItem(in);
        }

        @Override
        public AttributeItem[] newArray(int size) {
            return new AttributeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeStringList(mListAttr);
    }


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public List<String> getListAttr() {
        return mListAttr;
    }

    public void setListAttr(List<String> listAttr) {
        this.mListAttr = listAttr;
    }


    /**
     * Never returns null. Null input, a missing or non-primitive title, and a missing or non-array
     * attributes key give "" and an empty list. Non-primitive entries are skipped and numbers
     * become text, so {"title":"Size","attributes":["S",1,{}]} gives the title "Size" and the list
     * ["S","1"].
     */
    public static AttributeItem parseAttrFromJsonObj(JsonObject attrJson) {

        List<String> listAttribute = new ArrayList<>();
        String att_title = "";
        if (attrJson != null) {
            if (attrJson.has(JSON_ATTRIBUTE_ITEM_TITLE) && attrJson.get(JSON_ATTRIBUTE_ITEM_TITLE).isJsonPrimitive()) {
                 att_title  =  attrJson.get(JSON_ATTRIBUTE_ITEM_TITLE).getAsString();
            }
            if (attrJson.has(JSON_ATTRIBUTE_ITEM_ATTRIBUTES) && attrJson.get(JSON_ATTRIBUTE_ITEM_ATTRIBUTES).isJsonArray()) {
                JsonArray arrayAttrs = attrJson.get(JSON_ATTRIBUTE_ITEM_ATTRIBUTES).getAsJsonArray();
                for(int countJsonArray = 0; countJsonArray < arrayAttrs.size();countJsonArray++){
                        if(arrayAttrs.get(countJsonArray).isJsonPrimitive()){
                            listAttribute.add(arrayAttrs.get(countJsonArray).getAsString());
                        }
                }
            }
            return new AttributeItem(att_title, listAttribute);
        }
        return new AttributeItem(att_title, listAttribute);
    }
}
