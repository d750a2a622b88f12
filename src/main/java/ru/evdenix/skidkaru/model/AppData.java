/*
 * Holds the data parsed from one top-level JSON object: eight lists (categories, countries,
 * currencies, promocodes, programs, support ticket themes, notices, phone codes), an account note
 * and an update stamp. parseAppDataFromJsonOdj checks each key on its own and hands each array to
 * a per-type helper. Each helper keeps only object elements that its item parser accepts, and the
 * results go through the Builder into a new instance. A missing or wrongly typed key leaves that
 * part empty or at its default instead of failing the whole parse. The static lookups and the logo
 * and search methods read the instance returned by App.getInstanceApp().getAppData(), not the
 * object they are called on. The list getters never return null, because they fall back to a new
 * empty list.
 */
package ru.evdenix.skidkaru.model;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.utils.DebugLog;

public class AppData {

    public static final String JSON_APPDATA_CATEGORIES = "categories";
    public static final String JSON_APPDATA_COUNTRIES = "countries";
    public static final String JSON_APPDATA_CURRENCIES = "currencies";
    public static final String JSON_APPDATA_PROMOCODES = "promocodes";
    public static final String JSON_APPDATA_PROGRAMS = "programs";
    public static final String JSON_APPDATA_TICKET_THEMES = "ticket_themes";
    public static final String JSON_APPDATA_NOTICE = "notice";
    public static final String JSON_APPDATA_COUNTRY_PHONE_CODE = "countries_phone";
    public static final String JSON_APPDATA_UPDATE_DATE_TIME = "updateDateTime";
    public static final String JSON_APPDATA_USER_ACCOUNT_NOTE = "user_account_note";
    /**
     * This is the update stamp kept when the key is absent, is not a primitive, or the whole input
     * object is null.
     */
    public static final String DEFAULT_UPDATA_DATE_TIME = "0";
    public static final String DEFAULT_ISEMTY_STRING = "";

    /**
     * Log tag shared by every parse step, so one filter on it shows a parse run from START to
     * FINISH.
     */
    private static final String LOG_PARSE_APPDATA = "parse_app_data_json";


    // LIST<CATEGORY>
    @SerializedName(JSON_APPDATA_CATEGORIES)
    private List<Category> mListCategory = new ArrayList<>();
    // LIST<COUNTRY>
    @SerializedName(JSON_APPDATA_COUNTRIES)
    private List<Country> mListCountry = new ArrayList<>();
    // LIST<CURRENCY>
    @SerializedName(JSON_APPDATA_CURRENCIES)
    private List<Currency> mListCurrency = new ArrayList<>();
    // LIST<PROMOCODE>
    @SerializedName(JSON_APPDATA_PROMOCODES)
    private List<Promocode> mListPromocode = new ArrayList<>();
    // LIST<PROGRAM>
    @SerializedName(JSON_APPDATA_PROGRAMS)
    private List<Program> mListProgram = new ArrayList<>();
    // LIST<SUPPORT_TICKET>
    @SerializedName(JSON_APPDATA_TICKET_THEMES)
    private List<SupportTicket> mListSupportTicket = new ArrayList<>();
    // LIST<NOTIFY>
    @SerializedName(JSON_APPDATA_NOTICE)
    private List<Notify> mListNotify = new ArrayList<>();
    @SerializedName(JSON_APPDATA_COUNTRY_PHONE_CODE)
    private List<CountryPhoneCode> mListCountryPhoneCode = new ArrayList<>();

    /**
     * Holds updateDateTime exactly as the JSON gave it, as text; a numeric value such as 12345 is
     * stored as "12345".
     */
    @SerializedName(JSON_APPDATA_UPDATE_DATE_TIME)
    private String mUpdateDate = DEFAULT_UPDATA_DATE_TIME;

    @SerializedName(JSON_APPDATA_USER_ACCOUNT_NOTE)
    private String mUserAccountNote = "";

    /**
     * Copies the builder's references without copying the lists. Any part the builder never set is
     * null here and overwrites the field initializer above, which is why the list getters fall
     * back to a new empty list.
     */
    public AppData(Builder builder) {
        this.mListCategory = builder.mBListCategory;
        this.mListCountry = builder.mBListCountry;
        this.mListCurrency = builder.mBListCurrency;
        this.mListPromocode = builder.mBListPromocode;
        this.mListProgram = builder.mBListProgram;
        this.mListSupportTicket = builder.mBListSupportTicket;
        this.mListNotify = builder.mBListNotify;
        this.mListCountryPhoneCode = builder.mBListCountryPhoneCode;
        this.mUpdateDate = builder.mBUpdateDate;
        this.mUserAccountNote = builder.mBUserAccountNote;
    }


