/*
 * Holds three AccountFields entries keyed "RUB", "USD" and "EUR", each a pair of balance and
 * waiting strings, and moves them between components through Parcelable. parseAccountFromJsonObj
 * builds an Account from a Gson JsonObject, never returns null, and fills absent values with
 * defaults. Only the RUB entry gets a parsed balance; USD and EUR get an empty balance and a
 * waiting value that falls back from RUB to USD to EUR.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Account implements Parcelable {

    // GSON JSON RUB, USD, EUR
    public static final String JSON_ACCOUNT_RUB = "RUB";
    public static final String JSON_ACCOUNT_USD = "USD";
    public static final String JSON_ACCOUNT_EUR = "EUR";
    public static final String JSON_ACCOUT_BALANCE = "balance";
    public static final String JSON_ACCOUNT_WAITING = "waiting";

    public static final String DEFAULT_BALANCE = "0.00";
    public static final String DEFAULT_BALANCE_WAITING = "0.00";
    /**
     * Empty balance given to USD and EUR, because the parser never reads a balance for those
     * entries.
     */
    public static final String DEFAULT_BALANCE_ISEMPTY = "";

    @SerializedName(JSON_ACCOUNT_RUB)
    private AccountFields mRub;

    @SerializedName(JSON_ACCOUNT_USD)
    private AccountFields mUsd;

    @SerializedName(JSON_ACCOUNT_EUR)
    private AccountFields mEur;

    public Account(AccountFields rub, AccountFields usd, AccountFields eur) {
        mRub = rub;
        mUsd = usd;
        mEur = eur;
    }

    /**
     * Reads the three fields in the same order that writeToParcel writes them; changing one order
     * without the other would swap the entries.
     */
    protected Account(Parcel in) {
        mRub = in.readParcelable(AccountFields.class.getClassLoader());
        mUsd = in.readParcelable(AccountFields.class.getClassLoader());
        mEur = in.readParcelable(AccountFields.class.getClassLoader());
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null marker and comes back as null through the Parcel
        // constructor.
        dest.writeParcelable(mRub, flags);
        dest.writeParcelable(mUsd, flags);
        dest.writeParcelable(mEur, flags);
    }

    public static Account parseAccountFromJsonObj(JsonObject myaccount) {
        Account account = null;

        if (myaccount != null) {
            JsonObject accountRub = null;
            JsonObject accountUsd = null;
            JsonObject accountEur = null;

            String balanceRub, waitingRub, waitingUsd, waitingEur;

            // An entry that is missing or is not a JSON object, e.g. "RUB": null or "RUB": 5,
            // leaves its local null and is then treated as absent.
            if (myaccount.has(JSON_ACCOUNT_RUB) &&
                    myaccount.get(JSON_ACCOUNT_RUB).isJsonObject())
                accountRub = myaccount.get(JSON_ACCOUNT_RUB).getAsJsonObject();

            if (myaccount.has(JSON_ACCOUNT_USD) &&
                    myaccount.get(JSON_ACCOUNT_USD).isJsonObject())
                accountUsd = myaccount.get(JSON_ACCOUNT_USD).getAsJsonObject();

            if (myaccount.has(JSON_ACCOUNT_EUR) &&
                    myaccount.get(JSON_ACCOUNT_EUR).isJsonObject())
                accountEur = myaccount.get(JSON_ACCOUNT_EUR).getAsJsonObject();

            if (accountRub != null) {
                // Any primitive (string, number or boolean) is read as its text; a JSON null or a
                // nested object falls back to DEFAULT_BALANCE.
                balanceRub = (accountRub.has(JSON_ACCOUT_BALANCE) &&
                        accountRub.get(JSON_ACCOUT_BALANCE).isJsonPrimitive())
                        ? accountRub.get(JSON_ACCOUT_BALANCE).getAsString()
                        : DEFAULT_BALANCE;

                waitingRub = (accountRub.has(JSON_ACCOUNT_WAITING) &&
                        accountRub.get(JSON_ACCOUNT_WAITING).isJsonPrimitive())
                        ? accountRub.get(JSON_ACCOUNT_WAITING).getAsString()
                        : DEFAULT_BALANCE_WAITING;

            } else {
                // обнуляем поля, если нет данных о позиции accountRub
                balanceRub = DEFAULT_BALANCE;
                waitingRub = DEFAULT_BALANCE_WAITING;
            }

            AccountFields accountFieldsRub = new AccountFields(balanceRub, waitingRub);


            // Missing USD waiting falls back to the RUB waiting value rather than the default:
            // with RUB waiting "5.00" and no USD entry, USD waiting is "5.00".
            waitingUsd = (accountUsd != null &&
                    accountUsd.has(JSON_ACCOUNT_WAITING) &&
                    accountUsd.get(JSON_ACCOUNT_WAITING).isJsonPrimitive())
                    ? accountUsd.get(JSON_ACCOUNT_WAITING).getAsString() : waitingRub;

            AccountFields accountFieldsUsd = new AccountFields(DEFAULT_BALANCE_ISEMPTY, waitingUsd);


            // EUR falls back to the USD result, so one RUB value can reach all three: RUB waiting
            // "5.00" with no USD or EUR entries gives "5.00" everywhere.
            waitingEur = (accountEur != null &&
                    accountEur.has(JSON_ACCOUNT_WAITING) &&
                    accountEur.get(JSON_ACCOUNT_WAITING).isJsonPrimitive())
                    ? accountEur.get(JSON_ACCOUNT_WAITING).getAsString() : waitingUsd;

            AccountFields accountFieldsEur = new AccountFields(DEFAULT_BALANCE_ISEMPTY, waitingEur);


            account = new Account(accountFieldsRub, accountFieldsUsd, accountFieldsEur);
        }

        // Account is null here only when the input was null; the caller then gets a zeroed RUB
        // entry and empty-balance USD and EUR entries instead of null.
        if (account == null) {
            account = new Account(
                    new AccountFields(DEFAULT_BALANCE, DEFAULT_BALANCE_WAITING),
                    new AccountFields(DEFAULT_BALANCE_ISEMPTY, DEFAULT_BALANCE_WAITING),
                    new AccountFields(DEFAULT_BALANCE_ISEMPTY, DEFAULT_BALANCE_WAITING)
            );
        }

        return account;
    }

    public AccountFields getRub() {
        return mRub;
    }

    public void setRub(AccountFields rub) {
        mRub = rub;
    }

    public AccountFields getUsd() {
        return mUsd;
    }

    public void setUsd(AccountFields usd) {
        mUsd = usd;
    }

    public AccountFields getEur() {
        return mEur;
    }

    public void setEur(AccountFields eur) {
        mEur = eur;
    }
}
