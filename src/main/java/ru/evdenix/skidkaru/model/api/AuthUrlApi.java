/*
 * Gson fills this holder with the sign-in and registration addresses returned by the server. It
 * sets the five private fields by their JSON keys, and the getters and setters then read or
 * overwrite them. A key missing from the JSON leaves its field null.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

public class AuthUrlApi {
    @SerializedName("authURL")
    private String mAuthUrl;
    @SerializedName("authSuccessUrl")
    private String mAuthSuccessUrl;
    /**
     * The Java name is shorter than the JSON key "authSuccessUserAuthFieldName". The Java field
     * can be renamed freely, but changing the annotation string breaks the mapping.
     */
    @SerializedName("authSuccessUserAuthFieldName")
    private String mAuthSuccessFieldName;

    @SerializedName("regURL")
    private String mRegURL;
    @SerializedName("regSuccessUrl")
    private String mRegSuccessUrl;

    public String getAuthUrl() {
        return mAuthUrl;
    }

    public void setAuthUrl(String authUrl) {
        mAuthUrl = authUrl;
    }

    public String getAuthSuccessUrl() {
        return mAuthSuccessUrl;
    }
    public void setAuthSuccessUrl(String authSuccessUrl) {
        mAuthSuccessUrl = authSuccessUrl;
    }
    public String getAuthSuccessFieldName() {
        return mAuthSuccessFieldName;
    }
    public void setAuthSuccessFieldName(String authSuccessFieldName) {
        mAuthSuccessFieldName = authSuccessFieldName;
    }
    public String getRegURL() {
        return mRegURL;
    }
    public void setRegURL(String regURL) {
        mRegURL = regURL;
    }
    public String getRegSuccessUrl() {
        return mRegSuccessUrl;
    }
    public void setRegSuccessUrl(String regSuccessUrl) {
        mRegSuccessUrl = regSuccessUrl;
    }
}
