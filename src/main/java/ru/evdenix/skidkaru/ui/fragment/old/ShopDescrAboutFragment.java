/*
 * Shows one shop's cashback terms and, when the go-to-shop button is tapped, asks the server for
 * the shop's outgoing links and opens one of them. onCreateView reads the arguments, fills the
 * views from the cached Program through readJsonFile and builds urlParameters. The button runs
 * ParseUrlSite, whose answer either goes straight to getLinksSuccessResult or is kept in
 * dataJsonObj while a sign-in dialog is shown. getLinksSuccessResult fills parallel per-link
 * arrays and picks a link: directly, by priority, or through a choice dialog that calls back
 * onDialogAppClick. Each pick builds urlParametersGoto and runs ParseGoto, which reads the shared
 * open_app field to decide how SplashActivity opens the returned site_url.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.SplashActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;
import ru.evdenix.skidkaru.utils.Utils;

/**
 * Serves as the callback target for both the link-choice dialog and the sign-in dialog, so their
 * results come back into onDialogAppClick and the three onSignInClick methods of this same
 * instance.
 */
public class ShopDescrAboutFragment extends Fragment implements DialogFragmentAliexpress.DialogClickListener, SignInDialogFragment.OnSignInListener {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    public static final String ARG_SHOP = "ARG_SHOP";
    public static final String ARG_CPN = "ARG_CPN";
    /**
     * Extras put on the intent to EnterInAccountActivity so it knows the shop id and whether
     * registration was chosen.
     */
    public static final String INTENT_PROGRAM_ID = "intent_program_id";
    public static final String INTENT_IS_REG = "intent_is_reg";
    public static final String INTENT_PROMO_ID = "intent_promo_id";
    public static final String ARG_OPEN_SITE = "open_site";
    /**
     * File names handed to BaseFunction.openFileInt to load userId and checknum when the view is
     * created.
     */
    private static final String FILEUSERID = "userid.txt";
    private static final String FILECHECKNUM = "checknum.txt";
    /**
     * Positions in the two-element array from getCashbackRate; only the maximum is displayed.
     */
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;
    /**
     * Shown next to the amount when the program's commission is a percentage, in place of a
     * currency symbol.
     */
    private static final String SYMBOL_PERCENT = "%";
    Bitmap bitmap;
    private ImageView imageViewLogo, imageViewSpec;
    private TextView textViewHold;
    private TextView textViewNumCash;
    private TextView textViewValut;
    private TextView textViewShopDescr;
    private TextView textViewAppruveDesc;
    private TextView tvTitleGeneralAttr;
    private TextView tvTextGeneralAttr;
    private TextView tvTitleIndividualAttr;
    private TextView tvTextIndividualAttr;
    private Fragment fragment;
    private ScrollView scrollView;
    /**
     * Code of the only link when the getLinks answer holds exactly one link.
     */
    private String code_goto = "";
    /**
     * POST body for the getLinks request, built once in readJsonFile from check, idShop and
     * appVersion.
     */
    private String urlParameters;
    /**
     * POST body for the /goto/ request; rebuilt before every ParseGoto run, so it always belongs
     * to the most recently chosen link.
     */
    private String urlParametersGoto;
    private Button buttonIntoShop;
    private Program program = null;
    private ProgressBar mProgressBar;
    private String shopName;
    /**
     * User token sent with every request; it stays an empty string when the user is not signed in.
     */
    private String check = "";
    private String appVersion = "";
    /**
     * Parallel arrays indexed by position in the server's links array; all are reallocated on each
     * getLinksSuccessResult call, and a field missing from a link leaves its slot null.
     */
    private String[] code = null;
    private String[] package_name = null;
    private String[] message = null;
    private String message_inet;
    private int userId = 0;
    private int checknum = 0;
    private int isUser = 0; //0 =false, 1 = true
    private int idShop = 0;
    private int coupon = 0;
    private int result;
    /**
     * 1 when the chosen link opens in the shop's own app, 0 for the browser; ParseGoto reads it
     * when its request finishes, so it must be set before that task is started.
     */
    private int open_app = 0;
    /**
     * Per-link app flags filled from package_name: 1 for a real package name, 0 for the text
     * "null" or a missing key.
     */
    private int[] openApp;
    /**
     * Last getLinks answer, kept so that onSignInClickContinue can go on with it after the sign-in
     * dialog without asking the server again.
     */
    private JSONObject dataJsonObj;
    //Флаг, для проверки, отображать сайт после авторизации, или нет.
    private boolean mIsOpenShopAfterLogin = false;

