/*
 * Gson result of a basket request, holding an integer result code, a message and the Basket items
 * under the JSON key "basket". With only the implicit constructor, Gson creates the object and
 * sets its fields directly, and a missing "basket" key leaves the list null rather than empty.
 */
package ru.evdenix.skidkaru.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.evdenix.skidkaru.model.Basket;

public class ResultGetBasket {
    @SerializedName("result")
    private int mResult;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("basket")
    private List<Basket> mListBasket;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public List<Basket> getListBasket() {
        return mListBasket;
    }

    public void setListBasket(List<Basket> listBasket) {
        mListBasket = listBasket;
    }
}