    /**
     * Collects each part before construction. Every setter stores the reference it is given and
     * returns this for chaining, and any part left unset reaches AppData as null.
     */
    public static class Builder {
        private List<Category> mBListCategory;
        private List<Country> mBListCountry;
        private List<Currency> mBListCurrency;
        private List<Promocode> mBListPromocode;
        private List<Program> mBListProgram;
        private List<SupportTicket> mBListSupportTicket;
        private List<Notify> mBListNotify;
        private List<CountryPhoneCode> mBListCountryPhoneCode;
        private String mBUpdateDate;
        private String mBUserAccountNote;


        public AppData build() {
            return new AppData(this);
        }

        public Builder setListCategory(List<Category> BList) {
            this.mBListCategory = BList;
            return this;
        }

        public Builder setListCountry(List<Country> BList) {
            this.mBListCountry = BList;
            return this;
        }

        public Builder setListCurrency(List<Currency> BList) {
            this.mBListCurrency = BList;
            return this;
        }

        public Builder setListPromocode(List<Promocode> BList) {
            this.mBListPromocode = BList;
            return this;
        }

        public Builder setListProgram(List<Program> BList) {
            this.mBListProgram = BList;
            return this;
        }

        public Builder setBListSupportTicket(List<SupportTicket> BList) {
            this.mBListSupportTicket = BList;
            return this;
        }

        public Builder setListNotify(List<Notify> BList) {
            this.mBListNotify = BList;
            return this;
        }

        public Builder setListCountryPhoneCode(List<CountryPhoneCode> BList) {
            this.mBListCountryPhoneCode = BList;
            return this;
        }

        public Builder setUpdateDate(String updateDate) {
            this.mBUpdateDate = updateDate;
            return this;
        }

        public Builder setUserAccountNote(String mBUserAccountNote) {
            this.mBUserAccountNote = mBUserAccountNote;
            return this;
        }
    }


    /**
     * Builds an AppData from the top-level JSON object, checking one key at a time. For null input
     * it returns an empty instance. If a NullPointerException, JsonSyntaxException or
     * IllegalStateException escapes during parsing, it returns null, so callers must handle both
     * outcomes. Each list key must hold a JSON array and each text key a JSON primitive. Otherwise
     * that part keeps the empty or default value set below, and only an error is logged.
     */
    public static AppData parseAppDataFromJsonOdj(JsonObject dataJsonObj) {
        DebugLog.d(LOG_PARSE_APPDATA, "PARSE_ALL_DATA: Start");
        if (dataJsonObj == null) {
            Log.e(LOG_PARSE_APPDATA, "PARSE_ALL_DATA: dataJsonObj = null !!! Create empty object");
            return createEmptyAppData();
        }
        // These starting values are what the result keeps for any key that fails its check, so one
        // bad section never empties the others.
        try {
            String updateDateTime = DEFAULT_UPDATA_DATE_TIME;
            String userAccountNote = "";
            List<Category> listCategoriesJson = new ArrayList<>();
            List<Country> listCountriesJson = new ArrayList<>();
            List<Currency> listCurrencyJson = new ArrayList<>();
            List<Promocode> listPromocodesJson = new ArrayList<>();
            List<Program> listProgramJson = new ArrayList<>();
            List<SupportTicket> listSupportTicketJson = new ArrayList<>();
            List<Notify> listNotifyJson = new ArrayList<>();
            List<CountryPhoneCode> listPhoneCodesJson = new ArrayList<>();

            // LIST<CATEGORY>

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": START");
            // Checking has() and isJsonArray() before getAsJsonArray() avoids the
            // IllegalStateException Gson throws when the value is a string, number or JSON null
            // rather than an array.
            if (dataJsonObj.has(JSON_APPDATA_CATEGORIES) && dataJsonObj.get(JSON_APPDATA_CATEGORIES).isJsonArray()) {
                listCategoriesJson = parseListCategoryFromJsonArray(dataJsonObj.get(JSON_APPDATA_CATEGORIES).getAsJsonArray());
            }else{
                DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": CHECK JSON FAILED");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": FINISH");