    /**
     * Packs the shop id, coupon and open-site flag into arguments; passing openSite as true makes
     * onResume press the shop button once on its own.
     */
    public static Fragment newInstance(int idShop, int coupon, boolean openSite) {
        Bundle args = new Bundle();
        args.putInt(ShopDescrAboutFragment.ARG_SHOP, idShop);
        args.putInt(ShopDescrAboutFragment.ARG_CPN, coupon);
        args.putBoolean(ShopDescrAboutFragment.ARG_OPEN_SITE, openSite);
        Fragment fragmentShopDescr = new ShopDescrAboutFragment();
        fragmentShopDescr.setArguments(args);
        return fragmentShopDescr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On failure appVersion stays an empty string and every request carries an empty
        // appVersion value.
        try {
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        coupon = getArguments().getInt(ARG_CPN);

        fragment = this;
        idShop = getArguments().getInt(ARG_SHOP);
        // The flag is read and then cleared in the arguments, so a fragment rebuilt later from the
        // same arguments does not open the shop a second time.
        mIsOpenShopAfterLogin = getArguments().getBoolean(ARG_OPEN_SITE, false);
        getArguments().putBoolean(ARG_OPEN_SITE, false);

        // Cached program data that readJsonFile uses to fill every text and image view.
        program = AppData.getProgramById(idShop);

        View view = inflater.inflate(R.layout.fragment_shop_descr_about, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scrollViewShop);

        imageViewLogo = (ImageView) view.findViewById(R.id.imageViewLogoEvdenix);
        buttonIntoShop = (Button) view.findViewById(R.id.buttonIntoShop);

        imageViewSpec = (ImageView) view.findViewById(R.id.imageViewSpec);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pbGotoShop);
        textViewNumCash = (TextView) view.findViewById(R.id.textViewNumCash);
        textViewValut = (TextView) view.findViewById(R.id.tvItemPromoCurrency);
        textViewShopDescr = (TextView) view.findViewById(R.id.textViewShopDescr);

        textViewHold = (TextView) view.findViewById(R.id.textViewHold);
        textViewAppruveDesc = (TextView) view.findViewById(R.id.textViewAppruve);

        //General Attribute
        tvTitleGeneralAttr = (TextView) view.findViewById(R.id.tvTitleGeneralAttr);
        tvTextGeneralAttr = (TextView) view.findViewById(R.id.tvTextGeneralAttr);

        //Individual Attribute
        tvTitleIndividualAttr = (TextView) view.findViewById(R.id.tvTitleIndividualAttr);
        tvTextIndividualAttr = (TextView) view.findViewById(R.id.tvTextIndividualAttr);


        mProgressBar.setIndeterminate(true);
        //GetText objects
        message_inet = getResources().getString(R.string.no_inet);

        buttonIntoShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when online: the getLinks request starts and the button is swapped for the
                // spinner until onPostExecute swaps them back.
                if (BaseFunction.isOnline(getContext()) == true) {
                    new ParseUrlSite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    enableProgressBar();
                } else {
                    Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                }
            }
        });

        userId = BaseFunction.openFileInt(FILEUSERID, getContext());
        checknum = BaseFunction.openFileInt(FILECHECKNUM, getContext());

        // isUser goes to SplashActivity as the INT extra; check is taken from the user info only
        // when the user is signed in.
        if ((App.getInstanceApp().isStateUserAuth() == false)) {
            isUser = 0;
        } else {
            isUser = 1;
            check = App.getInstanceApp().getUserData().getUserInfo().getCheck();
        }

        // Must run after check and appVersion are set, because their current values are copied
        // into urlParameters there.
        readJsonFile();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the click so each arrival triggers a single request;
        // performClick runs the same online check as a real tap.
        if (mIsOpenShopAfterLogin) {
            mIsOpenShopAfterLogin = false;
            if (buttonIntoShop != null) {
                buttonIntoShop.performClick();
            }
        }
    }

    /**
     * Hides the button and shows the spinner so a second tap cannot start another request; the
     * null checks let it run before the views exist.
     */
    private void enableProgressBar() {
        if (buttonIntoShop != null && mProgressBar != null) {
            buttonIntoShop.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(100);
        }
    }

    /**
     * Reverse of enableProgressBar; both tasks call it first in onPostExecute, so the button comes
     * back whatever the result.
     */
    private void disableProgressBar() {
        if (mProgressBar != null && buttonIntoShop != null) {
            mProgressBar.setVisibility(View.GONE);
            buttonIntoShop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * item is the position picked in the choice dialog, which was built from the same arrays in
     * the same order, so it indexes code, package_name and openApp directly.
     */
    @Override
    public void onDialogAppClick(int item) {
        // When openApp was never filled, open_app keeps its previous value and that decides the
        // branch.
        if (openApp != null && openApp.length > 0) {
            open_app = openApp[item];
        }
        if (open_app == 1) {// если открываем приолжением
            // getLaunchIntentForPackage returns null when the shop's app is not installed or has
            // no launcher entry; the error dialog is shown instead of a request.
            if (getContext().getPackageManager().getLaunchIntentForPackage(package_name[item]) != null) {// получаем имя пакета

                // noauth=1 is added when the stored user info has no check token; check itself is
                // then the empty string.
                if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                        && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                    urlParametersGoto = "code=" + code[item] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                } else {
                    urlParametersGoto = "code=" + code[item] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion + "&noauth=1";
                }
                new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {// выводим окно с ошибкой
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("                 Ошибка");
                builder.setMessage("Приложение магазина " + shopName + " не установлено.").setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {// а по обычному
            // A null code is replaced by an empty string, because plain concatenation would
            // otherwise send the text "null", for example "code=null&check=...".
            String codeValue = (code[item] != null) ? code[item] : "";
            if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                    && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                urlParametersGoto = "code=" + codeValue + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
            } else {
                urlParametersGoto = "code=" + codeValue + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion + "&noauth=1";
            }
            new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSignInClickSignIn() {
        gotoEnterInAccountActivity(false);
    }

    @Override
    public void onSignInClickReg() {
        gotoEnterInAccountActivity(true);
    }

    @Override
    public void onSignInClickContinue() {
        // Goes on without signing in, using the getLinks answer stored by ParseUrlSite; nothing
        // happens unless that answer has result equal to 1, and a malformed answer shows the
        // shop-unavailable toast.
        if (BaseFunction.isOnline(getActivity()) == true) {
            try {
                if (dataJsonObj != null && dataJsonObj.has("result") && dataJsonObj.getInt("result") == 1) {
                    getLinksSuccessResult(dataJsonObj);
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
     * Opens the sign-in or registration screen with this shop's id, then finishes the host
     * activity, which also ends this fragment.
     */
    private void gotoEnterInAccountActivity(boolean isReg) {
        Intent intent = new Intent(getActivity(), EnterInAccountActivity.class);
        intent.putExtra(INTENT_PROGRAM_ID, idShop);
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
     * Copies each link's fields into the per-link arrays, then chooses by count and by the first
     * link's priority: one link is opened at once, several links with priority 0 go to a choice
     * dialog, and several with a positive priority are tried in order. An empty links array, or a
     * negative first priority with several links, reaches no branch and nothing is opened.
     */
    private void getLinksSuccessResult(JSONObject result) throws JSONException {
        JSONArray jsonArray = result.getJSONArray("links");
        int len = jsonArray.length();
        final JSONObject[] jsonArrayObject = new JSONObject[len];
        // A link without a priority counts as priority 0.
        final int[] priority = new int[len];
        code = new String[len];
        String[] title = new String[len];
        String[] text = new String[len];
        message = new String[len];
        package_name = new String[len];
        openApp = new int[len];
        // Reset here so a value left from an earlier pick does not decide the branch for the new
        // links.
        open_app = 0;

        for (int i = 0; i < len; i++) {
            jsonArrayObject[i] = jsonArray.getJSONObject(i);

            if (jsonArrayObject[i].has("code")) {
                code[i] = jsonArrayObject[i].getString("code");
            }
            if (jsonArrayObject[i].has("priority")) {
                priority[i] = jsonArrayObject[i].getInt("priority");
            }
            if (jsonArrayObject[i].has("title")) {
                title[i] = jsonArrayObject[i].getString("title");
            }
            if (jsonArrayObject[i].has("text")) {
                text[i] = jsonArrayObject[i].getString("text");
            }
            if (jsonArrayObject[i].has("message")) {
                message[i] = jsonArrayObject[i].getString("message");
            }

            if (jsonArrayObject[i].has("package_name")) {// проверяем на наличие такого параметра
                // The server can send the text "null" as a package name; such a link is treated as
                // a browser link with openApp 0.
                if (!jsonArrayObject[i].getString("package_name").equals("null")) {
                    package_name[i] = jsonArrayObject[i].getString("package_name");
                    openApp[i] = 1;
                } else {
                    package_name[i] = "null";
                    openApp[i] = 0;
                }
            }
        }

        // With one link there is no choice to make, so it is opened straight away, through the app
        // if it has a package name and the app is installed.
        if (len == 1) {

            code_goto = code[0];
            open_app = openApp[0];

            if (open_app == 1) {// открываем приолжением
                if (getContext().getPackageManager().getLaunchIntentForPackage(package_name[0]) != null) { // получаем имя пакета

                    if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                            && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                        urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                    } else {
                        urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion + "&noauth=1";
                    }
                    new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // The progress bar is shown again here, since ParseUrlSite already restored
                    // the button before this method ran.
                    enableProgressBar();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle("                 Ошибка");
                    builder.setMessage("Приложение магазина " + shopName + " не установлено.").setCancelable(false)
                            .setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {// по обычному
                if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                        && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                    urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                } else {
                    urlParametersGoto = "code=" + code_goto + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion + "&noauth=1";
                }
                new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        } else if (len > 1 && priority[0] == 0) { // priority = 0 then
            try {
                DialogFragment dlg = new DialogFragmentAliexpress();
                Bundle args = new Bundle();
                args.putString("shopname", shopName);
                args.putIntArray("open_app", openApp);
                args.putStringArray("title", title);
                args.putStringArray("message", message);
                args.putStringArray("text", text);
                dlg.setArguments(args);
                dlg.setTargetFragment(fragment, 1);
                // Showing a dialog after the host state is saved throws IllegalStateException; it
                // is caught so the choice is simply not shown.
                dlg.show(getFragmentManager(), "dialog");
                buttonIntoShop.setEnabled(true);
            } catch (IllegalStateException e) {
            }

        } else if (len > 1 && priority[0] > 0) { // priority > 0 then // проверка на виды запуска приложений пакадж

            // Stays true until a usable link is found; it both ends the loop and signals the error
            // dialog afterwards.
            final boolean continueFlag[] = {true};

            for (int i = 0; continueFlag[0] == true && len > i; i++) {

                open_app = openApp[i];

                if (open_app == 1) {// открываем приолжением
                    // Reads package_name from the JSON again; getString throws JSONException if
                    // the key is absent, and the exception reaches the caller.
                    if (getContext().getPackageManager().getLaunchIntentForPackage(jsonArrayObject[i].getString("package_name")) != null) { // получаем имя пакета

                        if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                                && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                            urlParametersGoto = "code=" + code[i] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                        } else {
                            urlParametersGoto = "code=" + code[i] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion + "&noauth=1";
                        }

                        // Entries with no message, or the text "null" as their message, produce no
                        // toast.
                        if (message[i] != null && !message[i].equals("null")) {
                            Toast.makeText(getContext(), message[i], Toast.LENGTH_LONG).show();
                        }

                        new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // прерываем цикл так как нашли подходящий вариант
                        continueFlag[0] = false;
                    } else {
                        // An app link whose app is missing still shows its message before the loop
                        // moves to the next link.
                        if (message[i] != null && !message[i].equals("null")) {
                            Toast.makeText(getContext(), message[i], Toast.LENGTH_LONG).show();
                        }

                    }

                } else {// по обычному

                    if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                            && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                        urlParametersGoto = "code=" + code[i] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion;
                    } else {
                        urlParametersGoto = "code=" + code[i] + "&check=" + check + "&openApp=" + open_app + "&device=android&appVersion=" + appVersion + "&noauth=1";
                    }

                    if (message[i] != null && !message[i].equals("null")) {
                        Toast.makeText(getContext(), message[i], Toast.LENGTH_LONG).show();
                    }

                    new ParseGoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // прерываем цикл
                    continueFlag[0] = false;
                }
            }

            // Reached only when every link was an app link whose app is not installed.
            if (continueFlag[0] == true) {  // ничего не нашли потому что нет подходящих приложений
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("                 Ошибка");
                builder.setMessage("Приложение магазина " + shopName + " не установлено.").setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Fills the description screen from program: logo, cashback amount with its unit, description,
     * hold and approval texts, and the two attribute blocks, then builds urlParameters.
     */
    public void readJsonFile() {
        try {

            shopName = program.getDisplayName();


            try {
                // getIdentifier returns 0 when no drawable named logo_ plus the program id exists;
                // Picasso rejects a zero placeholder id with IllegalArgumentException, and the
                // catch loads the same logo with the generic placeholder.
                int id = this.getResources().getIdentifier("logo_" + program.getProgramId(), "drawable", "ru.evdenix.skidkaru");
                Picasso.with(getContext())
                        .load(program.getLogoPath())
                        .placeholder(id)
                        .error(id)
                        .into(imageViewLogo);

            } catch (IllegalArgumentException ie) {
                Picasso.with(getContext())
                        .load(program.getLogoPath())
                        .placeholder(R.drawable.load_logo)
                        .error(R.drawable.load_logo)
                        .into(imageViewLogo);
            }

            //set cash in %
            String upTo = "";

            // The "up to" prefix is used when there are several commissions or a rate range; a
            // rate program shows the maximum of its two-element array, for example {2, 7} shows
            // the prefix and 7.
            if (program.getListCommission().size() > 1 || program.isCommissionRate())
                upTo = "до ";
            if (program.isCommissionRate()) {

                double[] rateCommission = program.getCashbackRate();
                textViewNumCash.setText(upTo + Utils.doubleToStringFormatDecimal(rateCommission[INDEX_CASH_RATE_MAX]));
            } else {

                textViewNumCash.setText(upTo + Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent()));

            }

            //set valute (%)
            if (program.isCommissionPercent()) {

                textViewValut.setText(SYMBOL_PERCENT);
            } else {

                textViewValut.setText(AppData.getCurrencySymbolById(program.getCurrencyId()));
            }

            textViewShopDescr.setText(android.text.Html.fromHtml(program.getDescription()));

            // Hold and approval descriptions are joined as plain text, while the general and
            // individual attribute lists are joined as HTML.
            textViewHold.setText(Utils.listAttrToString(program.getProgramAttribute().getAttrHoldDesc().getListAttr(), Utils.FLAG_TEXT));

            textViewAppruveDesc.setText(Utils.listAttrToString(program.getProgramAttribute().getAttrAppruveDesc().getListAttr(), Utils.FLAG_TEXT));

            tvTitleGeneralAttr.setText(program.getProgramAttribute().getAttrGeneral().getTitle());

            tvTitleIndividualAttr.setText(program.getProgramAttribute().getAttrIndividual().getTitle());

            String textGeneralAttr = Utils.listAttrToString(program.getProgramAttribute().getAttrGeneral().getListAttr(), Utils.FLAG_HTML);
            String textIndividualAttr = Utils.listAttrToString(program.getProgramAttribute().getAttrIndividual().getListAttr(), Utils.FLAG_HTML);

            tvTextGeneralAttr.setText(Html.fromHtml(textGeneralAttr));
            // LinkMovementMethod makes the links inside the HTML attribute text clickable.
            tvTextGeneralAttr.setMovementMethod(LinkMovementMethod.getInstance());

            tvTextIndividualAttr.setText(Html.fromHtml(textIndividualAttr));
            tvTextIndividualAttr.setMovementMethod(LinkMovementMethod.getInstance());


            // Values are joined as they are, with no encoding, so check and appVersion go into the
            // body exactly as stored.
            urlParameters =
                    "action=getLinks" +
                            "&check=" + check +
                            "&program_id=" + String.valueOf(idShop) +
                            "&device=android" +
                            "&appVersion=" + appVersion;

        } catch (NullPointerException e) {
        }
    }


    // Парсинг в отдельном потоке

    private class ParseGoto extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        /**
         * Posts urlParametersGoto to the /goto/ path of the base address in R.string.mode and
         * returns the response body. Any exception is printed, and the empty initial value is
         * returned instead.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                android.os.Process.setThreadPriority(9);
                URL url = new URL(App.getInstanceApp().getString(R.string.mode) + "/goto/");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Only the connection phase is limited, to one second; reading the answer has no
                // limit set here.
                urlConnection.setConnectTimeout(1000);
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParametersGoto);
                wr.flush();
                wr.close();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();

                String line;
                // readLine drops line breaks, so a JSON answer split over several lines is joined
                // into one string before parsing.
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

        /**
         * Runs on the main thread once the goto request ends; the button comes back first, and the
         * method stops if the fragment is no longer attached to an activity.
         */
        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            disableProgressBar(); //включаем обратно кнопку

            if (getActivity() == null)
                return;

            // This local object hides the field of the same name, so the goto answer never
            // replaces the stored getLinks answer.
            JSONObject dataJsonObj = null;
            String site_url;
            String errorMsg;

            try {
                // An empty string means the request failed or the server sent nothing; both show
                // the shop-unavailable toast.
                if (strJson == null || strJson.isEmpty()) {
                    Toast.makeText(getContext(), "Магазин недоступен.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    dataJsonObj = new JSONObject(strJson);

                    if (dataJsonObj.has("result")) {//result
                        result = dataJsonObj.getInt("result");
                        if (result == 1) {
                            site_url = dataJsonObj.getString("site_url");

                            // Both branches open SplashActivity with the site URL, the isUser flag
                            // and the shop id, and mark the program as shown in the browser; an
                            // app link adds EXT=2.
                            if (open_app == 0) {// Открыть ссылку в браузере

                                Intent inten_in = new Intent(getContext(), SplashActivity.class);
                                App.getInstanceApp().setShowProgramInBrowser(true, ru.evdenix.skidkaru.ui.fragment.old.ShopDescrAboutFragment.class.getName());
                                inten_in.putExtra("URL", site_url);
                                inten_in.putExtra("INT", isUser);
                                inten_in.putExtra("PR_ID", idShop);
                                startActivity(inten_in);
                            } else { // Открыть ссылку в приложении (открытие магазина в приложении)

                                Intent inten_in = new Intent(getContext(), SplashActivity.class);
                                App.getInstanceApp().setShowProgramInBrowser(true, ru.evdenix.skidkaru.ui.fragment.old.ShopDescrAboutFragment.class.getName());
                                inten_in.putExtra("URL", site_url);
                                inten_in.putExtra("INT", isUser);
                                inten_in.putExtra("PR_ID", idShop);
                                inten_in.putExtra("EXT", 2);
                                startActivity(inten_in);

                            }

                        } else if (result == 0) {
                            if (dataJsonObj.has("message")) { //и message то берем его и выводим
                                errorMsg = dataJsonObj.getString("message");
                                if (errorMsg != null && !errorMsg.isEmpty()) {
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // An answer without a result key is treated as the shop being unavailable.
                        Toast.makeText(getContext(), "Магазин недоступен.", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
            }
        }
    }

    private class ParseUrlSite extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        /**
         * Posts urlParameters to the mobile API script under the base address in R.string.mode;
         * failures are printed and an empty string is returned.
         */
        @Override
        protected String doInBackground(Void... params) {

            try {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                android.os.Process.setThreadPriority(9);

                URL url = new URL(App.getInstanceApp().getString(R.string.mode) + "/ajax/api_mobile.php?");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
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

        /**
         * Keeps the getLinks answer in the field, then opens the links at once for a signed-in
         * user or shows the sign-in dialog, whose continue choice reuses the kept answer. An empty
         * or malformed body makes the JSONObject constructor throw JSONException, which is only
         * printed.
         */
        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            disableProgressBar(); //включаем обратно кнопку

            if (getActivity() == null)
                return;

            dataJsonObj = null;

            try {
                dataJsonObj = new JSONObject(strJson);
                result = dataJsonObj.getInt("result");

                if (result == 1) {
                    if (App.getInstanceApp().getUserData() != null && App.getInstanceApp().getUserData().getUserInfo() != null
                            && App.getInstanceApp().getUserData().getUserInfo().getCheck() != null) {
                        getLinksSuccessResult(dataJsonObj);
                    } else {

                        SignInDialogFragment dlg;
                        // The dialog is given this fragment as its listener, so its three buttons
                        // come back to onSignInClickSignIn, onSignInClickReg or
                        // onSignInClickContinue.
                        dlg = SignInDialogFragment.newInstance(ShopDescrAboutFragment.this);
                        dlg.setCancelable(true);
                        dlg.show(getActivity().getSupportFragmentManager(), "tag");
                    }

                } else if (result == 0) {
                    Toast.makeText(getContext(), dataJsonObj.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }

                // Scrolls the description back to the top after the answer has been handled.
                scrollView.scrollTo(0, 0);

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException ne) {
            }
        }
    }
}
