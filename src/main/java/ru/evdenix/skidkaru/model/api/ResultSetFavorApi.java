/*
 * Gson result of changing a favourite, holding only the string under "result". Gson uses the
 * no-argument constructor, and the setter overwrites the value.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

public class ResultSetFavorApi {
    @SerializedName("result")
    private String mResultRequestApi;

    public ResultSetFavorApi() {
    }

    public ResultSetFavorApi(String resultRequestApi, String cashBack) {
        mResultRequestApi = resultRequestApi;
    }

    public String getResultRequestApi() {
        return mResultRequestApi;
    }

    public void setResultRequestApi(String resultRequestApi) {
        mResultRequestApi = resultRequestApi;
    }
}
