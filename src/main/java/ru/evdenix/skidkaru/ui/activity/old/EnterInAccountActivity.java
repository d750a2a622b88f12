/*
 * Runs sign-in or registration in a WebView and, once the site redirects with a user token, loads
 * the user's data and moves on to the matching screen. onCreate asks the API for the auth and
 * registration URLs and prepares a WebView with no cache, history, form data or cookies. It then
 * loads whichever start URL the response supplies. The WebViewClient checks each navigation for
 * the success URL; a token found there goes to AuthUserLoader through the loader callbacks.
 * handleAuthUser then opens a program page, a promo page or the main screen, depending on the ids
 * passed in the intent.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.loader.AuthUserLoader;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.api.AuthUrlApi;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.PreferencesUtil;

public class EnterInAccountActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    private static final String TITLE = "Вход/Регистрация";
    private static final int LOADER_ID_GET_USER_DATA = 2;
    private WebView webViewEnter;
    /**
     * Query string built from the success redirect and handed to the loader in its args Bundle.
     */
    private String urlParameters = "";

    public static final String HTTP_ACTION_GET_AUTH_URL = "getAuthURL";
    public static final String JSON_AUTH_URL = "authURL";
    public static final String JSON_AUTH_SUCCESS_URL = "authSuccessUrl";
    public static final String JSON_AUTH_SUCCESS_FIELD_NAME = "authSuccessUserAuthFieldName";

    /**
     * Filled from the getAuthURL response; until it arrives they stay empty and no page is loaded.
     */
    private String authUrl = "";
    private String authSuccessUrl = "";
    private String authSuccessUserAuthFieldName = "";

    private ProgressBar mProgressBar;

    private String regUrl = "";
    private String regSuccessUrl = "";
    private boolean isReg;
    /**
     * Program and promo ids from the intent, -1 when absent; together they pick the screen opened
     * after sign-in.
     */
    private int mProgramId;
    private int mPromoId;
    /**
     * Token and popup flag read from the success redirect's query. mApproveEmailPopup is read
     * again in handleAuthUser once the loader finishes.
     */
    private String chk = "";
    private boolean mIsFromWelcomeScreen = false;
    private String mApproveEmailPopup = "";
    private static final String URL_PARAM_APPROVE_EMAIL_POPUP = "approve_email_popup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_in_account);

        // True when the screen was opened from the welcome screen; it changes what the toolbar Up
        // button does.
        if (getIntent() != null)
            mIsFromWelcomeScreen = getIntent().getBooleanExtra("IS_FROM_WELCOME_SCREEN", false);

        mProgressBar = findViewById(R.id.pbAuthPage);
        // The bar spins until the first page starts loading, and onPageStarted then hides it.
        mProgressBar.setIndeterminate(true);
        mProgressBar.setProgress(100);
        mProgressBar.setVisibility(View .VISIBLE);

        if (getIntent() != null) {
            mProgramId = getIntent().getIntExtra("intent_program_id", -1);
            mPromoId = getIntent().getIntExtra("intent_promo_id", -1);
            isReg = getIntent().getBooleanExtra("intent_is_reg", false);
        }

        if (BaseFunction.isOnline(getApplicationContext())) {

            Map<String, String> data = new HashMap<>();
            data.put("action", HTTP_ACTION_GET_AUTH_URL);

            // A stored install referrer is sent as "referrer"; an empty one is left out.
            String installRefLink = PreferencesUtil.getInstallReferLink(this).getString("install_ref_link", "");
            if (!installRefLink.isEmpty())
                data.put("referrer", installRefLink);

            Call<AuthUrlApi> authUrlCall = App.getEvdenixRuApi().getAuthUrl(data);
            authUrlCall.enqueue(new Callback<AuthUrlApi>() {
                @Override
                public void onResponse(Call<AuthUrlApi> call, Response<AuthUrlApi> response) {
                    // The response picks one start page. The registration URL is used when
                    // intent_is_reg was set and both registration values are non-empty. Otherwise
                    // the auth URL is used when all three auth values are non-empty. If the needed
                    // values are missing, or the call fails, the WebView stays blank.
                    if (response != null && response.body() != null) {
                        EnterInAccountActivity.this.authUrl = response.body().getAuthUrl();
                        EnterInAccountActivity.this.authSuccessUrl = response.body().getAuthSuccessUrl();
                        EnterInAccountActivity.this.authSuccessUserAuthFieldName = response.body().getAuthSuccessFieldName();

                        EnterInAccountActivity.this.regUrl = response.body().getRegURL();
                        EnterInAccountActivity.this.regSuccessUrl = response.body().getRegSuccessUrl();
                        if (isReg) {
                            if (regUrl != null && !regUrl.isEmpty()
                                    && regSuccessUrl != null && !regSuccessUrl.isEmpty()) {
                                webViewEnter.loadUrl(regUrl);
                            }
                        } else {
                            if (authUrl != null && !authUrl.isEmpty()
                                    && authSuccessUrl != null && !authSuccessUrl.isEmpty()
                                    && authSuccessUserAuthFieldName != null && !authSuccessUserAuthFieldName.isEmpty()) {
                                webViewEnter.loadUrl(authUrl);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AuthUrlApi> call, Throwable t) {
                }
            });
        } else {
            // Offline, no request is made and no page ever loads, but the rest of onCreate still
            // sets up the toolbar and WebView.
            Toast.makeText(getApplicationContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageButton navButtonView = null;
        try {
            // Reads the toolbar's private nav-button field by reflection to attach a click
            // handler. If the field is not found, navButtonView stays null and no handler is set.
            Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButtonView = (ImageButton) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (navButtonView != null) {
            navButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the welcome screen, Up opens MainActivity with CLEAR_TOP instead of
                    // going back to the welcome screen; otherwise it acts as Back.
                    if (mIsFromWelcomeScreen) {
                        Intent intent = new Intent(EnterInAccountActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else
                        EnterInAccountActivity.super.onBackPressed();
                }
            });
        }

        setTitle(TITLE);

        webViewEnter = (WebView) findViewById(R.id.webViewEnter);

        // Each visit starts with an empty cache, history, form store and cookie store, so a
        // session from an earlier sign-in is not reused.
        webViewEnter.clearCache(true);
        webViewEnter.clearHistory();
        webViewEnter.clearFormData();

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Page script is allowed, and the bridge object is exposed to it under the name HTMLOUT.
        webViewEnter.getSettings().setJavaScriptEnabled(true);
        webViewEnter.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webViewEnter.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded by hand and true is returned. A URL containing
                // authSuccessUrl is searched for the query parameter named by
                // authSuccessUserAuthFieldName. If that parameter is present, the page is not
                // loaded and the loader runs instead; a token of abc gives
                // "action=getUserData&chk=abc". Without the token, the URL loads like any other.
                if (url.contains(authSuccessUrl)) {

                    Uri uri = Uri.parse(url);

                    chk = uri.getQueryParameter(authSuccessUserAuthFieldName);
                    mApproveEmailPopup = uri.getQueryParameter(URL_PARAM_APPROVE_EMAIL_POPUP);

                    if (chk != null) {
                        urlParameters = String.format("action=%s&chk=%s", "getUserData", chk);

                        Bundle bundle = new Bundle();
                        bundle.putString("key_url_param", urlParameters);
                        // restartLoader drops a loader left from an earlier attempt, so each success
                        // redirect sends its own token.
                        getSupportLoaderManager().restartLoader(LOADER_ID_GET_USER_DATA, bundle, EnterInAccountActivity.this);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Hides the initial spinner on the first page start; later starts find it already
                // gone.
                if (mProgressBar != null)
                    mProgressBar.setVisibility(View .GONE);
                super.onPageStarted(view, url, favicon);

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewEnter.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Returning true marks page console messages as handled, so the WebView does
                    // not pass them on to its default logging.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates straight to the parent; the WebView's page history is not stepped back here.
        super.onBackPressed();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID_GET_USER_DATA is known; any other id returns null. The args Bundle must
        // carry key_url_param, which the redirect handler sets.
        Loader loader = null;

        switch (id) {

            case LOADER_ID_GET_USER_DATA:
                loader = new AuthUserLoader(this, args.getString("key_url_param"));
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        if (loader.getId() == LOADER_ID_GET_USER_DATA) {
            handleAuthUser(data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        int id = loader.getId();
    }

    private class MyJavaScriptInterface {

        public void showHTML(String html) {
            new AlertDialog.Builder(EnterInAccountActivity.this)
                    .setTitle("HTML")
                    .setMessage(html)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .create()
                    .show();
        }

        @JavascriptInterface
        public void processHTML(String html) {
        }
    }

    private void handleAuthUser(Object data) {

        if (data != null) {
            // The loader result is expected to be an AsyncResult<Boolean>, where true means the
            // user is signed in. A false result leaves the user on the page, and an exception goes
            // to handleAuthUserException, which does nothing.
            AsyncResult<Boolean> result = (AsyncResult<Boolean>) data;
            if (result.getData() != null) {
                boolean authUser = result.getData();
                if (authUser) {

                    // The email reminder appears only when the redirect carried
                    // approve_email_popup=1. The address comes from the app's stored user data.
                    if (mApproveEmailPopup != null && mApproveEmailPopup.equals("1")) {
                        String needApprove = "Подтвердите свой email, чтобы получать уведомления о кэшбэке. " +
                                "\nМы отправили письмо на " + App.getInstanceApp().getUserData().getUserInfo().getEmail();
                        Toast.makeText(App.getInstanceApp(), needApprove, Toast.LENGTH_LONG).show();
                    }

                    // Both ids default to -1. A program alone (5 and -1) opens the program page
                    // set to open its site. A program with a promo (5 and 3) opens that page with
                    // the coupon. Anything else, including a promo without a program, goes to a
                    // fresh MainActivity task.
                    if (mProgramId > 0 && mPromoId < 1) {
                        Intent pageIntent = new Intent(this, ProgramDescriptionActivity.class);
                        pageIntent.putExtra("PR_ID", mProgramId);
                        pageIntent.putExtra("open_site_from_program", true);
                        pageIntent.putExtra("open_site_from_promo", false);
                        startActivity(pageIntent);
                        finish();
                    } else if (mProgramId > 0 && mPromoId > 0) {
                        Intent pageIntent = new Intent(this, ProgramDescriptionActivity.class);
                        pageIntent.putExtra("PR_ID", mProgramId);
                        pageIntent.putExtra("COUPONID", mPromoId);
                        pageIntent.putExtra("open_site_from_program", false);
                        pageIntent.putExtra("open_site_from_promo", true);
                        startActivity(pageIntent);
                        finish();
                    } else {
                        Intent pageIntent = new Intent(this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK replaces the whole back stack, so Back from
                        // MainActivity does not return to sign-in.
                        pageIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(pageIntent);
                        finish();
                    }
                }
            } else if (result.getException() != null) {
                handleAuthUserException(result.getException());
            }
        }
    }

    private void handleAuthUserException(Exception exception) {

    }


}
