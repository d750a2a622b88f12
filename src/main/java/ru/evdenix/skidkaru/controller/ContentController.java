/*
 * Loads, caches and refreshes the shop catalog (AppData) and the signed-in user's data (UserData),
 * and orders program and promocode lists for display. Data comes either from a form-encoded POST
 * to the mobile API endpoint or from cached files in app storage, with a bundled asset as the
 * catalog's last fallback. It is handed to the App instance through setAppData and setUserData,
 * and successful server replies are written back to the same files for later starts. The
 * controller keeps no data of its own beyond its singleton; shared state lives in App and in the
 * files skidkajson.txt, skidkaupdatedata.txt, userdatajson.txt, userid.txt and checknum.txt. The
 * sorting methods read the current AppData and saved preferences, so a load must have succeeded
 * before they are called.
 */
package ru.evdenix.skidkaru.controller;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import retrofit2.Call;
import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.CheckResult;
import ru.evdenix.skidkaru.model.Commission;
import ru.evdenix.skidkaru.model.CountryPhoneCode;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.Promocode;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.model.api.ResultGetLinks;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;
import ru.evdenix.skidkaru.utils.PreferencesUtil;

/**
 * A stateless process-wide singleton. Each public method reaches App, files and preferences
 * directly, so two calls can interleave; the class adds no locking around that shared state.
 */
public class ContentController {
    /**
     * Volatile so that a thread which sees a non-null reference also sees a fully constructed
     * instance, as the double-checked lock in getInstance requires.
     */
    private volatile static ContentController sContentControllerInst = null;
    private static final Object sLock = new Object();

    /**
     * Values saved under the preference key "sp_settings_l_prog_sort" and matched by
     * sortListProgram and sortListPromocode; any other stored value falls through to their
     * unsorted default branch.
     */
    public static final int SORT_BY_POPULARITY = 0;
    public static final int SORT_BY_ALPHABET = 1;
    public static final int SORT_BY_PERCENT = 2;
    public static final int SORT_BY_CARRENCY = 3;

    /**
     * Keys looked up in server replies and cached JSON. Only result, message, updateDateTime and
     * info are read in this class.
     */
    public static final String JSON_OBJ_RESULT = "result";
    public static final String JSON_OBJ_MESSAGE = "message";
    public static final String JSON_OBJ_UPDATE_DATE_TIME = "updateDateTime";
    public static final String JSON_OBJ_FAVOR_PROGRAM = "favorites";
    public static final String JSON_OBJ_USER_INFO = "info";
    public static final String JSON_OBJ_ERROR = "error";

    /**
     * Pieces of the POST body. The action piece opens the body and every parameter piece starts
     * with '&', so they are appended in the order action first, then parameters.
     */
    public static final String HTTP_ACTION_REQ = "action=";
    public static final String HTTP_METHOD_GET_USER_DATA = "getUserData";
    public static final String HTTP_METHOD_GET_FAVORITES = "getFavorites";
    public static final String HTTP_METHOD_GET_DATA_UPDATE = "getDataUpdate";
    public static final String HTTP_METHOD_CHECK_APP_VERSION = "checkAppVersion";

    /**
     * Each of these ends with '=' or carries a fixed value, so the caller appends the raw value
     * right after it without encoding.
     */
    public static final String HTTP_METHOD_PARAM_USER_ID = "&user_id=";
    public static final String HTTP_METHOD_PARAM_CHECKNUM = "&checknum=";
    public static final String HTTP_METHOD_PARAM_UPDATE_TIME = "&lastUpdateTime=";
    public static final String HTTP_METHOD_PARAM_DEVICE = "&device=android";
    public static final String HTTP_METHOD_PARAM_APP_VERSION = "&appVersion=";

    /**
     * Appended to the base address read from the string resource R.string.mode to form the one
     * endpoint every request here posts to.
     */
    public static final String HTTP_URL_AJAX_API_MOBILE_PHP = "/ajax/api_mobile.php?";

    public static final String HTTP_REQUEST_METHOD_POST = "POST";

