package ru.evdenix.skidkaru.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Shop category: the "category_id" key feeds mCategoryId and "name" feeds mCategoryName.
 */
public class Category {

    public static final String JSON_CATEGORY_ID = "category_id";
    public static final String JSON_CATEGORY_NAME = "name";

    @SerializedName(JSON_CATEGORY_ID)
    private int mCategoryId;
    @SerializedName(JSON_CATEGORY_NAME)
    private String mCategoryName;

    /**
     * Null input gives null. Gson maps keys by SerializedName, so absent keys leave the id 0 and
     * the name null.
     */
    public static Category parseCategoryFromJsonObj(JsonObject categoryJson) {
        if (categoryJson != null) {
            return new Gson().fromJson(categoryJson, Category.class);
        } else {
            return null;
        }
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }
}