            // LIST<CURRENCY>

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_CURRENCIES + ": START");
            if (dataJsonObj.has(JSON_APPDATA_CURRENCIES) && dataJsonObj.get(JSON_APPDATA_CURRENCIES).isJsonArray()) {
                listCurrencyJson = parseListCurrencyFromJsonArray(dataJsonObj.get(JSON_APPDATA_CURRENCIES).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CURRENCIES + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_CURRENCIES + ": FINISH");
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRIES + ": START");

            // LIST<COUNTRY>

            if (dataJsonObj.has(JSON_APPDATA_COUNTRIES) && dataJsonObj.get(JSON_APPDATA_COUNTRIES).isJsonArray()) {
                listCountriesJson = parseListCountryFromJsonArray(dataJsonObj.get(JSON_APPDATA_COUNTRIES).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRIES + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRIES + ": FINISH");
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRY_PHONE_CODE + ": START");

            // LIST PHONE PREFIX

            if (dataJsonObj.has(JSON_APPDATA_COUNTRY_PHONE_CODE) && dataJsonObj.get(JSON_APPDATA_COUNTRY_PHONE_CODE).isJsonArray()) {
                listPhoneCodesJson = parseListCountryPhoneCodeFromJsonArray(dataJsonObj.get(JSON_APPDATA_COUNTRY_PHONE_CODE).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRY_PHONE_CODE + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRY_PHONE_CODE + ": FINISH");

            // LIST<PROMOCODE>

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_PROMOCODES + ": START");
            if (dataJsonObj.has(JSON_APPDATA_PROMOCODES) && dataJsonObj.get(JSON_APPDATA_PROMOCODES).isJsonArray()) {
                listPromocodesJson = parseListPromocodeFromJsonArray(dataJsonObj.get(JSON_APPDATA_PROMOCODES).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_PROMOCODES + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_PROMOCODES + ": FINISH");

            // LIST<PROGRAM>

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": START");
            if (dataJsonObj.has(JSON_APPDATA_PROGRAMS) && dataJsonObj.get(JSON_APPDATA_PROGRAMS).isJsonArray()) {
                listProgramJson = parseListProgramFromJsonArray(dataJsonObj.get(JSON_APPDATA_PROGRAMS).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": FINISH");

            // LIST<SUPPORT_TICKET>

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_TICKET_THEMES + ": START");
            if (dataJsonObj.has(JSON_APPDATA_TICKET_THEMES) && dataJsonObj.get(JSON_APPDATA_TICKET_THEMES).isJsonArray()) {
                listSupportTicketJson = parseListSupportTicketFromJsonArray(dataJsonObj.get(JSON_APPDATA_TICKET_THEMES).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_TICKET_THEMES + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_TICKET_THEMES + ": FINISH");

            // LIST<NOTIFY>

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_NOTICE + ": START");
            if (dataJsonObj.has(JSON_APPDATA_NOTICE) && dataJsonObj.get(JSON_APPDATA_NOTICE).isJsonArray()) {
                listNotifyJson = parseListNotifyFromJsonArray(dataJsonObj.get(JSON_APPDATA_NOTICE).getAsJsonArray());
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_NOTICE + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_NOTICE + ": FINISH");

            // USER_Account_NOTE

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_USER_ACCOUNT_NOTE + ": START");
            // A JSON null is not a primitive, so "user_account_note": null keeps the empty note. A
            // number or boolean is turned into its text form by getAsString.
            if (dataJsonObj.has(JSON_APPDATA_USER_ACCOUNT_NOTE) && dataJsonObj.get(JSON_APPDATA_USER_ACCOUNT_NOTE).isJsonPrimitive()) {
                userAccountNote = dataJsonObj.get(JSON_APPDATA_USER_ACCOUNT_NOTE).getAsString();
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_USER_ACCOUNT_NOTE + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_USER_ACCOUNT_NOTE + ": FINISH");

            // DATE_TIME

            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_UPDATE_DATE_TIME + ": START");
            // Follows the same rule as the note: {"updateDateTime": 12345} yields "12345", while a
            // missing or null key keeps "0".
            if (dataJsonObj.has(JSON_APPDATA_UPDATE_DATE_TIME) && dataJsonObj.get(JSON_APPDATA_UPDATE_DATE_TIME).isJsonPrimitive()) {
                updateDateTime = dataJsonObj.get(JSON_APPDATA_UPDATE_DATE_TIME).getAsString();
            }else{
                Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_UPDATE_DATE_TIME + ": CHECK JSON FAILED.");
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_UPDATE_DATE_TIME + ": FINISH");

            // BUILDER_NEW_APP_DATA

            AppData appDataNew = new AppData.Builder()
                    .setListCategory(listCategoriesJson)
                    .setListCurrency(listCurrencyJson)
                    .setListCountry(listCountriesJson)
                    .setListCountryPhoneCode(listPhoneCodesJson)
                    .setListPromocode(listPromocodesJson)
                    .setListProgram(listProgramJson)
                    .setBListSupportTicket(listSupportTicketJson)
                    .setListNotify(listNotifyJson)
                    .setUserAccountNote(userAccountNote)
                    .setUpdateDate(updateDateTime)
                    .build();

            // Every helper returns a non-null list, so the instance just built has a list for each
            // of its eight parts and never relies on the getters' empty-list fallback.
            DebugLog.d(LOG_PARSE_APPDATA, "PARSE_ALL_DATA: FINISH");

            return appDataNew;

        } catch (NullPointerException e) {
            // Returning null here, unlike the empty object returned for null input, signals that
            // the parse broke part way. Any other runtime exception is not caught and propagates
            // to the caller.
            DebugLog.d(LOG_PARSE_APPDATA, "PARSE_ALL_DATA: FAILED |Exception (NullPointerException) = " + e.toString());
            return null;
        } catch (JsonSyntaxException e) {
            DebugLog.d(LOG_PARSE_APPDATA, "PARSE_ALL_DATA: FAILED |Exception (JsonSyntaxException) = " + e.toString());
            return null;
        } catch (IllegalStateException e) {
            DebugLog.d(LOG_PARSE_APPDATA, "PARSE_ALL_DATA: FAILED |Exception (IllegalStateException) = " + e.toString());
            return null;
        }
    }

    /**
     * Produces the instance used for null input: all eight lists empty, an empty note and the "0"
     * update stamp, so later getters and lookups find nothing instead of throwing.
     */
    private static AppData createEmptyAppData() {
        return new AppData.Builder()
                .setListCategory(new ArrayList<Category>())
                .setListCurrency(new ArrayList<Currency>())
                .setListCountry(new ArrayList<Country>())
                .setListCountryPhoneCode(new ArrayList<CountryPhoneCode>())
                .setListPromocode(new ArrayList<Promocode>())
                .setListProgram(new ArrayList<Program>())
                .setBListSupportTicket(new ArrayList<SupportTicket>())
                .setListNotify(new ArrayList<Notify>())
                .setUserAccountNote(DEFAULT_ISEMTY_STRING)
                .setUpdateDate(DEFAULT_UPDATA_DATE_TIME)
                .build();
    }


    /**
     * Each per-type helper follows the same pattern. It walks the array by index, logs and skips
     * any element that is not a JSON object, and drops items that the type's parser returns as
     * null. For a null array it returns an empty list rather than null. For example, [{...}, 7,
     * {...}] gives at most two promocodes.
     */
    private static List<Promocode> parseListPromocodeFromJsonArray(JsonArray arrayJson) {
        List<Promocode> listPromocodesJson = new ArrayList<>();
        // The caller only passes arrays it has already checked, so this null branch guards direct
        // calls.
        if (arrayJson != null) {
            for (int promocodeJsonCounter = 0; promocodeJsonCounter < arrayJson.size(); promocodeJsonCounter++) {
                if (arrayJson.get(promocodeJsonCounter).isJsonObject()) {
                    Promocode promocodeItem = Promocode.parsePromocodeFromJsonObj(arrayJson.get(promocodeJsonCounter).getAsJsonObject());
                    if (promocodeItem != null) {
                        listPromocodesJson.add(promocodeItem);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": CHECK JSON FAILED.");
                }
            }
            return listPromocodesJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": FAILED. ARRAY NULL");
            return listPromocodesJson;
        }
    }

    /**
     * Works like the other helpers, but it also drops two programs by exact display name and
     * rewrites some fixed commissions before adding each program. countAddedProgram counts only
     * programs that reach the list, so skipped entries are left out of the logged total.
     */
    private static List<Program> parseListProgramFromJsonArray(JsonArray arrayJson) {
        List<Program> listProgramJson = new ArrayList<>();
        int countAddedProgram = 0;
        if (arrayJson != null) {
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": START. |arrayJsonSize = " + arrayJson.size());
            for (int programJsonCounter = 0; programJsonCounter < arrayJson.size(); programJsonCounter++) {

                if (arrayJson.get(programJsonCounter).isJsonObject()) {
                    Program programItem = Program.parseProgramFromJsonObj(arrayJson.get(programJsonCounter).getAsJsonObject());
                    if (programItem != null) {
                        // equals is exact and case-sensitive, so a name that differs only in case
                        // or spacing is kept. A NullPointerException from getDisplayName() here
                        // would reach the outer catch, and the whole parse would then return null.
                        if ((programItem.getDisplayName().equals("Apple App iPhone")) || (programItem.getDisplayName().equals("Apple iTunes"))) {
                            continue;
                        }

                        // Fixed commissions in currencies above id 3 are switched to the rouble rate
                        if ((programItem.getCurrencyId() > 3) && (!programItem.isCommissionRate()) && (!programItem.isCommissionPercent())) {
                            // Example: a program with currency id 5 whose commission is neither a
                            // rate nor a percent gets id 3, and each Commission's fixed rate is
                            // replaced by its getRateFixRub() value. A program with id 2, or one
                            // with a rate or percent commission, is left as parsed.
                            programItem.setCurrencyId(3);
                            List<Commission> listCommissionUpdateRate = programItem.getListCommission();
                            for (Commission commissionUpdateRate : listCommissionUpdateRate) {
                                commissionUpdateRate.setRateFix(commissionUpdateRate.getRateFixRub());
                            }
                        }

                        // Programs are added in array order, and later lookups that return the
                        // first match rely on this order.
                        listProgramJson.add(programItem);
                        countAddedProgram++;
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": CHECK JSON FAILED.");
                }
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": countAddedProgram = " + countAddedProgram);
            return listProgramJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_PROGRAMS + ": FAILED. ARRAY NULL");
            return listProgramJson;
        }
    }

    /**
     * Uses the same skip rules as the promocode helper, applied to categories.
     */
    private static List<Category> parseListCategoryFromJsonArray(JsonArray arrayJson) {
        List<Category> listCategoriesJson = new ArrayList<>();
        if (arrayJson != null) {
            for (int countCat = 0; countCat < arrayJson.size(); countCat++) {
                if (arrayJson.get(countCat).isJsonObject()) {
                    Category categoryItem = Category.parseCategoryFromJsonObj(arrayJson.get(countCat).getAsJsonObject());
                    if (categoryItem != null) {
                        listCategoriesJson.add(categoryItem);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": CHECK JSON FAILED.");
                }
            }
            return listCategoriesJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CATEGORIES + ": FAILED. ARRAY NULL");
            return listCategoriesJson;
        }
    }


    private static List<Country> parseListCountryFromJsonArray(JsonArray arrayJson) {
        List<Country> listCountriesJson = new ArrayList<>();

        if (arrayJson != null) {
            for (int countCountry = 0; countCountry < arrayJson.size(); countCountry++) {
                if (arrayJson.get(countCountry).isJsonObject()) {
                    Country countryItem = Country.parseCountryFromJsonObj(arrayJson.get(countCountry).getAsJsonObject());
                    if (countryItem != null) {
                        listCountriesJson.add(countryItem);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRIES + ": CHECK JSON FAILED.");
                }
            }
            return listCountriesJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRIES + ": FAILED. ARRAY NULL");
            return listCountriesJson;
        }
    }

    private static List<CountryPhoneCode> parseListCountryPhoneCodeFromJsonArray(JsonArray arrayJson) {
        List<CountryPhoneCode> listCountriesJson = new ArrayList<>();
        if (arrayJson != null) {
            for (int countCountry = 0; countCountry < arrayJson.size(); countCountry++) {
                if (arrayJson.get(countCountry).isJsonObject()) {
                    CountryPhoneCode countryItem = CountryPhoneCode.parseCountryPhoneCodeFromJsonObj(arrayJson.get(countCountry).getAsJsonObject());
                    if (countryItem != null) {
                        listCountriesJson.add(countryItem);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRY_PHONE_CODE + ": CHECK JSON FAILED.");
                }
            }
            return listCountriesJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_COUNTRY_PHONE_CODE + ": FAILED. ARRAY NULL");
            return listCountriesJson;
        }
    }

    private static List<Currency> parseListCurrencyFromJsonArray(JsonArray arrayJson) {
        List<Currency> listCurrencyJson = new ArrayList<>();
        if (arrayJson != null) {
            for (int currencyJsonCounter = 0; currencyJsonCounter < arrayJson.size(); currencyJsonCounter++) {
                if (arrayJson.get(currencyJsonCounter).isJsonObject()) {
                    Currency currencyItem = Currency.parseCurrencyFromJsonObj(arrayJson.get(currencyJsonCounter).getAsJsonObject());
                    if (currencyItem != null) {
                        listCurrencyJson.add(currencyItem);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CURRENCIES + ": CHECK JSON FAILED.");
                }
            }
            return listCurrencyJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_CURRENCIES + ": FAILED. ARRAY NULL");
            return listCurrencyJson;
        }
    }

    /**
     * Apart from its extra FINISH log line, this behaves like the other helpers for ticket themes.
     */
    private static List<SupportTicket> parseListSupportTicketFromJsonArray(JsonArray arrayJson) {
        List<SupportTicket> listSupportTicketJson = new ArrayList<>();
        if (arrayJson != null) {
            for (int supportJsonCounter = 0; supportJsonCounter < arrayJson.size(); supportJsonCounter++) {
                if (arrayJson.get(supportJsonCounter).isJsonObject()) {
                    SupportTicket supportTicket = SupportTicket.parseSupportTicketFromJsonObj(arrayJson.get(supportJsonCounter).getAsJsonObject());
                    if (supportTicket != null) {
                        listSupportTicketJson.add(supportTicket);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_TICKET_THEMES + ": CHECK JSON FAILED.");
                }
            }
            DebugLog.d(LOG_PARSE_APPDATA, JSON_APPDATA_TICKET_THEMES + ": FINISH");
            return listSupportTicketJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_TICKET_THEMES + ": FAILED. ARRAY NULL");
            return listSupportTicketJson;
        }
    }

    private static List<Notify> parseListNotifyFromJsonArray(JsonArray arrayJson) {
        List<Notify> listNotifyJson = new ArrayList<>();
        if (arrayJson != null) {

            for (int countNotify = 0; countNotify < arrayJson.size(); countNotify++) {
                if (arrayJson.get(countNotify).isJsonObject()) {
                    Notify notify = Notify.parseNotifyFromJsonObj(arrayJson.get(countNotify).getAsJsonObject());
                    if (notify != null) {
                        listNotifyJson.add(notify);
                    }
                } else {
                    Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_NOTICE + ": CHECK JSON FAILED.");
                }
            }
            return listNotifyJson;
        } else {
            Log.e(LOG_PARSE_APPDATA, JSON_APPDATA_NOTICE + ": FAILED. ARRAY NULL");
            return listNotifyJson;
        }
    }



    /**
     * Scans the app-wide program list in order and returns the first program with this id. When no
     * program matches it returns null, so callers must check for null.
     */
    public static Program getProgramById(int program_id) {
        List<Program> appDataListProgram = App.getInstanceApp().getAppData().getListProgram();
        for (Program programRes : appDataListProgram) {
            if (programRes.getProgramId() == program_id) {
                return programRes;
            }
        }
        return null;
    }

    /**
     * Returns the first program whose promocode id list contains promocode_id. contains compares
     * boxed Integers by value, so the int argument matches equal ids. It returns null when no
     * program lists the id.
     */
    public static Program getProgramByPromocodeId(int promocode_id) {
        List<Program> appDataListProgram = App.getInstanceApp().getAppData().getListProgram();
        for (Program programRes : appDataListProgram) {
            List<Integer> listPromocodeId = programRes.getListPromocode();
            if (listPromocodeId.contains(promocode_id)) {
                return programRes;
            }
        }
        return null;
    }

    /**
     * Returns the symbol of the first currency whose id matches. It returns an empty string when
     * the list is empty or no id matches, so callers get text rather than null in those cases.
     */
    public static String getCurrencySymbolById(int currency_id) {
        List<Currency> appDataListCurrency = App.getInstanceApp().getAppData().getListCurrency();
        if (appDataListCurrency == null || appDataListCurrency.size() <= 0) {
            return "";
        } else {
            for (Currency currency : appDataListCurrency) {
                if (currency.getCurrencyId() == currency_id) {
                    return currency.getSymbolCurrency();
                }
            }
        }
        return "";
    }


    /**
     * Reads the app-wide instance's programs, not this object's own list, and returns the first
     * program whose logo path contains logo as a substring. An empty logo therefore matches the
     * first program, and no match gives null.
     */
    public Program getProgramByLogo(String logo) {
        List<Program> listProgramsMap = App.getInstanceApp().getAppData().mListProgram;
        for (Program program : listProgramsMap) {
            if (program.getLogoPath().contains(logo)) {
                return program;
            }
        }
        return null;
    }


    /**
     * Runs a case-insensitive substring search over each program's search words in the app-wide
     * list, keeping list order. An empty search string matches every program, while "sho" would
     * match both "Shop" and "Bookshop".
     */
    public List<Program> getProgramBySearch(String search) {
        List<Program> listProgramsMap = App.getInstanceApp().getAppData().mListProgram;
        List<Program> listProgramSearch = new ArrayList<>();
        for (Program program : listProgramsMap) {
            String searchWord = program.getSearchWord();
            if (searchWord.toLowerCase().contains(search.toLowerCase())) {
                listProgramSearch.add(program);
            }
        }
        return listProgramSearch;
    }

    /**
     * Scans this object's own categories for the id. Going through getListCategory() keeps a null
     * list from throwing.
     */
    public Boolean isCategoryById(int categoryId) {
        List<Category> listCategoryMap = getListCategory();
        for (Category category : listCategoryMap) {
            if (category.getCategoryId() == categoryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * These list getters substitute a new empty list for null. That list is not stored, so items
     * added to it are lost and the field stays null.
     */
    public List<Category> getListCategory() {
        return mListCategory == null ? new ArrayList<Category>() : mListCategory;
    }

    public List<Program> getListProgram() {
        return mListProgram == null ? new ArrayList<Program>() : mListProgram;
    }

    public List<Currency> getListCurrency() {
        return mListCurrency == null ? new ArrayList<Currency>() : mListCurrency;
    }

    public List<Country> getListCountry() {
        return mListCountry == null ? new ArrayList<Country>() : mListCountry;
    }

    public List<Notify> getListNotify() {
        return mListNotify == null ? new ArrayList<Notify>() : mListNotify;
    }

    public List<Promocode> getListPromocode() {
        return mListPromocode == null ? new ArrayList<Promocode>() : mListPromocode;
    }

    /**
     * Unlike the list getters, the two String getters return null when the builder never set their
     * values.
     */
    public String getUserAccountNote() {
        return mUserAccountNote;
    }

    public List<CountryPhoneCode> getListCountryPhoneCode() {
        return mListCountryPhoneCode == null ? new ArrayList<CountryPhoneCode>() : mListCountryPhoneCode;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public List<SupportTicket> getListSupportTicket() {
        return mListSupportTicket == null ? new ArrayList<SupportTicket>() : mListSupportTicket;
    }


    /**
     * Replaces the reference outright, with no copy. getProgramByUriCode and the getters then see
     * the new list, while the static lookups read whichever instance App returns.
     */
    public void setListProgram(List<Program> listProgram) {
        this.mListProgram = listProgram;
    }

    /**
     * Finds the program whose stored URI code equals the path of uriCode exactly. A null Uri, a
     * null or empty path, or an empty program list each give null.
     */
    public Program getProgramByUriCode(Uri uriCode) {

        if (uriCode == null) {
            return null;
        }

        String pathCode = uriCode.getPath();
        if (pathCode == null || pathCode.isEmpty()) {
            return null;
        }

        if ((mListProgram == null) || mListProgram.size() == 0) {
            return null;
        }

        // Scans a copy, so changes made to mListProgram after this point do not affect the index
        // loop below.
        List<Program> tempList = new ArrayList<>();

        for (Program program : mListProgram) {
            tempList.add(program);
        }

        // Programs with no URI code are skipped, and the first program whose code is equal wins.
        for (int count = 0, size = tempList.size(); count < size; count++) {
            Program program = tempList.get(count);
            String uri = program.getUriCode();
            if (uri == null || uri.isEmpty()) {
                continue;
            }
            if (uri.equals(pathCode)) {
                return tempList.get(count);
            }
        }
        return null;
    }
}
