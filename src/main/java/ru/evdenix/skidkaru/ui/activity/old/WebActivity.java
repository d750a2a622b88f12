/*
 * Shows a shop's page in an in-app WebView, with a toolbar that sums up the shop's cashback, its
 * promo-code count and its logo. onCreate reads the URL and shop id from the intent and looks the
 * shop up in AppData. It then configures the WebView and fills the toolbar; if the URL, the id or
 * the shop is missing, it shows a toast and leaves the views unset. The client from
 * createWebViewClient steers navigation: it hands market and AliExpress app links to installed
 * apps and rewrites the bare AliExpress mobile home page. It also shares the loadingFinished and
 * redirect flags with the page callbacks, so the progress bar stays up through redirect chains.
 * Back first walks the WebView history, while the restore button closes the screen at once.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.Promocode;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.Utils;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private static final int INDEX_CASH_RATE_MIN = 0;
    /**
     * Position of the highest rate in the array returned by getCashbackRate; it is read when the
     * shop's commission is a rate.
     */
    private static final int INDEX_CASH_RATE_MAX = 1;
    public static final String SYMBOL_PERCENT = "%";
    private Program mProgram;

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView imageViewLogo;

    /**
     * Shop id from the PR_ID extra, where 0 means none was given; the info button forwards the
     * same id to TermOfChargeActivity.
     */
    private int programId = 0;
    /**
     * Set false when a page starts or a URL is overridden, and set true when a page finishes with
     * no redirect pending. A URL overridden while this is false counts as a redirect.
     */
    private boolean loadingFinished = true;
    /**
     * True while a redirect is pending. onPageFinished for the intermediate page then keeps the
     * progress bar visible and only clears this flag.
     */
    private boolean redirect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // When the app-level flag is off, it is switched on and the activity is asked to close.
        // finish() does not return, so the rest of onCreate still runs for this call.
        if (!App.getInstanceApp().isShowProgramInBrowser()) {

            App.getInstanceApp().setShowProgramInBrowser(true, WebActivity.class.getName());

            finish();

        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);


        String url = getIntent().getStringExtra("URL");
        programId = getIntent().getIntExtra("PR_ID", 0);

        // Without a shop id or URL, or when AppData knows no shop with that id, onCreate stops
        // after the toast. webView then stays null, which is why onBackPressed and onDestroy test
        // it.
        if (programId == 0 || url == null || url.isEmpty()) {
            Toast.makeText(this, "Магазин не найден", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mProgram = AppData.getProgramById(programId);
            if (mProgram == null) {
                Toast.makeText(this, "Магазин не найден", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Scripts run and may open new windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");


        // The client is set before loadUrl below, so the first page's callbacks and any redirects
        // from it already reach it.
        webView.setWebViewClient(createWebViewClient());

        // Downloads are not handled in the WebView. The URL is handed to whichever app answers
        // ACTION_VIEW; when none does, the user is told.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebActivity.this, "Нет приложения, чтобы открыть файл", Toast.LENGTH_SHORT).show();
                }
            }
        });

        webView.loadUrl(url);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        ImageButton imageButtonRestore = (ImageButton) findViewById(R.id.imageViewRestore);
        ImageButton imageViewInfoShop = (ImageButton) findViewById(R.id.imageViewInfoShop);

        imageButtonRestore.setOnClickListener(this);
        imageViewInfoShop.setOnClickListener(this);

        TextView textViewCashback = (TextView) findViewById(R.id.tvItemPromoCashback);
        TextView textViewPromo = (TextView) findViewById(R.id.textViewPromo);

        // Only the size of this list is used, as the promo count in the toolbar.
        List<Promocode> promocodeList = Promocode.getListPromocodeByProgramId(mProgram.getProgramId());

        //ОПРЕДЕЛЮ что вывести на экран (От сколько или фиксированный)
        String prefixCOmission = "";
        // "до " (up to) marks the amount as a maximum. It applies when the shop has more than one
        // commission entry or its commission is a rate.
        if (mProgram.getListCommission().size() > 1 || mProgram.isCommissionRate()) {
            prefixCOmission = "до ";
        }


        // Если значение комиссии в %, а не в валюте
        if (mProgram.isCommissionPercent()) {
            // For a rate, the top of the range is shown. If index 1 of the rate array holds 7.5,
            // the text is the cashback label, a space, "до ", 7.5 as formatted by Utils, and "%".
            if (mProgram.isCommissionRate()) {
                double[] cashbackRate = mProgram.getCashbackRate();
                double cashHigh = cashbackRate[INDEX_CASH_RATE_MAX];
                textViewCashback.setText(getResources().getString(R.string.cashback) + " " + prefixCOmission + Utils.doubleToStringFormatDecimal(cashHigh) + SYMBOL_PERCENT);

            } else {
                textViewCashback.setText(getResources().getString(R.string.cashback) + " " + prefixCOmission + Utils.doubleToStringFormatDecimal(mProgram.getCashbackFixOrPercent()) + SYMBOL_PERCENT);
            }
        } else {

            // A fixed amount is followed by the symbol of the shop's own currency instead of a
            // percent sign.
            String currency = AppData.getCurrencySymbolById(mProgram.getCurrencyId());

            textViewCashback.setText(getResources().getString(R.string.cashback) + " " + prefixCOmission + Utils.doubleToStringFormatDecimal(mProgram.getCashbackFixOrPercent()) + currency);

        }

        // With three promo codes for the shop this reads "3 " followed by the num_promo string.
        textViewPromo.setText(String.valueOf(promocodeList.size()) + " " + getResources().getString(R.string.num_promo));


        try {
            Resources res = getResources();
            // getIdentifier returns 0 when no drawable named logo_<id> exists, for example logo_42
            // for shop 42. Picasso rejects a 0 placeholder with IllegalArgumentException, so the
            // catch retries with the generic load_logo image.
            int resID = res.getIdentifier("logo_" + mProgram.getProgramId(), "drawable", "ru.evdenix.skidkaru");
            Picasso.with(getApplicationContext())
                    .load(mProgram.getLogoPath())
                    .placeholder(resID)
                    .error(resID)
                    .into(imageViewLogo);
        } catch (IllegalArgumentException e) {
            Picasso.with(getApplicationContext())
                    .load(mProgram.getLogoPath())
                    .placeholder(R.drawable.load_logo)
                    .error(R.drawable.load_logo)
                    .into(imageViewLogo);

        }
    }


    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start marks loading as unfinished; onPageFinished sets it back unless
                // a redirect is pending.
                loadingFinished = false;

                if (url.contains("intent://") && url.contains("com.alibaba.aliexpresshd")) {
                    webView.loadData("no load", "text/html; charset=utf-8", "utf-8");
                    webView.stopLoading();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Trace of a redirect: page A starts and loadingFinished goes false, then A is
                // overridden by B before finishing, so redirect becomes true. When A finishes, the
                // bar stays up and redirect is cleared. When B finishes, the bar is hidden and
                // loadingFinished is set.
                if (!redirect) {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingFinished = true;
                }

                if (!loadingFinished || redirect) {
                    redirect = false;
                }

                // This is the same stub replacement as in onPageStarted, for an app link that
                // still reaches onPageFinished.
                if (url.contains("intent://") && url.contains("com.alibaba.aliexpresshd")) {
                    webView.loadData("no load", "text/html; charset=utf-8", "utf-8");
                    webView.stopLoading();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                super.onReceivedHttpError(view, request, errorResponse);
            }

            //Для uri

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This overload is used on Android versions before 7.0, where the
                // WebResourceRequest overload below is not called. It loads the URL itself and
                // returns true, except for the cases below that return false and let the WebView
                // go on.
                if (url.contains("http")
                        || url.contains("intent://")
                        || url.contains("aliexpress://")
                        || url.contains("market://")
                        || !url.contains("https://accounts.google.com/o/oauth2/auth?client_id")
                        ) {

                    Uri mUri = Uri.parse(url);
                    String mHost = mUri.getHost();
                    String mPath = mUri.getPath();

                    // A new URL that arrives before the current page has finished is treated as a
                    // redirect.
                    if (!loadingFinished) {
                        redirect = true;
                    }

                    loadingFinished = false;

                    // getHost, getPath and getScheme return null for URLs without those parts. The
                    // resulting NullPointerException is caught below, and the URL is then loaded
                    // unchanged.
                    try {
                        // For the AliExpress app's product link, loading stops and false hands the
                        // link back to the WebView instead of loading it here.
                        if (url.contains("aliexpress://product/detail")) {
                            webView.stopLoading();
                            return false;
                        }


                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        // market links go to whichever app answers ACTION_VIEW.
                        if (scheme.equals("market")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                Activity host = (Activity) view.getContext();
                                host.startActivity(intent);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                //google play app is not installed, you may want to open the app store link
                                uri = Uri.parse(url);
                                view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                                return false;
                            }
                        }


                        if (mHost.equals("m.aliexpress.com") && mPath.length() < 2) {
                            url = url.replace("m.aliexpress.com/", "m.aliexpress.com/ru/index.htm");
                            view.loadUrl(url);
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (NullPointerException e) {

                        view.loadUrl(url);
                    }


                } else {
                    Log.e("tag_goto_shop", url);


                    return true;
                }

                // The URL was loaded above, so the WebView does not load it a second time.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // On Android 7.0 and later this overload receives navigations. It follows the one
                // above, but it also opens the AliExpress app for its intent links.
                String url = request.getUrl().toString();
                if (url.contains("http")
                        || url.contains("intent://")
                        || url.contains("aliexpress://")
                        || url.contains("market://") ||
                        !url.contains("https://accounts.google.com/o/oauth2/auth?client_id")
                        ) {

                    Uri mUri = Uri.parse(url);
                    String mHost = mUri.getHost();
                    String mPath = mUri.getPath();

                    if (!loadingFinished) {
                        redirect = true;
                    }

                    loadingFinished = false;

                    try {
                        // This link opens the AliExpress app's launch screen when the app is
                        // installed. Otherwise nothing is opened, and returning true still keeps
                        // the WebView from loading the link.
                        if (url.contains("intent://product/detail")) {
                            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.alibaba.aliexpresshd");
                            if (intent != null)
                                startActivity(intent);

                        } else {
                            Uri uri = Uri.parse(url);
                            String scheme = uri.getScheme();
                            if (scheme.equals("market")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    Activity host = (Activity) view.getContext();
                                    host.startActivity(intent);

                                    return true;
                                } catch (ActivityNotFoundException e) {
                                    //google play app is not installed, you may want to open the app store link
                                    uri = Uri.parse(url);
                                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                                    return false;
                                }

                            } else {

                                // Any other intent: URL naming the AliExpress package tries three
                                // things in order: the installed app, the store listing through a
                                // market link, and the store's web page in this WebView.
                                if (Uri.parse(url).getScheme().equals("intent") && url.contains("com.alibaba.aliexpresshd")) {
                                    PackageManager packageManager = getPackageManager();
                                    Intent intent = packageManager.getLaunchIntentForPackage("com.alibaba.aliexpresshd");
                                    if (intent != null) {
                                        startActivity(intent);
                                    } else {
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=com.alibaba.aliexpresshd"));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // No app store either: its web page opens here.
                                            view.loadUrl("http://play.google.com/store/apps/details?id=com.alibaba.aliexpresshd");
                                        }
                                    }
                                } else {
                                    // This is the same home-page rewrite as in the older overload.
                                    if (mHost.equals("m.aliexpress.com") && mPath.length() < 2) {
                                        url = url.replace("m.aliexpress.com/", "m.aliexpress.com/ru/index.htm");
                                        view.loadUrl(url);
                                    } else {
                                        view.loadUrl(url);
                                    }
                                }
                            }
                        }

                    } catch (NullPointerException e) {

                        // This is the same fallback for null URL parts as in the older overload.
                        view.loadUrl(url);
                    }


                } else {

                    Log.e("tag_goto_shop", url);
                    return true;
                }
                // The URL was loaded or handed to an app above; the default would call the
                // handler above and load it again.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Returning the default lets the WebView fetch each resource itself.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
            }

            // Errors reported through this older callback get no handling here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }


        };

    }

    @Override
    public void onBackPressed() {
        // When onCreate stopped early, webView is null and back just closes the screen. Otherwise
        // back revisits pages in the WebView history before the screen closes.
        if (null != webView) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        // clearCache(true) also deletes cached files on disk. The WebView cache belongs to the
        // whole app, so pages cached by other WebViews are cleared too.
        if (null != webView) {
            this.webView.clearCache(true);
            this.webView.clearHistory();
            this.webView.clearMatches();
            this.webView.clearSslPreferences();
            this.webView.clearFormData();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewInfoShop:

                // Opens the shop's terms using the same id this screen was started with.
                Intent intent = new Intent(this, TermOfChargeActivity.class);
                intent.putExtra("PR_ID", programId);
                startActivity(intent);

                break;

            case R.id.imageViewRestore:

                // Calls the base back handling directly, so the screen closes even when the
                // WebView has pages to go back to; the cache is cleared afterwards.
                WebActivity.super.onBackPressed();
                webView.clearCache(true);

                break;
        }
    }
}
