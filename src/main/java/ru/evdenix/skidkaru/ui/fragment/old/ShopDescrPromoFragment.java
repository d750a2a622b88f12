/*
 * Shows one shop's promocodes as an expandable list and, when a user asks to go to the shop,
 * resolves the shop's links through two server POST requests before opening SplashActivity with
 * the final site URL. onCreateView looks up the program, then readJsonFile fills parallel lists
 * that ExpListAdapter reads by group position. A "go to shop" request runs ParseUrlSite
 * (getLinks); its reply is kept in dataJsonObj and goes either to a sign-in dialog or straight to
 * getLinkSuccessResult, which picks a link and builds urlParametersGoto. ParseGoto posts that to
 * "/goto/" and opens SplashActivity. The tasks read urlParameters, urlParametersGoto and open_app
 * from fields, so each must be set before the task is started.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.Promocode;
import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.SplashActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;
import ru.evdenix.skidkaru.utils.Utils;

public class ShopDescrPromoFragment extends Fragment implements DialogFragmentAliexpress.DialogClickListener,
        SignInDialogFragment.OnSignInListener {

    /**
     * Argument keys written by newInstance and read in onCreateView. ARG_OPEN_SITE is cleared in
     * the arguments after it is read, so a recreated view does not start the shop request a second
     * time.
     */
    public static final String  ARG_SHOP        = "ARG_SHOP";
    public static final String  ARG_CPN         = "ARG_CPN";
    public static final String  ARG_OPEN_SITE   = "open_site";

    /**
     * Ключи параметров для передачи в EnterInAccountActivity
     */
    public static final String  INTENT_IS_REG   = "intent_is_reg";
    /**
     * gotoEnterInAccountActivity puts cpnId and pr_id under these keys, together with
     * INTENT_IS_REG.
     */
    public static final String  INTENT_PROMO_ID = "intent_promo_id";
    public static final String  INTENT_PROGRAM_ID  = "intent_program_id";

    /**
     * Index into program.getCashbackRate() that readJsonFile shows when isCommissionRate() is
     * true; that value is then prefixed with "до ".
     */
    private static final int    INDEX_CASH_RATE_MAX          = 1;

    public static final String SYMBOL_PERCENT      = "%";

    /**
     * Reads the lists below by group position, so it only shows correct data after readJsonFile
     * has filled them.
     */
    public ExpListAdapter   mAdapter;
    ExpandableListView      expandableListView;
    List<Integer>           couponId;
    /**
     * Parallel lists built by readJsonFile, one entry per promocode in the same order: index i of
     * each list belongs to the promocode whose id is couponId.get(i), so all six must be appended
     * together.
     */
    List<String>            dateToPromoArr, evdenixPromoArr, cashbackPromoArr, promocodeArr, descrPromo;
    Parcelable              state;

    /** страница буфер */
    Fragment fragment;

    /** JSON объект запроса */
    private JSONObject dataJsonObj;

    String  siteUrl;
    /**
     * Holds the "result" field of whichever server reply was parsed last, ParseGoto or
     * ParseUrlSite.
     */
    int     result;

    String  shopName;
    /**
     * Per-link flags from the last getLinks reply: 1 when the link names a real package_name, else
     * 0. onDialogAppClick indexes it with the position picked in the dialog.
     */
    int[]   openApp;
    /**
     * POST bodies: urlParameters is sent by ParseUrlSite and urlParametersGoto by ParseGoto. Each
     * task reads the field when it runs, so the field has to be assigned before executeOnExecutor.
     */
    String  urlParameters       = "";
    String  urlParametersGoto   = "";
    String  code_goto           = "";
    String  check               = "";
    String  message_inet        = "";
    String  appVersion          = "";
    /**
     * Per-link arrays filled by getLinkSuccessResult; a slot stays null when that key is missing
     * from the link object.
     */
    String[] code = null, package_name = null, message = null;
    /**
     * posCpn keeps 1111 unless cpnId matches a loaded promocode, and readJsonFile only expands a
     * group when it has changed. promoList is the adapter's group count and is never below 1, so
     * an empty shop still shows one placeholder row. isUser is 1 for an authenticated user, else
     * 0, and goes to SplashActivity as "INT". open_app is the flag of the chosen link.
     */
    int     cpnId, open_app = 0, userId = 0, checknum = 0, isUser = 0, posCpn = 1111, promoList = 0;
    /**
     * pr_id is the raw ARG_SHOP argument; idShop is copied from the loaded program and sent to
     * SplashActivity as "PR_ID".
     */
    int     idShop = 0, pr_id;
    Program program = null;

    /**
     * File names read through BaseFunction.openFileInt in onCreateView.
     */
    private static final String FILEUSERID = "userid.txt";
    private static final String FILECHECKNUM = "checknum.txt";

    /** открытие подробного описания магазина сразу после авторизации */
    private boolean mIsOpenShopAfterLogin = false;

    /**
     * Фабрика для создания фрагмента
     * @param IdProg - id магазина
     * @param CpnId - id промокода
     * @return - объект фрагмента
     */
    public static Fragment newInstance(int IdProg, int CpnId, boolean isOpenSite) {
        final Bundle args = new Bundle();
        args.putInt(ARG_SHOP, IdProg);
        args.putInt(ARG_CPN, CpnId);
        // When true, onResume starts the getLinks request for CpnId as soon as the fragment is
        // shown.
        args.putBoolean(ARG_OPEN_SITE, isOpenSite);
        final ShopDescrPromoFragment fragment = new ShopDescrPromoFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    /** метод для отображения фрагмента */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View    view = inflater.inflate(R.layout.fragment_shop_descr_promo, container, false);
        // The list view has to exist before setPositionIndicator and readJsonFile, which both use
        // it.
        expandableListView = view.findViewById(R.id.expandableListView);

        message_inet        = getResources().getString(R.string.no_inet);
        setPositionIndicator();
        state               = expandableListView.onSaveInstanceState();
        // The adapter is created before readJsonFile, which attaches it to the list and notifies
        // it.
        mAdapter            = new ExpListAdapter(getContext());

        pr_id = getArguments().getInt(ARG_SHOP);
        // Read once, then set to false in the arguments, so only the first view creation triggers
        // the automatic open; onResume clears the in-memory flag as well.
        mIsOpenShopAfterLogin = getArguments().getBoolean(ARG_OPEN_SITE, false);
        getArguments().putBoolean(ARG_OPEN_SITE, false);

        // If the lookup throws, program stays null; the first dereference below then throws as
        // well, so shopName, cpnId and the user fields keep their defaults and readJsonFile does
        // not run.
        try {
            program = AppData.getProgramById(pr_id);
        } catch (NullPointerException e) {
            //
        }

        // Kept so the link dialog can use this fragment as its target and call onDialogAppClick on
        // it.
        fragment            = this;
        try {
            idShop          = program.getProgramId();
            shopName        = program.getDisplayName();
            cpnId           = getArguments().getInt(ARG_CPN);
            userId          = BaseFunction.openFileInt(FILEUSERID, getContext());
            checknum        = BaseFunction.openFileInt(FILECHECKNUM, getContext());

            // For a signed-out user check stays "" and is sent empty in both request bodies; a
            // signed-in user's check token is sent instead.
            if (!App.getInstanceApp().isStateUserAuth()) {
                isUser = 0;
            } else {
                isUser = 1;
                check = App.getInstanceApp().getUserData().getUserInfo().getCheck();
            }

            // Needs program, cpnId, mAdapter and expandableListView set first, which the lines
            // above ensure.
            readJsonFile();
        } catch (NullPointerException e) {
            //
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request starts, so later resumes do not start it again.
        if (mIsOpenShopAfterLogin) {
            mIsOpenShopAfterLogin = false;
            if (BaseFunction.isOnline(getContext())) {
                // Set before the task starts because ParseUrlSite reads urlParameters from the
                // field.
                urlParameters = getLinksParameters(cpnId);
                new ParseUrlSite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
                showToastInternetOff();
        }
    }

    /**
     * Переопределяем метод при повороте экрана
     * @param newConfig - конфигурация
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPositionIndicator();
    }

    /**
     * Позиционирование "+" и "-"
     */
    private void setPositionIndicator() {

        // Puts the expand indicator in a band 80 dp to 20 dp from the right edge of the screen. On
        // a 1080 px wide screen with density 3 that band runs from 840 to 1020 px.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).
                getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width =  dm.widthPixels;
        // getPixelsFromDips rounds half up: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        expandableListView.setIndicatorBounds(width - getPixelsFromDips(80), width - getPixelsFromDips(20));
    }

    /**
     * Конвертация dp в пиксели
     * @param dips - значение в dp
     * @return - значение в пикселях
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Called back by the link dialog with the index of the chosen link. That index is used in
     * openApp, package_name and code as built by the last getLinkSuccessResult. This method then
     * takes the same steps as the single-link branch there.
     */
    @Override
    public void onDialogAppClick(int position) {
        // When openApp is null or empty, open_app keeps its current value.
        if (openApp != null && openApp.length > 0) {
            open_app = openApp[position];
        }

        if (open_app == 1) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and that leads to the error dialog instead of a request.
            Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(package_name[position]);
            if (launchIntent != null) {
                // данные пользователя не пустые
                if (App.getInstanceApp().getUserData() != null &&
                        App.getInstanceApp().getUserData().getUserInfo() != null &&
                        App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                    // пользователь авторизован
                    urlParametersGoto   = "code="+code[position]+"&check="+check+"&openApp="+open_app+ "&device=android&appVersion="+appVersion;
                } else {
                    // пользователь не зарегистрирован
                    urlParametersGoto   = "code="+code[position]+"&check="+check+"&openApp="+open_app+ "&device=android&appVersion="+appVersion+"&noauth=1";
                }
                // ParseGoto reads urlParametersGoto and open_app from the fields, and both were
                // set above.
                new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(),
                                android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("                 Ошибка")
                        .setMessage("Приложение магазина " + shopName + " не установлено.")
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            // Web link: no install check is made. "&noauth=1" is added only when the user data
            // holds no check token.
            if (App.getInstanceApp().getUserData() != null &&
                    App.getInstanceApp().getUserData().getUserInfo() != null &&
                    App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                urlParametersGoto   = "code="+code[position]+"&check="+check+"&openApp="+open_app+"&device=android&appVersion="+appVersion;
            } else {
                urlParametersGoto   = "code="+code[position]+"&check="+check+"&openApp="+open_app+"&device=android&appVersion="+appVersion+"&noauth=1";
            }
            new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Диалоговое окно "Вход в аккаунт"
     */
    @Override
    public void onSignInClickSignIn() {
        // Login; onSignInClickReg passes true for registration instead.
        gotoEnterInAccountActivity(false);
    }

    /**
     * Диалоговое окно "Зарегистрироваться"
     */
    @Override
    public void onSignInClickReg() {
        gotoEnterInAccountActivity(true);
    }

    @Override
    public void onSignInClickContinue() {
        // Continue without logging in. This reuses the getLinks reply that ParseUrlSite kept in
        // dataJsonObj and goes on only when its result is 1. Because no check token exists,
        // getLinkSuccessResult will add "&noauth=1".
        if (BaseFunction.isOnline(getActivity())) {
            try {
                if (dataJsonObj != null && dataJsonObj.has("result") && dataJsonObj.getInt("result") == 1) {
                    getLinkSuccessResult(dataJsonObj);
                }
            } catch (JSONException e) {
                showToastProgOff();
                DebugLog.e("onSignInClickContinue", e.toString());
            }
        } else {
            showToastInternetOff();
        }
    }

    /**
     * Starts the login or registration screen with the ids and then finishes the host activity, so
     * this fragment goes away as well.
     */
    private void gotoEnterInAccountActivity(boolean isReg) {
        final Intent intent = new Intent(getActivity(), EnterInAccountActivity.class);
        intent.putExtra(INTENT_PROMO_ID, cpnId);
        intent.putExtra(INTENT_PROGRAM_ID, pr_id);
        intent.putExtra(INTENT_IS_REG, isReg);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void showToastInternetOff() {
        Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
    }

    private void showToastProgOff() {
        Toast.makeText(getActivity(), "Магазин недоступен.", Toast.LENGTH_SHORT).show();
    }

    private void showToastWithMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills parallel arrays with one slot per entry of "links", keyed by position. A key missing
     * from an entry leaves that slot null (priority 0), and openApp 0 when package_name is
     * absent. The count and the first priority then pick the route. With one link it goes straight to ParseGoto.
     * With several and priority[0] == 0 the user chooses in DialogFragmentAliexpress. With several
     * and priority[0] > 0 the first usable link is chosen automatically. An empty "links" array
     * matches no branch, so nothing happens.
     */
    private void getLinkSuccessResult(JSONObject js) throws JSONException {
        // получаем список ссылок
        JSONArray links = js.getJSONArray("links");
        // массив JSON объектов ссылок
        JSONObject [] linkObjects;

        // массив приоритетов (a link without a priority counts as priority 0)
        int         [] priority; // priority

        // массив короткого описания
        String      [] title; // title

        // массив описания
        String      [] text; // description

        // Every array is replaced with one slot per link, so slots from an earlier reply cannot
        // mix with this one. open_app is reset to 0 so a stale app flag does not carry over.
        linkObjects = new JSONObject[links.length()];
        priority = new int[linkObjects.length];

        code = new String[linkObjects.length];
        title = new String[linkObjects.length];
        text = new String[linkObjects.length];
        message = new String[linkObjects.length];
        package_name = new String[linkObjects.length];
        openApp = new int[linkObjects.length];
        open_app = 0;

        for (int i = 0; i < linkObjects.length; i ++) {
            linkObjects[i] = links.getJSONObject(i);

            // Each key is optional: a missing one leaves the slot null, and a missing priority
            // leaves 0.
            if (linkObjects[i].has("code"))
                code[i]         = linkObjects[i].getString("code");

            if (linkObjects[i].has("priority"))
                priority[i]     = linkObjects[i].getInt("priority");

            if (linkObjects[i].has("title"))
                title[i]        = linkObjects[i].getString("title");

            if (linkObjects[i].has("text"))
                text[i]         = linkObjects[i].getString("text");

            if (linkObjects[i].has("message"))
                message[i]      = linkObjects[i].getString("message");

            if (linkObjects[i].has("package_name")) {
                // The text "null" counts as no package: the slot holds "null" and openApp stays 0,
                // so openApp[i] is 1 only for a real package name.
                if (!linkObjects[i].getString("package_name").equals("null")) {
                    package_name[i]= linkObjects[i].getString("package_name");
                    openApp[i] = 1;
                } else {
                    package_name[i] = "null";
                    openApp[i] = 0;
                }
            }
        }

        // One link leaves no choice, so it is used directly, provided its app is installed when it
        // is an app link.
        if (linkObjects.length == 1) {
            code_goto = code[0];
            open_app = openApp[0];

            if (open_app == 1) {
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(package_name[0]);
                if (launchIntent != null) {
                    if (App.getInstanceApp().getUserData() != null &&
                            App.getInstanceApp().getUserData().getUserInfo() != null &&
                            App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                        urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                    } else {
                        urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion+"&noauth=1";
                    }
                    new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                            new androidx.appcompat.view.ContextThemeWrapper(getActivity(),
                                    android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle("                 Ошибка")
                            .setMessage("Приложение магазина " + shopName + " не установлено.")
                            .setCancelable(false)
                            .setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                if (App.getInstanceApp().getUserData() != null &&
                        App.getInstanceApp().getUserData().getUserInfo() != null &&
                        App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                    urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                } else {
                    urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion+"&noauth=1";
                }
                new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (linkObjects.length > 1 && priority[0] == 0) {
            // The dialog receives arrays in the same order as code and package_name in this
            // fragment, so the position it reports back maps onto those fields.
            DialogFragment newFragment = new DialogFragmentAliexpress();
            Bundle args = new Bundle();
            args.putString("shopname", shopName);
            args.putIntArray("open_app", openApp);
            args.putStringArray("title", title);
            args.putStringArray("message", message);
            args.putStringArray("text", text);
            newFragment.setArguments(args);
            // Target request code 1; the dialog reaches this fragment through DialogClickListener.
            newFragment.setTargetFragment(fragment, 1);
            newFragment.show(getFragmentManager(), "dialog");
        } else if (linkObjects.length > 1 && priority[0] > 0) {
            // Walks the links in array order and stops at the first usable one; open records
            // whether any request was started.
            boolean open = false;
            for (int k = 0; k < linkObjects.length; k++) {
                open_app = openApp[k];
                if (open_app == 1) {
                    // openApp[k] is 1 only when package_name exists and is not "null", so reading
                    // the key again here is safe from JSONException.
                    Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(linkObjects[k].getString("package_name"));
                    if (launchIntent != null) {

                        if (App.getInstanceApp().getUserData() != null &&
                                App.getInstanceApp().getUserData().getUserInfo() != null &&
                                App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                            urlParametersGoto = "code=" + code[k] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                        } else {
                            urlParametersGoto = "code=" + code[k] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion+"&noauth=1";
                        }

                        // Set before the request starts so the "not installed" dialog below is
                        // skipped.
                        open = true;
                        // No message, or the text "null", means the link carries no message.
                        if (message[k] != null && !message[k].equals("null")) {
                            Toast.makeText(getContext(), message[k], Toast.LENGTH_LONG).show();
                        }
                        new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    } else {
                        // App not installed: its message is shown and the loop tries the next
                        // link.
                        if (message[k] != null && !message[k].equals("null")) {
                            Toast.makeText(getContext(), message[k], Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A web link is always usable, so it ends the loop. For example, links [app
                    // not installed, web] show the first link's message, then pick the web link
                    // with openApp 0.
                    open = true;

                    if (App.getInstanceApp().getUserData() != null &&
                            App.getInstanceApp().getUserData().getUserInfo() != null &&
                            App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                        urlParametersGoto = "code=" + code[k] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                    } else {
                        urlParametersGoto = "code=" + code[k] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion+"&noauth=1";
                    }

                    if (message[k] != null && !message[k].equals("null")) {
                        Toast.makeText(getContext(), message[k], Toast.LENGTH_LONG).show();
                    }

                    new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
            }
            // Reached only when every link is an app link and none of those apps is installed.
            if (!open) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                        new androidx.appcompat.view.ContextThemeWrapper(getActivity(),
                                android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("                 Ошибка")
                        .setMessage("Приложение магазина " + shopName + " не установлено.")
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * The getLinks parameters that ParseUrlSite posts for one promocode of this shop.
     */
    private String getLinksParameters(int promocodeId) {
        // Requires program to be non-null. check is "" for a signed-out user.
        return "action=getLinks&check="+check+
                "&program_id=" + String.valueOf(program.getProgramId()) +
                "&promocode_id=" + String.valueOf(promocodeId) +
                "&device=android&appVersion="+appVersion;
    }

    public void readJsonFile() {
        // Builds the adapter's lists from the stored Promocode records of this program, in the
        // order that call returns them.
        final List<Promocode> promocodeList = Promocode.getListPromocodeByProgramId(program.getProgramId());

        dateToPromoArr = new ArrayList<>();
        evdenixPromoArr = new ArrayList<>();
        cashbackPromoArr = new ArrayList<>();
        promocodeArr = new ArrayList<>();
        descrPromo = new ArrayList<>();
        couponId = new ArrayList<>();

        for (Promocode promocode : promocodeList) {

            // appVersion is only assigned inside this loop, so with no promocodes it keeps its
            // initial empty value in later requests.
            appVersion = "";
            try {
                appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Парсим JSON файл промокода
            dateToPromoArr.add(getResources().getString(R.string.before) + " " + promocode.getDateTo());
            promocodeArr.add(promocode.getPromocode());
            descrPromo.add(promocode.getDescription());
            couponId.add(promocode.getPromocodeId());

            // Position of the promocode requested through ARG_CPN; it is expanded once the list is
            // attached.
            if (cpnId == promocode.getPromocodeId())
                posCpn = couponId.indexOf(promocode.getPromocodeId());

            evdenixPromoArr.add(promocode.getName());

            // Cashback line, e.g. with isCommissionRate() true and a rate array whose max entry is
            // 7: "+ <cashback_dcase> до 7 %" when the promocode is a percent one. "до " is also
            // added when the program lists more than one commission.
            StringBuilder cashback = new StringBuilder();
            cashback.append("+ ").append(getResources().getString(R.string.cashback_dcase)).append(" ");
            if(program.getListCommission().size() > 1 || program.isCommissionRate())
                cashback.append("до ");

            cashback.append(program.isCommissionRate() ? Utils.doubleToStringFormatDecimal(program.getCashbackRate()[INDEX_CASH_RATE_MAX]) :
                    Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent()));

            cashback.append(" ");

            // The unit comes from the promocode's own flag: the program currency symbol for a
            // fixed amount, "%" otherwise.
            if (!promocode.isCommissionPercent())
                cashback.append(AppData.getCurrencySymbolById(program.getCurrencyId()));
            else
                cashback.append(SYMBOL_PERCENT);


            cashbackPromoArr.add(cashback.toString());
        }

        // An empty shop still gets one group, which the adapter shows as the "no promocodes" row
        // with no children.
        if (couponId.size() == 0) {
            promoList = 1;
        } else {
            promoList = couponId.size();
        }
        mAdapter.notifyDataSetChanged();

        // The adapter is attached only after the lists are complete, so the first layout reads
        // full data.
        expandableListView.setAdapter(mAdapter);
        expandableListView.requestLayout();


            // Expands the requested promocode and scrolls one row past it so its child is visible,
            // except for the last group. With 5 promocodes, posCpn 2 scrolls to 3, while posCpn 4
            // scrolls to 4.
            if (posCpn != 1111) {
                expandableListView.expandGroup(posCpn);
                if(posCpn != couponId.size() - 1) {
                    expandableListView.smoothScrollToPosition(posCpn + 1);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    expandableListView.smoothScrollToPosition(posCpn);
                    mAdapter.notifyDataSetChanged();
                }
            }
    }

    /**
     * Each promocode is one group row: name, cashback and end date. Its single child holds the
     * description, the code and the "in shop" button. All text comes from the fragment's lists by
     * group position.
     */
    public class ExpListAdapter extends BaseExpandableListAdapter {

        private Context mContext;

        public ExpListAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getGroupCount() {
            // promoList, set in readJsonFile; it is 1 for an empty shop.
            return promoList;
        }

        //Здесь вернём количество элементов
        @Override
        public int getChildrenCount(int groupPosition) {
            // The placeholder group of an empty shop has no child; every real promocode has
            // exactly one.
            if (couponId.size() == 0)
                return 0;
            else
                return 1;
        }
        //Игнорируем эти методы. Оставляем их без изменения

        @Override
        public Object getGroup(int groupPosition) {
            // Groups and children are identified by position, and hasStableIds reports them
            // stable.
            return groupPosition;
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }

        //Создаём родительские View
        TextView textViewInfo;
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // The layout is chosen when a row is first inflated: the empty-state row when there
            // are no promocodes, the promocode row otherwise.
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (couponId.size() == 0) {
                    v = inflater.inflate(R.layout.list_favorite_empty, null);
                } else {
                    v = inflater.inflate(R.layout.list_promocode, null);
                    notifyDataSetChanged();
                }
            }
            // A recycled row is filled again, so it shows this group's promocode.
            if (couponId.size() == 0) {
                textViewInfo = (TextView) v.findViewById(R.id.textViewInfo);
                textViewInfo.setText(getResources().getString(R.string.no_promocodes));
            } else {
                TextView tvText = (TextView) v.findViewById(R.id.tvItemPromoCashback) ;
                TextView tvTextCashback2 = (TextView) v.findViewById(R.id.textViewCashback2) ;
                TextView tvDateTo = (TextView) v.findViewById(R.id.textViewDateTo);
                tvText.setText(evdenixPromoArr.get(groupPosition));
                tvTextCashback2.setText(cashbackPromoArr.get(groupPosition));
                tvDateTo.setText(dateToPromoArr.get(groupPosition));
                tvText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            return v;
        }

        //Создаём дочерние View
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Inflated only when there is data; with no promocodes convertView is returned
            // unchanged, which getChildrenCount 0 keeps from being requested.
            View childView = convertView;
            if (childView == null && couponId.size() != 0) {
                LayoutInflater inflater = (LayoutInflater) mContext.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                childView = inflater.inflate(R.layout.list_promocode_descr, null);
            }

            if (couponId.size() != 0) {
                TextView textPromoDescr = (TextView) childView.findViewById(R.id.textViewPromoDescr);
                textPromoDescr.setText(descrPromo.get(groupPosition));

                TextView promoTxt = (TextView) childView.findViewById(R.id.textViewPromocode);
                promoTxt.setText(promocodeArr.get(groupPosition));

                Button inShop = (Button) childView.findViewById(R.id.buttonInShop);

                // A new listener is set on every bind, so a recycled child sends the id of the
                // group it now shows.
                inShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseFunction.isOnline(getContext())) {
                            // getLinks for this group's promocode; the reply then goes through
                            // ParseUrlSite.onPostExecute.
                            urlParameters = getLinksParameters(couponId.get(groupPosition));
                            new ParseUrlSite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Captured for both copy listeners; tap and long press copy the same code as plain
                // text.
                CharSequence promo = promocodeArr.get(groupPosition);
                promoTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", promo);
                        clipboard.setPrimaryClip(clip);

                        String copy = getResources().getString(R.string.promo_copy);
                        Toast.makeText(getContext(), copy, Toast.LENGTH_SHORT).show();
                    }
                });

                // Returns false, so the long press is reported as not consumed after the code is
                // copied.
                promoTxt.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", promo);
                        clipboard.setPrimaryClip(clip);

                        String copy = getResources().getString(R.string.promo_copy);
                        Toast.makeText(getContext(), copy, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            }
            return childView;
        }
        //Если необходимо, чтобы дочерние элементы тоже реагировали на события,
        //то нужно переопределить и этот метод.
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Posts urlParametersGoto to the "/goto/" path under the R.string.mode base address. A reply
     * with result 1 opens SplashActivity with its site_url; any other result shows the reply's
     * message.
     */
    private class ParseGoto extends AsyncTask<Void, Void, String> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        protected String doInBackground(Void... params) {
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Lowers the thread's Linux priority to 9 after the Java priority was raised.
                android.os.Process.setThreadPriority(9);
                URL
                        url = new URL(getResources().getString(R.string.mode) + "/goto/");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // A one-second connect timeout. Any failure is only printed, and resultJson stays
                // "", which then fails JSON parsing in onPostExecute and nothing is shown.
                urlConnection.setConnectTimeout(1000);
                urlConnection.setDoOutput(true);

                // The body is written as raw bytes of the already built query string, with no
                // extra encoding.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParametersGoto);
                wr.flush();
                wr.close();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            // If the fragment has been detached by the time the reply arrives, the reply is
            // dropped.
            if(getActivity() != null) {
                JSONObject dataJsonObj = null;
                try {
                    dataJsonObj = new JSONObject(strJson);
                    result = dataJsonObj.getInt("result");
                    if (result == 1) {
                        final String siteUrl = dataJsonObj.getString("site_url");

                        // Both branches open SplashActivity with the same URL, auth flag and shop
                        // id; "EXT" = 2 is added only when the chosen link was an app link.
                        if (open_app == 0) {
                            Intent myIntent = new Intent(getContext(), SplashActivity.class);
                            // This fragment's class name is recorded with the flag before
                            // SplashActivity starts.
                            App.getInstanceApp().setShowProgramInBrowser(true, ShopDescrPromoFragment.class.getName());
                            myIntent.putExtra("URL", siteUrl);
                            myIntent.putExtra("INT", isUser);
                            myIntent.putExtra("PR_ID", idShop);
                            startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(getContext(), SplashActivity.class);
                            App.getInstanceApp().setShowProgramInBrowser(true, ShopDescrPromoFragment.class.getName());
                            myIntent.putExtra("URL", siteUrl);
                            myIntent.putExtra("INT", isUser);
                            myIntent.putExtra("PR_ID", idShop);
                            myIntent.putExtra("EXT", 2);
                            startActivity(myIntent);
                        }
                    } else {
                        Toast.makeText(getContext(),
                                dataJsonObj.getString("message"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (NullPointerException e) {

                }
            }
        }
    }

    /**
     * Posts urlParameters (the getLinks query) to "/ajax/api_mobile.php?" under the R.string.mode
     * base address. It keeps the reply in dataJsonObj so that onSignInClickContinue can reuse it
     * after the sign-in dialog.
     */
    private class ParseUrlSite extends AsyncTask<Void, Void, String> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        protected String doInBackground(Void... params) {
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Same thread priority settings as ParseGoto.
                android.os.Process.setThreadPriority(9);
                URL
                        url = new URL(getResources().getString(R.string.mode) + "/ajax/api_mobile.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Same one-second timeout; on failure the empty body makes JSON parsing in
                // onPostExecute throw.
                urlConnection.setConnectTimeout(1000);
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            if(getActivity() != null) {
                // Cleared first, so a reply that fails to parse leaves dataJsonObj null and a
                // later onSignInClickContinue does nothing.
                dataJsonObj = null;
                try {
                    dataJsonObj = new JSONObject(strJson);
                    result = dataJsonObj.getInt("result");
                    // result 1 means the links can be used; 0 shows the server's message; any
                    // other value is ignored.
                    if (result == 1) {

                        // Если пользователь не авторизирован
                        if (App.getInstanceApp().getUserData() == null ||
                                App.getInstanceApp().getUserData().getUserInfo() == null ||
                                App.getInstanceApp().getUserData().getUserInfo().getCheck() == null) {
                            // A user without a check token is first offered sign-in, registration
                            // or continue; the dialog's callbacks come back to this fragment.
                            final SignInDialogFragment dialogin = SignInDialogFragment.newInstance(ShopDescrPromoFragment.this);
                            dialogin.setCancelable(true);
                            dialogin.show(getActivity().getSupportFragmentManager(), "tag");
                        } else {
                            // Signed-in path: the kept links are handled at once.
                            getLinkSuccessResult(dataJsonObj);
                        }
                    } else if (result == 0) {
                        Toast.makeText(getContext(), dataJsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    //
                }
            }
        }
    }

}
