/*
 * Holds a user's profile snapshot (pay, money and click histories, tickets, subscriptions,
 * favorite ids, accounts, info, phone, avatar path and a social-network flag) and builds it from
 * JSON text. parseUserDataFromJsonFile parses the text once into a JsonObject, then reads each key
 * in turn. It hands arrays to the parseList…FromJsonArr helpers, which call each element type's
 * own parser and drop entries that parser rejects. The parse…FromJsonFile methods repeat the same
 * lookup for a single key when only one section is needed. List getters never return null and list
 * setters ignore null, so callers can iterate without checks.
 */
package ru.evdenix.skidkaru.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.utils.DebugLog;

public class UserData {

    // FOR PARSE JSON
    public static final String JSON_USERDATA_PAY_HISTORY = "pay_history";
    public static final String JSON_USERDATA_MONEY_HISTORY = "money_history";
    public static final String JSON_USERDATA_CLICK_HISTORY = "click_history";
    public static final String JSON_USERDATA_TICKETS = "tickets";
    public static final String JSON_USERDATA_SUBSCRIBES = "subscribes";
    public static final String JSON_USERDATA_FAVORITES = "favorites";
    public static final String JSON_USERDATA_ACCOUNTS = "accounts";
    public static final String JSON_USERDATA_INFO = "info";
    public static final String JSON_USERDATA_IS_FROM_SOC_NET = "isFromSocNet";
    public static final String JSON_USERDATA_PHONE = "phone";
    public static final String JSON_USERDATA_AVATAR_PATH = "avatar_path";
    public static final String JSON_USERDATA_RESULT_PARSE = "result";

    @SerializedName(JSON_USERDATA_PAY_HISTORY) private List<PayHistory> mListPayHistory;
    @SerializedName(JSON_USERDATA_MONEY_HISTORY) private List<MoneyHistory> mListMoneyHistory;
    @SerializedName(JSON_USERDATA_CLICK_HISTORY) private List<ClickHistory> mListClickHistory;
    @SerializedName(JSON_USERDATA_TICKETS) private List<Ticket> mListTickets;
    @SerializedName(JSON_USERDATA_SUBSCRIBES) private List<Subscribe> mListSubscribe;
    @SerializedName(JSON_USERDATA_FAVORITES) private List<Integer> mListFavorite;
    @SerializedName(JSON_USERDATA_ACCOUNTS) private Account mAccounts;
    @SerializedName(JSON_USERDATA_INFO) private UserInfo mUserInfo;
    /**
     * Kept as an int rather than a boolean; parsing accepts any JSON primitive here, so both 1 and
     * "1" give 1.
     */
    @SerializedName(JSON_USERDATA_IS_FROM_SOC_NET) private int mIsFromSocNet;
    @SerializedName(JSON_USERDATA_PHONE) private String mPhone;
    /**
     * Public, so it can be read or written directly as well as through getAvatarPath and
     * setAvatarPath.
     */
    @SerializedName(JSON_USERDATA_AVATAR_PATH) public String mAvatarPath;
    /**
     * Only Gson reflection can fill this; both constructors leave it 0, so getResultParse returns
     * 0 for every object built by parseUserDataFromJsonFile.
     */
    @SerializedName(JSON_USERDATA_RESULT_PARSE) private int mResultParse;

    // END


    public UserData(){
        // Starts every list and string empty so a blank object can be shown or serialized without
        // null checks; only mUserInfo stays null, and mIsFromSocNet stays 0.
        mListPayHistory = new ArrayList<>();
        mListMoneyHistory = new ArrayList<>();
        mListClickHistory = new ArrayList<>();
        mListTickets = new ArrayList<>();
        mListSubscribe = new ArrayList<>();
        mListFavorite = new ArrayList<>();
        // Account's constructor takes three AccountFields, and here each one is built from two
        // empty strings.
        mAccounts =  new Account(
                new AccountFields("",""),
                new AccountFields("",""),
                new AccountFields("",""));
        mPhone = "";
        mAvatarPath = "";
    }

