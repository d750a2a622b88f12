/*
 * Holds one currency entry (a numeric id, an alias and a display symbol). It is read from a JSON
 * object through Gson using the key constants below, and passed between Android components as a
 * Parcelable. The parcel path writes and reads the three fields in one fixed order, id first.
 * getSymbolCurrency is the only accessor with logic: it never returns null, and on older Android
 * it swaps a stored ruble sign for a locale-derived symbol.
 */
package ru.evdenix.skidkaru.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Объект для представления даннх валют
 *
 * @see Parcelable
 *
 * */
public class Currency implements Parcelable {
    public static final String JSON_CURRENCY_ID = "currency_id";
    public static final String JSON_CURRENCY_ALIAS = "alias";
    public static final String JSON_CURRENCY_UTF_CODE = "utf_code";

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel p) {
            return new Currency(p);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
    @SerializedName(JSON_CURRENCY_ID)
    public int mCurrencyId;
    @SerializedName(JSON_CURRENCY_ALIAS)
    public String mCurrencyAlias;
    @SerializedName(JSON_CURRENCY_UTF_CODE)
    public String mSymbolCurrency;

    public Currency(int currencyId, String currencyAlias, String symbolCurrency) {
        mCurrencyId = currencyId;
        mCurrencyAlias = currencyAlias;
        mSymbolCurrency = symbolCurrency;
    }

    /**
     * Reads in the order writeToParcel writes: the int, then the alias, then the symbol. Changing
     * one side without the other shifts every later field.
     */
    public Currency(Parcel p) {
        mCurrencyId = p.readInt();
        mCurrencyAlias = p.readString();
        mSymbolCurrency = p.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCurrencyId);
        dest.writeString(mCurrencyAlias);
        dest.writeString(mSymbolCurrency);
    }

    /**
     * A null object gives null rather than an exception. Gson leaves any field whose key is
     * missing at 0 or null.
     */
    public static Currency parseCurrencyFromJsonObj(JsonObject jsonCurrencyObject) {
        if (jsonCurrencyObject != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonCurrencyObject, Currency.class);
        }
        return null;
    }

    public int getCurrencyId() {
        return mCurrencyId;
    }

    public void setCurrencyId(int currencyId) {
        mCurrencyId = currencyId;
    }

    public String getCurrencyAlias() {
        return mCurrencyAlias;
    }

    public void setCurrencyAlias(String currencyAlias) {
        mCurrencyAlias = currencyAlias;
    }

    public String getSymbolCurrency() {
        // A null symbol comes back as an empty string, so the result is never null.
        if (mSymbolCurrency == null) {
            return "";
        }else{
            // Если версия андроида ниже 5 то возвращаем стандартный знак валют рубля
            if ((Build.VERSION.SDK_INT < 21) && (mSymbolCurrency.equals("₽"))) {
                // Only the exact stored ruble character on API levels below 21 takes this path.
                // Any other symbol, or any symbol on 21 and above, is returned unchanged.
                return java.util.Currency.getInstance(new Locale("ru", "RU")).getSymbol();
            }else{
                return mSymbolCurrency;
            }
        }
    }

    public void setSymbolCurrency(String symbolCurrency) {
        mSymbolCurrency = symbolCurrency;
    }
}