    /**
     * Private so getInstance is the only way to obtain the controller.
     */
    private ContentController(){

    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from both creating one.
     */
    public static ContentController getInstance() {
        if(sContentControllerInst == null)
            synchronized(sLock) {
                if(sContentControllerInst == null){
                    sContentControllerInst = new ContentController();
                }
            }
        return sContentControllerInst;
    }

    /**
     * Returns the country code list held by the current AppData, or a new empty list when AppData,
     * its list, or its contents are missing, so callers never receive null. The non-empty case
     * hands back the AppData list itself, not a copy.
     */
    public List<CountryPhoneCode> getListCountryCode(){
        List<CountryPhoneCode> listCCode = null;
        AppData appData = App.getInstanceApp().getAppData();
        if(appData != null && appData.getListCountryPhoneCode() != null
                && appData.getListCountryPhoneCode().size() > 0)
            listCCode = appData.getListCountryPhoneCode();
        else {
            listCCode = new ArrayList<>();
        }
        return listCCode;
    }

    /**
     * Rebuilds the catalog without the network, using AppData's own parser. The cached server
     * reply is preferred; when that file is absent or empty the bundled asset JSON is used
     * instead. Any exception is logged and turns the result into null.
     */
    public AppData initAppDataFromLocalFile(){
        AppData appDataLocal = null;
        try {
            // skidkajson.txt holds the last raw reply saved by loadAppDataFromApi or its fast
            // twin.
            String appDataJsonStr = BaseFunction.openFile("skidkajson.txt", App.getInstanceApp());
            Gson gson = new Gson();
            JsonObject jsonObj;
            if(appDataJsonStr != null && !appDataJsonStr.isEmpty()){
                jsonObj = gson.fromJson(appDataJsonStr, JsonObject.class);
            }else {
                // Fallback for a first launch or a cleared cache, so the app always has some
                // catalog to show.
                jsonObj = gson.fromJson(BaseFunction.getStringFromAssetFile(), JsonObject.class);
            }
            appDataLocal = AppData.parseAppDataFromJsonOdj(jsonObj);
            // Set even when the parser returned null, which clears any AppData already held by
            // App.
            App.getInstanceApp().setAppData(appDataLocal);
            if(appDataLocal != null){
                // Recording the catalog's own update date lets the next server request ask only
                // for changes since this data, because loadAppDataFromApi sends this file's
                // contents as lastUpdateTime.
                BaseFunction.saveFile(appDataLocal.getUpdateDate(), "skidkaupdatedata.txt",
                        App.getInstanceApp());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("tag_application", "IGNORED ERROR: " + e.toString());
            appDataLocal = null;
        }
        return appDataLocal;
    }

    /**
     * Same source selection as initAppDataFromLocalFile, but maps the JSON straight onto AppData
     * with Gson reflection and then filters and normalizes programs with checkListProgram. App is
     * only updated when the mapping produced an object.
     */
    public AppData initAppDataFromLocalFileFast(){
        AppData appDataLocal = null;
        try {
            String appDataJsonStr = BaseFunction.openFile("skidkajson.txt", App.getInstanceApp());
            Gson gson = new Gson();
            JsonObject jsonObj;
            if(appDataJsonStr != null && !appDataJsonStr.isEmpty()){
                jsonObj = gson.fromJson(appDataJsonStr, JsonObject.class);
            }else {
                jsonObj = gson.fromJson(BaseFunction.getStringFromAssetFile(), JsonObject.class);
            }
            // Gson returns null for an empty or JSON-null tree, which leaves App's current AppData
            // untouched below.
            appDataLocal = gson.fromJson(jsonObj, AppData.class);
            if(appDataLocal != null) {
                // Without this step the fast path would keep the programs and currency values that
                // checkListProgram removes or rewrites.
                appDataLocal.setListProgram(checkListProgram(appDataLocal.getListProgram()));
                App.getInstanceApp().setAppData(appDataLocal);
                BaseFunction.saveFile(appDataLocal.getUpdateDate(), "skidkaupdatedata.txt",
                        App.getInstanceApp());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("tag_application", "IGNORED ERROR: " + e.toString());
            appDataLocal = null;
        }
        return appDataLocal;
    }

    /**
     * Restores the signed-in user from the cached reply. Both a non-zero stored user id and a
     * non-empty cached JSON are needed; otherwise null is returned and App is left as it was.
     * Exceptions are printed and also yield null.
     */
    public UserData initUserDataFromLocalFile(){
        UserData userData = null;
        try {
            String userDataJsonStr = BaseFunction.openFile("userdatajson.txt",
                    App.getInstanceApp());
            int userId = BaseFunction.openFileInt("userid.txt", App.getInstanceApp());
            // A zero id is what a missing or reset userid.txt reads as, so it is treated as signed
            // out.
            if(userId != 0 && userDataJsonStr != null && !userDataJsonStr.isEmpty()) {
                userData = UserData.parseUserDataFromJsonFile(userDataJsonStr);
                if (userData != null) {
                    App.getInstanceApp().setUserData(userData);
                } else {
                    // A cache that can no longer be parsed is treated as a sign-out by zeroing
                    // both credentials, so later loadUserDataFromApi calls stop posting them.
                    BaseFunction.saveFile(0, "userid.txt", App.getInstanceApp());
                    BaseFunction.saveFile(0, "checknum.txt", App.getInstanceApp());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return userData;
    }

    /**
     * Same flow as initUserDataFromLocalFile, but builds UserData by Gson reflection instead of
     * the model's parse method.
     */
    public UserData initUserDataFromLocalFileFast(){
        UserData userData = null;
        try {
            Gson gson = new Gson();
            String userDataJsonStr = BaseFunction.openFile("userdatajson.txt",
                    App.getInstanceApp());
            int userId = BaseFunction.openFileInt("userid.txt", App.getInstanceApp());
            if(userId != 0 && userDataJsonStr != null && !userDataJsonStr.isEmpty()) {
                // Throws JsonSyntaxException on malformed text, which the broad catch below turns
                // into a null result.
                userData = gson.fromJson(userDataJsonStr, UserData.class);
                if (userData != null) {
                    App.getInstanceApp().setUserData(userData);
                } else {
                    BaseFunction.saveFile(0, "userid.txt", App.getInstanceApp());
                    BaseFunction.saveFile(0, "checknum.txt", App.getInstanceApp());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return userData;
    }

    /**
     * Refreshes the user's data from the server using the stored id and checknum. Returns true
     * only when a non-empty reply parses into UserData, which is then set on App and cached
     * verbatim in userdatajson.txt. Missing credentials, an empty reply, a failed parse, an
     * IOException or a NullPointerException all give false; other runtime exceptions propagate.
     */
    public boolean loadUserDataFromApi(){
        boolean result = false;
        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: START");
        try {
            int userId = BaseFunction.openFileInt("userid.txt", App.getInstanceApp());
            int checknum = BaseFunction.openFileInt("checknum.txt", App.getInstanceApp());
            // Both credentials must be non-zero; with either at zero no request is made and false
            // is returned.
            if(userId != 0 && checknum != 0) {
                DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: " +
                        "userId:" + userId);
                // No timeouts are set here, so the connection uses HttpURLConnection's defaults,
                // unlike the app data loaders below.
                URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode)
                        + ContentController.HTTP_URL_AJAX_API_MOBILE_PHP);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(ContentController.HTTP_REQUEST_METHOD_POST);
                connection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                StringBuilder parameters = new StringBuilder();
                // For user id 42 and checknum 7 the body is exactly
                // "action=getUserData&user_id=42&checknum=7".
                parameters.append(ContentController.HTTP_ACTION_REQ)
                        .append(ContentController.HTTP_METHOD_GET_USER_DATA)
                        .append(ContentController.HTTP_METHOD_PARAM_USER_ID).append(userId)
                        .append(ContentController.HTTP_METHOD_PARAM_CHECKNUM).append(checknum);
                outputStream.writeBytes(parameters.toString());
                outputStream.flush();
                outputStream.close();
                // getInputStream throws IOException for HTTP error statuses, which lands in the
                // catch and yields false.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without their line breaks, which leaves JSON content intact
                // since breaks between tokens are only whitespace.
                while((line = bufferedReader.readLine()) != null){
                    stringBuilder.append(line);
                }
                String userDataStr = stringBuilder.toString();
                bufferedReader.close();
                // The raw string, not a re-serialized object, is cached so
                // initUserDataFromLocalFile later parses exactly what the server sent.
                if(!userDataStr.isEmpty()) {
                    UserData userData = UserData.parseUserDataFromJsonFile(userDataStr);
                    if(userData != null) {
                        App.getInstanceApp().setUserData(userData);
                        BaseFunction.saveFile(userDataStr, "userdatajson.txt", App.getInstanceApp());
                        result = true;
                        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: FINISH |RESULT: TRUE");
                        return result;
                    }
                }
            }
        }catch (IOException | NullPointerException e){
            DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: FINISH |RESULT: FALSE");
            return result;
        }
        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: FINISH |RESULT: FALSE");
        return result;
    }

    /**
     * Fast twin of loadUserDataFromApi: same request and caching, but maps the reply with Gson
     * reflection and also turns JsonParseException into false.
     */
    public boolean loadUserDataFromApiFast(){
        boolean result = false;
        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: START");
        try {
            int userId = BaseFunction.openFileInt("userid.txt", App.getInstanceApp());
            int checknum = BaseFunction.openFileInt("checknum.txt", App.getInstanceApp());
            if(userId != 0 && checknum != 0) {
                DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: " +
                        "userId:" + userId);
                URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode)
                        + ContentController.HTTP_URL_AJAX_API_MOBILE_PHP);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(ContentController.HTTP_REQUEST_METHOD_POST);
                connection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                StringBuilder parameters = new StringBuilder();
                parameters.append(ContentController.HTTP_ACTION_REQ)
                        .append(ContentController.HTTP_METHOD_GET_USER_DATA)
                        .append(ContentController.HTTP_METHOD_PARAM_USER_ID).append(userId)
                        .append(ContentController.HTTP_METHOD_PARAM_CHECKNUM).append(checknum);
                outputStream.writeBytes(parameters.toString());
                outputStream.flush();
                outputStream.close();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while((line = bufferedReader.readLine()) != null){
                    stringBuilder.append(line);
                }
                String userDataStr = stringBuilder.toString();
                bufferedReader.close();
                if(!userDataStr.isEmpty()) {
                    Gson gson = new Gson();
                    // A non-JSON body throws JsonSyntaxException, a JsonParseException, caught
                    // below.
                    UserData userData = gson.fromJson(userDataStr, UserData.class);
                    if(userData != null) {
                        App.getInstanceApp().setUserData(userData);
                        BaseFunction.saveFile(userDataStr, "userdatajson.txt", App.getInstanceApp());
                        result = true;
                        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: FINISH |RESULT: TRUE");
                        return result;
                    }
                }
            }
        }catch (IOException | JsonParseException | NullPointerException e){
            DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: FINISH |RESULT: FALSE");
            return result;
        }
        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData.loadUserDataFromApi: FINISH |RESULT: FALSE");
        return result;
    }

    /**
     * Asks the server for catalog changes since the last saved update time. Success needs a
     * non-empty JSON reply with a primitive updateDateTime and a non-null parse; then the catalog
     * becomes both the current and the reserve AppData, and the reply and its time are cached.
     * Everything else yields false and leaves cache and App untouched.
     */
    public boolean loadAppDataFromApi(){
        boolean result = false;
        DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: START");
        try {
            // The value written by the last successful load or local init, echoed back so the
            // server can judge what is new.
            String lastUpdateTime = BaseFunction.openFile("skidkaupdatedata.txt", App.getInstanceApp());
            String versionApp = App.getInstanceApp().getPackageManager().getPackageInfo(
                    App.getInstanceApp().getPackageName(), 0).versionName;
            URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode)
                    + HTTP_URL_AJAX_API_MOBILE_PHP);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Short limits, one second to connect and six to read, keep a slow server from holding
            // up the caller for long.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(6000);
            connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            StringBuilder parameters = new StringBuilder();
            // For stored time T and version name V the body is
            // "action=getDataUpdate&lastUpdateTime=T&device=android&appVersion=V", with T and V
            // appended unencoded.
            parameters.append(HTTP_ACTION_REQ).append(HTTP_METHOD_GET_DATA_UPDATE)
                    .append(HTTP_METHOD_PARAM_UPDATE_TIME).append(lastUpdateTime)
                    .append(HTTP_METHOD_PARAM_DEVICE)
                    .append(HTTP_METHOD_PARAM_APP_VERSION).append(versionApp);
            outputStream.writeBytes(parameters.toString());
            outputStream.flush();
            outputStream.close();
            InputStream inputStream = connection.getInputStream();
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String appDataStr = stringBuilder.toString();
            if(!appDataStr.isEmpty()){
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(appDataStr, JsonObject.class);
                // A reply without a primitive updateDateTime is skipped entirely, so nothing is
                // cached and false is returned.
                if(jsonObject.has(JSON_OBJ_UPDATE_DATE_TIME)
                        && jsonObject.get(JSON_OBJ_UPDATE_DATE_TIME).isJsonPrimitive()) {
                    String updateDateTime = jsonObject.get(JSON_OBJ_UPDATE_DATE_TIME).getAsString();
                    AppData appData = AppData.parseAppDataFromJsonOdj(jsonObject);
                    if(appData != null) {
                        App.getInstanceApp().setAppData(appData);
                        // The same object becomes both current and reserve, so changes made
                        // through one reference are seen through the other.
                        App.getInstanceApp().setAppDataReserve(appData);
                        // The reply is cached re-serialized from the parsed tree; the time saved
                        // alongside it is the one the next request will send.
                        BaseFunction.saveFile(jsonObject.toString(), "skidkajson.txt", App.getInstanceApp());
                        BaseFunction.saveFile(updateDateTime, "skidkaupdatedata.txt", App.getInstanceApp());
                        result = true;
                        DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                                "RESULT: TRUE");
                        return result;
                    }
                }
            }
        }catch (IOException | JsonParseException | PackageManager.NameNotFoundException e){
            DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                    "RESULT: FALSE");
            return result;
        }
        DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                "RESULT: FALSE");
        return result;
    }

    /**
     * Fast twin of loadAppDataFromApi: the catalog is mapped by Gson reflection and passed through
     * checkListProgram, and an authenticated user's check value is added to the request. An
     * OutOfMemoryError while parsing or storing is caught, reported with a short toast, and
     * returns false.
     */
    public boolean loadAppDataFromApiFast(){
        boolean result = false;
        DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: START");
        try {
            String lastUpdateTime = BaseFunction.openFile("skidkaupdatedata.txt",
                    App.getInstanceApp());
            String versionApp = App.getInstanceApp().getPackageManager().getPackageInfo(
                    App.getInstanceApp().getPackageName(), 0).versionName;
            URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode)
                    + HTTP_URL_AJAX_API_MOBILE_PHP);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(6000);
            connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            StringBuilder parameters = new StringBuilder();
            parameters.append(HTTP_ACTION_REQ).append(HTTP_METHOD_GET_DATA_UPDATE)
                    .append(HTTP_METHOD_PARAM_UPDATE_TIME).append(lastUpdateTime)
                    .append(HTTP_METHOD_PARAM_DEVICE)
                    .append(HTTP_METHOD_PARAM_APP_VERSION).append(versionApp);
            // The extra parameters are sent only while App reports the user as signed in and holds
            // user info; otherwise the request matches loadAppDataFromApi.
            if(App.getInstanceApp().isStateUserAuth() && App.getInstanceApp().getUserData() != null
                    && App.getInstanceApp().getUserData().getUserInfo() != null){
                String hash = App.getInstanceApp().getUserData().getUserInfo().getCheck();
                if(hash != null && !hash.isEmpty()){
                    // The same value is sent under both the check and the hash names; a null or
                    // empty value adds neither.
                    parameters.append("&check=").append(hash)
                            .append("&hash=").append(hash);
                }
            }
            outputStream.writeBytes(parameters.toString());
            outputStream.flush();
            outputStream.close();
            InputStream inputStream = connection.getInputStream();
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String appDataStr = stringBuilder.toString();
            if(!appDataStr.isEmpty()){
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(appDataStr, JsonObject.class);
                if(jsonObject.has(JSON_OBJ_UPDATE_DATE_TIME)
                        && jsonObject.get(JSON_OBJ_UPDATE_DATE_TIME).isJsonPrimitive()) {
                    String updateDateTime = jsonObject.get(JSON_OBJ_UPDATE_DATE_TIME).getAsString();
                    AppData appData = gson.fromJson(jsonObject, AppData.class);
                    if(appData != null) {
                        // The inner handler covers filtering, publishing and saving, so running
                        // out of memory there reports failure after the reply was already parsed.
                        try {
                            appData.setListProgram(checkListProgram(appData.getListProgram()));
                            App.getInstanceApp().setAppData(appData);
                            App.getInstanceApp().setAppDataReserve(appData);
                            BaseFunction.saveFile(jsonObject.toString(), "skidkajson.txt",
                                    App.getInstanceApp());
                            BaseFunction.saveFile(updateDateTime, "skidkaupdatedata.txt",
                                    App.getInstanceApp());
                            result = true;
                            DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                                    "RESULT: TRUE");
                            return result;
                        }catch (OutOfMemoryError e){
                            DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                                    "RESULT: FALSE");
                            Toast.makeText(App.getInstanceApp(), "Обновление данных произошло некорректно. " +
                                            "На устройстве не хватает памяти.",
                                    Toast.LENGTH_SHORT).show();
                            return result;
                        }
                    }
                }
            }
        }catch (IOException | JsonParseException | PackageManager.NameNotFoundException e){
            DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                    "RESULT: FALSE");
            return result;
        } catch (OutOfMemoryError e){
            DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                    "RESULT: FALSE");
            Toast.makeText(App.getInstanceApp(), "Обновление данных произошло некорректно. " +
                    "На устройстве не хватает памяти.",
                    Toast.LENGTH_SHORT).show();
            return result;
        }
        DebugLog.d("tag_srv_load_app_data", "ServiceLoadUserData.loadAppDataFromApi: FINISH" +
                "RESULT: FALSE");
        return result;
    }

    /**
     * Returns a new list without null entries and without the two programs whose display names
     * match the literals below; the input list is not changed structurally. Along the way it
     * rewrites fixed-amount programs whose currency id is above 3: the id is set to 3 and each
     * commission's rateFix is replaced by its rateFixRub.
     */
    private List<Program> checkListProgram(List<Program> listProgram){
        List<Program> result = new ArrayList<>();
        if(listProgram != null && listProgram.size() > 0)
            for (Program prog:listProgram){
                if(prog != null) {
                    // Exact, case-sensitive matches on the display name; any other spelling is
                    // kept.
                    if(!prog.getDisplayName().equals("Apple App iPhone")
                            && !prog.getDisplayName().equals("Apple iTunes")){
                        result.add(prog);
                    }
                    // This runs for every non-null program, including the two just excluded. A
                    // program with currency id 5 and neither rate nor percent commission ends with
                    // id 3 and every rateFix replaced by its rateFixRub; one with id 2 is
                    // untouched.
                    if(prog.getCurrencyId() > 3 && !prog.isCommissionRate() && !prog.isCommissionPercent()) {
                        prog.setCurrencyId(3);
                        List<Commission> listComm = prog.getListCommission();
                        for (Commission comm : listComm) {
                            comm.setRateFix(comm.getRateFixRub());
                        }
                    }
                }
            }
        return result;
    }

    /**
     * Fast check that prefers the in-memory user: non-zero id and checknum there mean signed in,
     * and only otherwise are the stored files consulted.
     */
    public boolean checkAuthUserByObject(){
        boolean result = false;
        // Each link of the chain is tested before the next is dereferenced, so a missing UserData
        // or info object falls through to the file check.
        if(App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo()
                != null && App.getInstanceApp().getUserData().getUserInfo().getUserId() != 0
                && App.getInstanceApp().getUserData().getUserInfo().getUserChecknum() != 0){
            result = true;
        }else {
            result = checkAuthUserByLocalFile();
        }
        return result;
    }

    /**
     * Reports sign-in from the stored credential files and, when those are missing or zero, tries
     * to recover the credentials from the cached user JSON and write them back. Returns false when
     * neither source yields a non-zero id and checknum.
     */
    public boolean checkAuthUserByLocalFile() {
        boolean result = false;
        int userId = BaseFunction.openFileInt("userid.txt", App.getInstanceApp());
        int checknum = BaseFunction.openFileInt("checknum.txt", App.getInstanceApp());
        if (userId != 0 && checknum != 0) {
            result = true;
        } else {
            // Recovers the case where the cached reply survived but the credential files were
            // zeroed or deleted.
            String userDataStr = BaseFunction.openFile("userdatajson.txt", App.getInstanceApp());
            if (userDataStr != null && !userDataStr.isEmpty()) {
                Gson gson = new Gson();
                JsonObject jsonObjectUserdata = gson.fromJson(userDataStr, JsonObject.class);
                if (jsonObjectUserdata.has(JSON_OBJ_USER_INFO) &&
                        jsonObjectUserdata.get(JSON_OBJ_USER_INFO).isJsonObject()) {
                    JsonObject userInfo = jsonObjectUserdata.get(JSON_OBJ_USER_INFO).getAsJsonObject();
                    if (userInfo.has("user_id")
                            && userInfo.get("user_id").isJsonPrimitive()) {
                        // Only user_id is checked for presence; checknum is read from the same
                        // info object right after.
                        userId = userInfo.get("user_id").getAsInt();
                        checknum = userInfo.get("checknum").getAsInt();
                        if (userId != 0 && checknum != 0) {
                            // Rewriting both files lets the next call, and loadUserDataFromApi,
                            // take the quick path.
                            BaseFunction.saveFile(userId, "userid.txt", App.getInstanceApp());
                            BaseFunction.saveFile(checknum, "checknum.txt", App.getInstanceApp());
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts dataAuth exactly as given, so the caller must supply a complete form-encoded body
     * including its action. Success needs a reply that maps to UserData with resultParse equal to
     * 1 and non-zero id and checknum; then App, its auth flag and all three credential files are
     * updated. IOException and JsonParseException give false; other exceptions propagate.
     */
    public boolean loginInUser(String dataAuth){
        boolean result = false;
        try {
            URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode)
                    + ContentController.HTTP_URL_AJAX_API_MOBILE_PHP);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(ContentController.HTTP_REQUEST_METHOD_POST);
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so non-ASCII characters in dataAuth
            // must already be percent-encoded by the caller.
            outputStream.writeBytes(dataAuth);
            outputStream.flush();
            outputStream.close();
            BufferedReader bufferedReader = new BufferedReader(new
                    InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            String userDataStr = stringBuilder.toString();
            bufferedReader.close();
            Gson gson = new Gson();
            UserData userData = gson.fromJson(userDataStr, UserData.class);
            // Each condition guards the next; a reply with resultParse other than 1 counts as a
            // failed login even if it carries user info.
            if(userData != null && userData.getResultParse() == 1 && userData.getUserInfo() != null
                    && userData.getUserInfo().getUserId() != 0
                    && userData.getUserInfo().getUserChecknum() != 0) {
                App.getInstanceApp().setUserData(userData);
                App.getInstanceApp().setStateUserAuth(true);
                // These writes store the id and checknum as text that openFileInt later reads back
                // as numbers.
                BaseFunction.saveFileFW(userDataStr, "userdatajson.txt", App.getInstanceApp());
                BaseFunction.saveFileFW(String.valueOf(userData.getUserInfo().getUserId()), "userid.txt",
                        App.getInstanceApp());
                BaseFunction.saveFileFW(String.valueOf(userData.getUserInfo().getUserChecknum()), "checknum.txt",
                        App.getInstanceApp());
                // The analytics registration call sits in its own try so a failure there cannot
                // undo a login that already succeeded.
                try{
                    AppsFlyerAnalytics.getInstance().actionReg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = true;
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Signs the user out by clearing App's user data and auth flag and deleting all three
     * credential files. Cached catalog data is left in place.
     */
    public void loginOutUser(){
        App.getInstanceApp().setUserDataNotSafe(null);
        App.getInstanceApp().setStateUserAuth(false);
        BaseFunction.deleteFile("userdatajson.txt", App.getInstanceApp());
        BaseFunction.deleteFile("userid.txt", App.getInstanceApp());
        BaseFunction.deleteFile("checknum.txt", App.getInstanceApp());
    }

    /**
     * Sends the installed version to the server and turns its reply into a CheckResult. Calling it
     * also records the version name in preferences via updateVersionApp.
     */
    public CheckResult checkVersionApp(){
        CheckResult checkResult = new CheckResult();
        try {
            // Fetched before any network work, so the preference is written even if the request
            // then fails.
            String versionApp = updateVersionApp();
            URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode)
                    + ContentController.HTTP_URL_AJAX_API_MOBILE_PHP);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            StringBuilder parameters = new StringBuilder();
            parameters.append(HTTP_ACTION_REQ).append(HTTP_METHOD_CHECK_APP_VERSION)
                    .append(HTTP_METHOD_PARAM_DEVICE)
                    .append(HTTP_METHOD_PARAM_APP_VERSION).append(versionApp);
            outputStream.writeBytes(parameters.toString());
            outputStream.flush();
            outputStream.close();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            String checkAppResultStr = stringBuilder.toString();
            bufferedReader.close();
            Gson gson = new Gson();
            // Gson returns null for an empty body, which the null test below turns into a result
            // of 0.
            JsonObject jsonObject = gson.fromJson(checkAppResultStr, JsonObject.class);
            int result = 0;
            if(jsonObject != null && jsonObject.has(JSON_OBJ_RESULT) && jsonObject.get(JSON_OBJ_RESULT).isJsonPrimitive()){
                result = jsonObject.get(JSON_OBJ_RESULT).getAsInt();
            }
            // An empty body, or a missing or non-primitive result, reads as 0 and counts as passing,
            // the same as 1. Only -1 fails, with the server message when one is given. Any other
            // value leaves CheckResult at its default.
            if(result == 1 || result == 0){
                checkResult.setCheckTrue(true);
            }else if(result == -1)
            {
                // The result can only be -1 after a successful parse, so jsonObject is non-null
                // here.
                if(jsonObject.has(JSON_OBJ_MESSAGE)
                        && jsonObject.get(JSON_OBJ_MESSAGE).isJsonPrimitive()){
                    checkResult.setMessage(jsonObject.get(JSON_OBJ_MESSAGE).getAsString());
                }
                checkResult.setCheckTrue(false);
            }
        }catch (IOException | JsonParseException | PackageManager.NameNotFoundException e){
            // Network, parse and package errors are recorded in the result rather than thrown.
            checkResult.addException(e);
        }
        return checkResult;
    }

    /**
     * Reads the installed versionName and stores it under the key "date_update" in the version
     * preferences, returning the same string.
     */
    private String updateVersionApp() throws PackageManager.NameNotFoundException {
        String versionApp = App.getInstanceApp().getPackageManager().getPackageInfo(
                App.getInstanceApp().getPackageName(), 0).versionName;
        SharedPreferences prefs = PreferencesUtil.getVersionAppPreferences(App.getInstanceApp());
        // apply writes asynchronously, so this call does not wait for the preference to reach
        // storage.
        prefs.edit().putString("date_update", versionApp).apply();
        return versionApp;
    }

    /**
     * Builds the program list for display from the current AppData: an optional category filter
     * from preferences, then the saved sort order. Filter 0 means no filter; any other value keeps
     * programs whose category list contains that id.
     */
    public List<Program> sortListProgram(){
        List<Program> listProgramResult;
        List<Program> listProgram = App.getInstanceApp().getAppData().getListProgram();
        List<Program> listProgramTmp = new ArrayList<>();
        int sortBy = PreferencesUtil.getSettingListProgramPref(App.getInstanceApp())
                .getInt("sp_settings_l_prog_sort", 0);
        int filterBy = PreferencesUtil.getSettingListProgramPref(App.getInstanceApp())
                .getInt("sp_settings_l_prog_filter", 0);
        // With filter 4, only programs whose category list contains 4 pass; null programs and
        // those without categories are dropped.
        if(filterBy != 0){
            for(Program prog:listProgram){
                if(prog != null && prog.getListCategory() != null
                        && prog.getListCategory().contains(filterBy))
                    listProgramTmp.add(prog);
            }
        } else {
            // No copy is made, so for popularity order without a filter the caller receives
            // AppData's own list and changes to it alter the catalog.
            listProgramTmp = listProgram;
        }
        if (sortBy == ContentController.SORT_BY_POPULARITY) {
            listProgramResult = listProgramTmp;
        } else if (sortBy == ContentController.SORT_BY_ALPHABET) {
            listProgramResult = sortListProgByAlphabet(listProgramTmp);
        } else if (sortBy == SORT_BY_PERCENT) {
            listProgramResult = sortListProgByPercent(listProgramTmp);
        } else if (sortBy == ContentController.SORT_BY_CARRENCY) {
            listProgramResult = sortListProgByCarrency(listProgramTmp);
        } else {
            // An unknown sort value returns the full catalog, ignoring any category filter set
            // above.
            listProgramResult = listProgram;
        }
        return listProgramResult;
    }

    /**
     * Puts programs whose first character, upper-cased, is in the Cyrillic alphabet string first,
     * then all others, each group in Program's natural order. For "мир" and "Zeta", "М" is in the
     * string so "мир" goes to the first group and "Zeta" to the second.
     */
    private List<Program> sortListProgByAlphabet(List<Program> listProgram) {
        String ALPHABET = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
        // TreeSet orders by Program's compareTo, so Program must be Comparable, and two programs
        // that compare as equal keep only the first added.
        TreeSet<Program> treeProgRU = new TreeSet<>();
        TreeSet<Program> treeProgEN = new TreeSet<>();
        for (Program prog : listProgram) {
            // Only the first character is tested; digits and Latin letters all land in the second
            // group.
            if (ALPHABET.contains(prog.getDisplayName().subSequence(0, 1)
                    .toString().toUpperCase())) {
                treeProgRU.add(prog);
            } else {
                treeProgEN.add(prog);
            }
        }
        // Concatenating the two sorted sets gives the Cyrillic block followed by the rest.
        List<Program> tmp = new ArrayList<>(treeProgRU);
        tmp.addAll(treeProgEN);
        return tmp;
    }

    /**
     * Keeps only programs with a percent or rate commission and orders them by
     * getCashbackForComparePercent, highest first. Values 5.0, 10.0 and 7.5 come out as 10.0, 7.5,
     * 5.0; Collections.sort is stable, so equal values keep their input order.
     */
    private List<Program> sortListProgByPercent(List<Program> listProgram) {
        List<Program> listProgramTmp = new ArrayList<>();
        for (Program prog:listProgram) {
            if(prog.isCommissionPercent() || prog.isCommissionRate()){
                listProgramTmp.add(prog);
            }
        }
        // The comparator returns -1 when lhs is larger, which is what makes the order descending.
        Collections.sort(listProgramTmp, new Comparator<Program>() {
            @Override
            public int compare(Program lhs, Program rhs) {
                if (lhs.getCashbackForComparePercent() > rhs.getCashbackForComparePercent()) {
                    return -1;
                } else if (lhs.getCashbackForComparePercent() < rhs.getCashbackForComparePercent()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return listProgramTmp;
    }

    /**
     * Counterpart of sortListProgByPercent for fixed-amount programs: it keeps exactly those the
     * percent sort drops and orders them by getCashbackForCompareCurrency, highest first and
     * stable on ties.
     */
    private List<Program> sortListProgByCarrency(List<Program> listProgram) {
        List<Program> listProgramTmp = new ArrayList<>();
        for (Program prog:listProgram) {
            // Programs with a percent or rate commission never appear in this list, so the two
            // value sorts split the catalog between them.
            if(!prog.isCommissionPercent() && !prog.isCommissionRate()){
                listProgramTmp.add(prog);
            }
        }
        Collections.sort(listProgramTmp, new Comparator<Program>() {
            @Override
            public int compare(Program lhs, Program rhs) {
                if (lhs.getCashbackForCompareCurrency() > rhs.getCashbackForCompareCurrency()) {
                    return -1;
                } else if (lhs.getCashbackForCompareCurrency() < rhs.getCashbackForCompareCurrency()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return listProgramTmp;
    }

    /**
     * Builds the promocode list by ordering the programs and then listing each program's
     * promocodes in that order. The filter and sort values come from the promo preferences, which
     * use the same key names as the program list's preferences but a separate store.
     */
    public List<Promocode> sortListPromocode() {
        List<Promocode> listPromocode;
        List<Program> listProgram = App.getInstanceApp().getAppData().getListProgram();
        List<Program> listProgramTmp = new ArrayList<>();
        // These keys match the program list's keys, but they are read from the store returned by
        // getSettingListPromoPref, so the two screens keep separate choices.
        int sortBy = PreferencesUtil.getSettingListPromoPref(App.getInstanceApp())
                .getInt("sp_settings_l_prog_sort", 0);
        int filterBy = PreferencesUtil.getSettingListPromoPref(App.getInstanceApp())
                .getInt("sp_settings_l_prog_filter", 0);
        if (filterBy != 0) {
            for (Program prog : listProgram) {
                if (prog != null && prog.getListCategory() != null
                        && prog.getListCategory().contains(filterBy))
                    listProgramTmp.add(prog);
            }
            // Unlike sortListProgram, the filtered list replaces the source list, so every sort
            // branch below sees the filtered programs.
            listProgram = listProgramTmp;
        }
        if (sortBy == SORT_BY_POPULARITY) {
            listPromocode = sortListPromoByPopylar(listProgram);
        } else if (sortBy == SORT_BY_ALPHABET) {
            listPromocode = sortListPromoByAlphabet(listProgram);
        } else if (sortBy == SORT_BY_PERCENT) {
            listPromocode = sortListPromoByPercent(listProgram);
        } else if (sortBy == SORT_BY_CARRENCY) {
            listPromocode = sortListPromoByCarrency(listProgram);
        } else
            listPromocode = App.getInstanceApp().getAppData().getListPromocode();
        return listPromocode;
    }

    /**
     * Popularity order is simply catalog order: each program's promocodes are appended in the
     * order the programs appear.
     */
    private List<Promocode> sortListPromoByPopylar(List<Program> listProgram) {
        List<Promocode> listPromocodeTmp = new ArrayList<>();
        for(Program prog:listProgram){
            listPromocodeTmp.addAll(Promocode.getListPromocodeByProgramId(prog.getProgramId()));
        }
        return listPromocodeTmp;
    }

    /**
     * Only fixed-amount programs contribute, so promocodes of percent or rate programs are left
     * out of this ordering.
     */
    private List<Promocode> sortListPromoByCarrency(List<Program> listProgram) {
        List<Program> listProgramTmp = sortListProgByCarrency(listProgram);
        List<Promocode> listPromocodeTmp = new ArrayList<>();
        for(Program prog:listProgramTmp){
            listPromocodeTmp.addAll(Promocode.getListPromocodeByProgramId(prog.getProgramId()));
        }
        return listPromocodeTmp;
    }
    private List<Promocode> sortListPromoByPercent(List<Program> listProgram) {
        List<Program> listProgramTmp = sortListProgByPercent(listProgram);
        List<Promocode> listPromocodeTmp = new ArrayList<>();
        for(Program prog:listProgramTmp){
            listPromocodeTmp.addAll(Promocode.getListPromocodeByProgramId(prog.getProgramId()));
        }
        return listPromocodeTmp;
    }

    private List<Promocode> sortListPromoByAlphabet(List<Program> listProgram) {
        List<Program> listProgramTmp = sortListProgByAlphabet(listProgram);
        List<Promocode> listPromocodeTmp = new ArrayList<>();
        for(Program prog:listProgramTmp){
            listPromocodeTmp.addAll(Promocode.getListPromocodeByProgramId(prog.getProgramId()));
        }
        return listPromocodeTmp;
    }

    /**
     * Maps the signed-in user's favorite ids to catalog programs, in the order stored in the
     * favorites list. Signed-out users and empty lists give an empty list, never null.
     */
    public List<Program> getListFavoriteProgram(){
        List<Program> listProgram = new ArrayList<>();
        if(App.getInstanceApp().isStateUserAuth() && App.getInstanceApp()
                .getUserData().getListFavorite() != null &&
                App.getInstanceApp().getUserData().getListFavorite().size() > 0){
            // Ids with no matching program are skipped, while a repeated id yields the same
            // program more than once.
            for (Integer favorId:App.getInstanceApp().getUserData().getListFavorite()) {
                Program program = AppData.getProgramById(favorId);
                if(program != null){
                    listProgram.add(program);
                }
            }
        }
        return listProgram;
    }

    /**
     * Runs the Retrofit call with execute, which blocks the calling thread until the response
     * arrives, so it must not run on Android's main thread. Returns the parsed body, or null when
     * an IOException occurs.
     */
    public ResultGetLinks getLinkAsync(Map<String, String> params){
        ResultGetLinks result = null;
        try {
            Call<ResultGetLinks> response = App.getEvdenixRuApi().getLinks(params);
            // Retrofit's body() is null for non-success HTTP statuses, so callers must treat a
            // null result as failure in that case as well.
            result = response.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