    /**
     * Stores the given references as they are, with no null checks or copies, so the caller and
     * this object share the same lists; mResultParse is not a parameter and stays 0.
     */
    public UserData(List<PayHistory> mListPayHistory,
                    List<MoneyHistory> mListMoneyHistory,
                    List<ClickHistory> mListClickHistory,
                    List<Ticket> mListTickets,
                    List<Subscribe> mListSubscribe,
                    List<Integer> mListFavorite,
                    Account mAccounts,
                    UserInfo mUserInfo,
                    String mPhone,
                    String mAvatarPath,
                    int mIsFromSocNet) {
        this.mListPayHistory = mListPayHistory;
        this.mListMoneyHistory = mListMoneyHistory;
        this.mListClickHistory = mListClickHistory;
        this.mListTickets = mListTickets;
        this.mListSubscribe = mListSubscribe;
        this.mListFavorite = mListFavorite;
        this.mAccounts = mAccounts;
        this.mUserInfo = mUserInfo;
        this.mPhone = mPhone;
        this.mAvatarPath = mAvatarPath;
        this.mIsFromSocNet = mIsFromSocNet;
    }

    /**
     * Returns null when parsing fails with a NullPointerException or a JsonSyntaxException, for
     * example on malformed text, or when Gson yields null so that has() is called on null. A
     * missing or wrongly typed key is logged and keeps its default: an empty list or string, 0, or
     * null for info and accounts. Example: {"pay_history":[{...},5],"phone":123} gives at most one
     * PayHistory (the 5 is skipped), phone "123", and empty lists elsewhere.
     */
    public static UserData parseUserDataFromJsonFile(String data) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);


            List<PayHistory> listPayHistory = new ArrayList<>();
            List<MoneyHistory> listMoneyHistory = new ArrayList<>();
            List<ClickHistory> listClickHistory = new ArrayList<>();
            List<Ticket> listTickets = new ArrayList<>();
            List<Subscribe> listSubscribe = new ArrayList<>();
            List<Integer> listFavorite = new ArrayList<>();
            UserInfo userInfo = null;
            Account accounts = null;
            int isFromSocNet = 0;
            String phone = "";
            String avatarPath = "";

            DebugLog.d("parse_user_data_json", "pay_history: START");
            if(jsonObject.has(JSON_USERDATA_PAY_HISTORY)
                    && jsonObject.get(JSON_USERDATA_PAY_HISTORY).isJsonArray()) {
                listPayHistory = parseListPayHistoryFromJsonArr(jsonObject
                        .get(JSON_USERDATA_PAY_HISTORY)
                        .getAsJsonArray());
            }else{
                // A missing key is not fatal: the section keeps its empty default and parsing
                // moves on to the next key.
                Log.e("parse_user_data_json", "pay_history.: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "pay_history: FINISH");

            DebugLog.d("parse_user_data_json", "money_history: START");
            if(jsonObject.has(JSON_USERDATA_MONEY_HISTORY)
                    && jsonObject.get(JSON_USERDATA_MONEY_HISTORY).isJsonArray()) {
                listMoneyHistory = parseListMoneyHistoryFromJsonArr(jsonObject
                        .get(JSON_USERDATA_MONEY_HISTORY)
                        .getAsJsonArray());
            }else{
                Log.e("parse_user_data_json", "money_history: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "money_history: FINISH");

            DebugLog.d("parse_user_data_json", "click_history: START");
            if(jsonObject.has(JSON_USERDATA_CLICK_HISTORY)
                    && jsonObject.get(JSON_USERDATA_CLICK_HISTORY).isJsonArray()) {
                listClickHistory = parseListClickHistoryFromJsonArr(jsonObject
                        .get(JSON_USERDATA_CLICK_HISTORY)
                        .getAsJsonArray());
            }else{
                Log.e("parse_user_data_json", "click_history: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "click_history: FINISH");

            DebugLog.d("parse_user_data_json", "tickets: START");
            if(jsonObject.has(JSON_USERDATA_TICKETS)
                    && jsonObject.get(JSON_USERDATA_TICKETS).isJsonArray()) {
                listTickets = parseListTicketFromJsonArr(jsonObject
                        .get(JSON_USERDATA_TICKETS)
                        .getAsJsonArray());
            }else{
                Log.e("parse_user_data_json", "tickets: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "tickets: FINISH");

            DebugLog.d("parse_user_data_json", "subscribes: START");
            if(jsonObject.has(JSON_USERDATA_SUBSCRIBES)
                    && jsonObject.get(JSON_USERDATA_SUBSCRIBES).isJsonArray()) {
                listSubscribe = parseListSubscribeFromJsonArr(jsonObject.get(JSON_USERDATA_SUBSCRIBES).getAsJsonArray());
            }else{
                Log.e("parse_user_data_json", "subscribes: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "subscribes: FINISH");

            DebugLog.d("parse_user_data_json", "favorites: START");
            if(jsonObject.has(JSON_USERDATA_FAVORITES)
                    && jsonObject.get(JSON_USERDATA_FAVORITES).isJsonArray()) {
                listFavorite = parseListFavoriteFromJsonArr(jsonObject
                        .get(JSON_USERDATA_FAVORITES)
                        .getAsJsonArray());
            }else{
                Log.e("parse_user_data_json", "favorites: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "favorites: FINISH");

            DebugLog.d("parse_user_data_json", "info: START");
            if(jsonObject.has(JSON_USERDATA_INFO)
                    && jsonObject.get(JSON_USERDATA_INFO).isJsonObject()) {
                // Gson fills UserInfo by reflection through its @SerializedName fields; keys
                // absent from the info object leave those fields null or 0.
                userInfo = gson.fromJson(jsonObject
                        .get(JSON_USERDATA_INFO).getAsJsonObject(), UserInfo.class);
            }else{
                Log.e("parse_user_data_json", "info: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "info: FINISH");

            DebugLog.d("parse_user_data_json", "accounts: START");
            if(jsonObject.has(JSON_USERDATA_ACCOUNTS)
                    && jsonObject.get(JSON_USERDATA_ACCOUNTS).isJsonObject()) {
                // Stays null when the key is absent, unlike the blank Account from the no-argument
                // constructor, so getAccounts can return null on parsed data.
                accounts = Account.parseAccountFromJsonObj(jsonObject
                        .get(JSON_USERDATA_ACCOUNTS)
                        .getAsJsonObject());
            }else{
                Log.e("parse_user_data_json", "accounts: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "accounts: FINISH");

            DebugLog.d("parse_user_data_json", "isFromSocNet: START");
            if(jsonObject.has(JSON_USERDATA_IS_FROM_SOC_NET)
                    && jsonObject.get(JSON_USERDATA_IS_FROM_SOC_NET).isJsonPrimitive()) {
                // A string such as "1" parses to 1, but a non-numeric primitive throws
                // NumberFormatException, which is not among the caught exceptions and reaches the
                // caller.
                isFromSocNet = jsonObject
                        .get(JSON_USERDATA_IS_FROM_SOC_NET)
                        .getAsInt();
            }else{
                Log.e("parse_user_data_json", "isFromSocNet: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "isFromSocNet: FINISH");

            DebugLog.d("parse_user_data_json", "phone: START");
            // A JSON null is not a primitive, so "phone": null keeps the empty default; a number
            // such as 123 comes back as the string "123".
            if(jsonObject.has(JSON_USERDATA_PHONE)
                    && jsonObject.get(JSON_USERDATA_PHONE).isJsonPrimitive()) {
                phone = jsonObject
                        .get(JSON_USERDATA_PHONE)
                        .getAsString();
            }else{
                Log.e("parse_user_data_json", "phone: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "phone: FINISH");

            DebugLog.d("parse_user_data_json", "avatar_path: START");
            if(jsonObject.has(JSON_USERDATA_AVATAR_PATH)
                    && jsonObject.get(JSON_USERDATA_AVATAR_PATH).isJsonPrimitive()) {
                avatarPath = jsonObject
                        .get(JSON_USERDATA_AVATAR_PATH)
                        .getAsString();
            }else{
                Log.e("parse_user_data_json", "avatar_path: CHECK JSON FAILED");
            }
            DebugLog.d("parse_user_data_json", "avatar_path: FINISH");


            // The arguments follow the constructor's order with isFromSocNet last; phone and
            // avatarPath are both Strings, so swapping them would still compile.
            return new UserData(listPayHistory,
                    listMoneyHistory,
                    listClickHistory,
                    listTickets,
                    listSubscribe,
                    listFavorite,
                    accounts,
                    userInfo,
                    phone,
                    avatarPath,
                    isFromSocNet);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only primitive elements, in array order; for example, [3, "7", {}] gives [3, 7]. A
     * non-numeric string throws NumberFormatException out of this method, and a null array gives
     * an empty list.
     */
    public static List<Integer> parseListFavoriteFromJsonArr(JsonArray jsonArray) {
        List<Integer> list = new ArrayList<>();
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonPrimitive()) {
                    list.add(jsonArray.get(i).getAsInt());
                }
            }
        }
        return list;
    }

    /**
     * Skips elements that are not objects and drops any null that
     * Subscribe.parseSubscribeFromJsonObj returns, so the result can be shorter than the array but
     * keeps its order; a null array gives an empty list.
     */
    public static List<Subscribe> parseListSubscribeFromJsonArr(JsonArray jsonArray) {
        List<Subscribe> list = new ArrayList<>();
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject()) {
                    Subscribe subscribe =  Subscribe.parseSubscribeFromJsonObj(jsonArray.get(i).getAsJsonObject());
                    if(null != subscribe) list.add(subscribe);
                }
            }
        }
        return list;
    }

    /**
     * Follows the same skip-and-drop rule as parseListSubscribeFromJsonArr, using
     * Ticket.parseTicketFromJsonObj for each object element.
     */
    public static List<Ticket> parseListTicketFromJsonArr(JsonArray jsonArray) {
        List<Ticket> list = new ArrayList<>();
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject() && jsonArray.get(i).isJsonObject()) {
                    Ticket ticket = Ticket.parseTicketFromJsonObj(jsonArray.get(i).getAsJsonObject());
                    if(null != ticket) list.add(ticket);
                }
            }
        }
        return list;
    }

    /**
     * Follows the same skip-and-drop rule, using ClickHistory.parseClickHistoryFromJsonObj for
     * each object element.
     */
    public static List<ClickHistory> parseListClickHistoryFromJsonArr(JsonArray jsonArray) {
        List<ClickHistory> list = new ArrayList<>();
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject()) {
                    ClickHistory clickHistory = ClickHistory.parseClickHistoryFromJsonObj(jsonArray.get(i).getAsJsonObject());
                    if(null != clickHistory) list.add(clickHistory);
                }
            }
        }
        return list;
    }

    /**
     * Follows the same skip-and-drop rule, using MoneyHistory.parseMoneyHistoryFromJsonObj for
     * each object element.
     */
    public static List<MoneyHistory> parseListMoneyHistoryFromJsonArr(JsonArray jsonArray) {
        List<MoneyHistory> list = new ArrayList<>();
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject()) {
                    MoneyHistory moneyHistory = MoneyHistory.parseMoneyHistoryFromJsonObj(jsonArray.get(i).getAsJsonObject());
                    if(null != moneyHistory) list.add(moneyHistory);
                }
            }
        }
        return list;
    }

    /**
     * Follows the same skip-and-drop rule, using PayHistory.parsePayHistoryFromJsonObj for each
     * object element.
     */
    public static List<PayHistory> parseListPayHistoryFromJsonArr(JsonArray jsonArray) {
        List<PayHistory> list = new ArrayList<>();
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject()) {
                    PayHistory payHistory = PayHistory.parsePayHistoryFromJsonObj(jsonArray.get(i).getAsJsonObject());
                    if(null != payHistory) list.add(payHistory);
                }
            }
        }
        return list;
    }

    // PARSE DATA
    public static Account parseAccountsFromJsonFile(String data){
        // Null or empty text returns null without parsing. Otherwise nothing here is caught, so
        // malformed JSON throws JsonSyntaxException to the caller, unlike
        // parseUserDataFromJsonFile.
        if(null != data && !data.isEmpty()){
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            if(jsonObject.has(JSON_USERDATA_ACCOUNTS)
                    && jsonObject.get(JSON_USERDATA_ACCOUNTS).isJsonObject()) {
                return Account.parseAccountFromJsonObj(jsonObject
                                .get(JSON_USERDATA_ACCOUNTS)
                                .getAsJsonObject());
            }
        }
        return null;
    }

    /**
     * Uses the same single-key pattern as parseAccountsFromJsonFile, but returns an empty list
     * instead of null when the text is empty or the key is missing or not an array.
     */
    public static List<ClickHistory> parseClickHistoryFromJsonFile(String data){
        if(null != data && !data.isEmpty()){
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            if(jsonObject.has(JSON_USERDATA_CLICK_HISTORY)
                    && jsonObject.get(JSON_USERDATA_CLICK_HISTORY).isJsonArray()) {
                return parseListClickHistoryFromJsonArr(jsonObject
                        .get(JSON_USERDATA_CLICK_HISTORY)
                        .getAsJsonArray());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same single-key pattern for money_history, with an empty list as the fallback.
     */
    public static List<MoneyHistory> parseMoneyHistoryFromJsonFile(String data){
        if(null != data && !data.isEmpty()){
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            if(jsonObject.has(JSON_USERDATA_MONEY_HISTORY)
                    && jsonObject.get(JSON_USERDATA_MONEY_HISTORY).isJsonArray()) {
                return parseListMoneyHistoryFromJsonArr(jsonObject
                        .get(JSON_USERDATA_MONEY_HISTORY)
                        .getAsJsonArray());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same single-key pattern for pay_history, with an empty list as the fallback.
     */
    public static List<PayHistory> parsePayHistoryFromJsonFile(String data){
        if(null != data && !data.isEmpty()){
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            if(jsonObject.has(JSON_USERDATA_PAY_HISTORY)
                    && jsonObject.get(JSON_USERDATA_PAY_HISTORY).isJsonArray()) {
                return parseListPayHistoryFromJsonArr(jsonObject
                        .get(JSON_USERDATA_PAY_HISTORY)
                        .getAsJsonArray());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same single-key pattern for tickets, with an empty list as the fallback.
     */
    public static List<Ticket> parseTicketsFromJsonFile(String data){
        if(null != data && !data.isEmpty()){
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            if(jsonObject.has(JSON_USERDATA_TICKETS)
                    && jsonObject.get(JSON_USERDATA_TICKETS).isJsonArray()) {
                return parseListTicketFromJsonArr(jsonObject
                        .get(JSON_USERDATA_TICKETS)
                        .getAsJsonArray());
            }
        }
        return new ArrayList<>();
    }

    // GETTER/SETTER

    public List<PayHistory> getListPayHistory() {
        // The fallback list is created anew on each call and never stored, so adding to it while
        // the field is null leaves this object unchanged.
        return null == mListPayHistory ? new ArrayList<>() : mListPayHistory;
    }

    /**
     * A null argument is ignored and the field keeps its previous list; the list's reference is
     * stored, not a copy.
     */
    public void setListPayHistory(List<PayHistory> listPayHistory) {
        if(null != listPayHistory){
            this.mListPayHistory = listPayHistory;
        }
    }

    public List<MoneyHistory> getListMoneyHistory() {
        return null == mListMoneyHistory ? new ArrayList<>() : mListMoneyHistory;
    }

    public void setListMoneyHistory(List<MoneyHistory> listMoneyHistory) {
        if(null != listMoneyHistory){
            this.mListMoneyHistory = listMoneyHistory;
        }
    }

    public List<ClickHistory> getListClickHistory() {
        return null == mListClickHistory ? new ArrayList<>() : mListClickHistory;
    }

    public void setListClickHistory(List<ClickHistory> listClickHistory) {
        if(null != listClickHistory){
            this.mListClickHistory = listClickHistory;
        }
    }

    public List<Ticket> getListTickets() {
        return null == mListTickets ? new ArrayList<>() : mListTickets;
    }

    public void setListTickets(List<Ticket> listTickets) {
        if(null != listTickets){
            this.mListTickets = listTickets;
        }
    }

    public List<Subscribe> getListSubscribe() {
        return null == mListSubscribe ? new ArrayList<>() : mListSubscribe;
    }

    public void setListSubscribe(List<Subscribe> listSubscribe) {
        if(null != listSubscribe){
            this.mListSubscribe = listSubscribe;
        }
    }

    public List<Integer> getListFavorite() {
        return null == mListFavorite ? new ArrayList<>() : mListFavorite;
    }

    public void setListFavorite(List<Integer> listFavorite) {
        if(null != listFavorite){
            this.mListFavorite = listFavorite;
        }
    }

    /**
     * Can return null for objects from parseUserDataFromJsonFile that had no accounts object, or
     * from the full constructor given null.
     */
    public Account getAccounts() {
        return mAccounts;
    }

    public void setAccounts(Account accounts) {
        this.mAccounts = accounts;
    }

    /**
     * Can return null, both after the no-argument constructor and after a parse without an info
     * object.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getAvatarPath() {
        return mAvatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.mAvatarPath = avatarPath;
    }

    public int getIsFromSocNet() {
        return mIsFromSocNet;
    }

    public void setIsFromSocNet(int isFromSocNet) {
        this.mIsFromSocNet = isFromSocNet;
    }

    public int getResultParse() {
        return mResultParse;
    }
}
