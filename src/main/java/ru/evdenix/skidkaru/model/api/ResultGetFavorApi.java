/*
 * Gson result of reading favourites, mapping "favorites" to a list of integer program ids. Here
 * the result is a String rather than an int. Gson uses the no-argument constructor, and the
 * two-argument one fills both fields in code. Missing keys stay null.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultGetFavorApi {
    @SerializedName("result")
    private String mResult;
    @SerializedName("favorites")
    private List<Integer> mListFavorProgramId;

    public ResultGetFavorApi(String result, List<Integer> listFavorProgramId) {
        mResult = result;
        mListFavorProgramId = listFavorProgramId;
    }

    public ResultGetFavorApi() {
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public List<Integer> getListFavorProgramId() {
        return mListFavorProgramId;
    }

    public void setListFavorProgramId(List<Integer> listFavorProgramId) {
        mListFavorProgramId = listFavorProgramId;
    }
}
