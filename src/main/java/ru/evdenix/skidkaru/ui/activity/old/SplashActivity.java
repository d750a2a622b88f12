/*
 * Shows a waiting message chosen by the "INT" extra and, after a fixed delay, sends the user on to
 * the shop URL from the "URL" extra. onCreate reads the extras and posts SplashScreenRunnable on
 * mHandler. When it runs, the "EXT" extra picks the route: 0 looks up the program from "PR_ID" and
 * opens WebActivity or an external viewer, 1 opens the URL with ACTION_VIEW, and 2 opens another
 * app. For 2, a URL starting with "//" is first loaded in an off-screen WebView so a deep link can
 * be built from the page it ends on. Back, home and losing focus before onStop all remove the
 * pending runnable, so the hand-off cannot fire after the user has left.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.DebugLog;

public class SplashActivity extends BaseActivity
{
    /**
     * Compared with the first two characters of the URL in the ext 2 branch; a match selects
     * openCustomApp instead of openApp.
     */
    private static final String FIRST_SYMBOL_CUSTOM_SCHEME = "//";

    private final int SPLASH_DISPLAY_LENGTH = 5000;  //milliseconds, for 5 seconds wait time

    /**
     * Read from "PR_ID" in onCreate and used only in the ext 0 branch to look up the program.
     */
    private int program_id = 0;
    /**
     * Route selector from "EXT". It stays 0 when the extra is missing. Any value other than 0, 1
     * or 2 makes run do nothing but reset the transfer flag, so the screen stays open.
     */
    private int ext = 0;

    private static boolean isProgramTransferMade;

    private Handler mHandler = new Handler();   //handler is used to schedule execution of code in Runnable
    /**
     * Kept as one instance so that removeCallbacks can cancel exactly the object that was posted.
     */
    private SplashScreenRunnable mSplashScreenRunnable = new SplashScreenRunnable();

    /**
     * Last window focus state. onStop reads it to decide whether to close the screen.
     */
    private boolean mIsInFocus = false;

    private TextView mTVInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Records in the App singleton, tagged with this class name, that a program is being
        // shown. onBackPressed clears it with false.
        App.getInstanceApp().setShowProgramInBrowser(true, SplashActivity.class.getName());

        // 0 (also the default) shows HTML-formatted text from splash_text_notreg2, 1 shows
        // splash_text_yesreg, and any other value leaves the layout's own text.
        final int state   = getIntent().getIntExtra("INT", 0);
        program_id = getIntent().getIntExtra("PR_ID", 0);

        mTVInfo = (TextView) findViewById(R.id.textViewSplash);

        if(state == 0)
        {
            mTVInfo.setText(Html.fromHtml(getString(R.string.splash_text_notreg2)));
        }
        else if(state == 1) {
            mTVInfo.setText(R.string.splash_text_yesreg);
        }

        if(getIntent().getIntExtra("EXT",0)!=0)
        {
            ext = getIntent().getIntExtra("EXT",0);
        }

        // The hand-off runs only if removeCallbackHandler has not cancelled it within
        // SPLASH_DISPLAY_LENGTH.
        mHandler.postDelayed(mSplashScreenRunnable, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared on every resume, so coming back to this screen after a hand-off allows a new
        // WebView transfer.
        isProgramTransferMade = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mIsInFocus = hasFocus;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The pending hand-off is cancelled and the screen closed only when focus had already been
        // lost by the time of the stop. A stop while focus is still recorded leaves both in place.
        if (!mIsInFocus)
        {
            removeCallbackHandler();
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The App flag set in onCreate is cleared, and the pending hand-off is cancelled so it
        // cannot launch after the screen is gone.
        App.getInstanceApp().setShowProgramInBrowser(false, SplashActivity.class.getName());
        removeCallbackHandler();
        isProgramTransferMade = false;
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Pressing home cancels the delayed hand-off and records lost focus, so the following
        // onStop finishes the activity.
        removeCallbackHandler();
        mIsInFocus = false;
        super.onUserLeaveHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // MENU is consumed with a toast. Returning true stops the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            Toast.makeText(getApplicationContext(), "Нажата кнопка MENU", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class SplashScreenRunnable implements Runnable
    {
        @Override
        public void run()
        {
            final String url = getIntent().getStringExtra("URL");

            // Reset at the start of each hand-off so the WebView path can launch the app once for
            // this attempt.
            isProgramTransferMade = false;

            if(ext == 0)
            {
                DebugLog.d("tag_goto_shop", "Goto shop SITE");
                DebugLog.d("tag_goto_shop", "URL = " + url + " |PR_ID = " + program_id);

                // When no program matches, nothing is opened and finish is not called, so the
                // splash screen stays visible.
                Program program = AppData.getProgramById(program_id);

                if(program != null) {
                    // A program whose display name equals this literal always goes to the in-app
                    // WebActivity. Every other program is first offered to an external viewer.
                    if(program.getDisplayName().equals("Aliexpress")) {
                        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("PR_ID", program.getProgramId());
                        startActivity(intent);
                        finish();

                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();

                        } catch (ActivityNotFoundException e) {
                            // No installed app can view the URL, so it falls back to WebActivity
                            // with the same URL and program id.
                            Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("PR_ID", program.getProgramId());
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                DebugLog.d("tag_goto_shop", "FINISH");


            }
            else if(ext == 1)
            {
                // Unlike ext 0, this route has no fallback for a URL that no app can handle.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
            }
            else if(ext == 2)
            {
                DebugLog.d("tag_goto_shop", "Goto shop APP");
                DebugLog.d("tag_goto_shop", "URL = " + url);

                String firstTwoSymbol = url.subSequence(0, 2).toString();

                if(firstTwoSymbol.equals(FIRST_SYMBOL_CUSTOM_SCHEME))
                {
                    DebugLog.d("tag_goto_shop", "Custom transition to APP |URL = " + url);
                    openCustomApp(url);

                } else {
                    DebugLog.d("tag_goto_shop", "Standard transition to APP |URL = " + url);
                    openApp(url);
                }
            }
        }

        /**
         * Works in three steps. The target scheme is taken from the URL after "//". The page named
         * by its "url" parameter is loaded in a WebView. On the first received title, a
         * "<scheme>://home?<query>" deep link is built from the WebView's current URL and started.
         */
        private void openCustomApp(String url)
        {
            mTVInfo.setText("Открывается приложение.\nПожалуйста, подождите ...");

            DebugLog.d("tag_goto_shop", "1. Start custom transition");

            // The WebView is never added to the layout. It is used only to follow the loaded page
            // to its final address.
            final WebView webView = new WebView(SplashActivity.this);
            webView.getSettings().setJavaScriptEnabled(true);

            String URL_APP = url.subSequence(2, url.length()).toString();

            final String nameProgram =  Uri.parse(URL_APP).getScheme();

            DebugLog.d("tag_goto_shop", "URL_APP = " + URL_APP + " |nameProgram = " + nameProgram);

            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    DebugLog.d("tag_goto_shop", "Progress = " + newProgress);
                    DebugLog.d("tag_goto_shop", "isProgramTransferMade = " + isProgramTransferMade);

                }

                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    super.onReceivedTitle(view, title);
                    DebugLog.d("tag_goto_shop", "title = " + title);

                    DebugLog.d("tag_goto_shop", "3. Get new url from WebView");
                    // Receiving a title is taken as the signal that the page, with any redirects
                    // it performed, has loaded far enough. Loading stops there and the current URL
                    // is used, once: later titles find the transfer made.
                    if (!isProgramTransferMade)
                        openAliApp(view);
                }

                private void openAliApp(WebView view)
                {
                    // This flag is static, so it is shared by every instance. It is reset in
                    // onResume, onBackPressed and at the start of run, and set here.
                    isProgramTransferMade = true;
                    view.stopLoading();

                    // After stopLoading, getUrl returns the address the WebView had reached, which
                    // is the page the query is taken from.
                    String newUrl = view.getUrl();
                    DebugLog.d("tag_goto_shop", "NewUrl = " + newUrl);

                    String query = Uri.parse(newUrl).getQuery();
                    DebugLog.d("tag_goto_shop", "ParamsNewUrl = " + query);

                    String finalUrlForIntentApp = nameProgram + "://home?" + query;

                    DebugLog.d("tag_goto_shop", "FinalUrlForIntentApp = " + finalUrlForIntentApp);

                    DebugLog.d("tag_goto_shop", "4. Start APP");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Starts the target in its own task with that task's previous activities
                    // cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setData(Uri.parse(finalUrlForIntentApp));

                    // resolveActivity checks that a handler exists before starting. Without one,
                    // the user gets a toast and onBackPressed cancels the pending hand-off and
                    // closes this screen.
                    if(intent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(SplashActivity.this, "Приложение Aliexpress не найдено.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            });

            // Load errors are only logged. Loading goes on, and the title callback still decides
            // when to launch.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    DebugLog.d("tag_goto_shop", "Request = " + request.toString() + " |Error = " + error.toString());
                }
            });

            // The whole app URL is percent-decoded first, then its "url" query parameter is read
            // as the page address to load.
            String URL_WEB = Uri.parse(URLDecoder.decode(URL_APP)).getQueryParameter("url");

            DebugLog.d("tag_goto_shop", "2. Start load url_web in WebView.\nURL_WEB = " + URL_WEB);
            webView.loadUrl(URL_WEB);
        }

        /**
         * Opens the URL directly in a fresh, cleared task. When no app handles it, the user is told
         * and goes back, as in openCustomApp.
         */
        private void openApp(String url)
        {
            DebugLog.d("tag_goto_shop", "1. Start standard transition");

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SplashActivity.this, "Приложение магазина не найдено.", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            DebugLog.d("tag_goto_shop", "FINISH");
        }
    }

    /**
     * Can be called any number of times; it removes only this activity's posted runnable.
     */
    private void removeCallbackHandler()
    {
        if (mSplashScreenRunnable != null && mHandler != null)
        {
            mHandler.removeCallbacks(mSplashScreenRunnable);
        }
    }

    /**
     * Asks the PackageManager for the named package's launch intent, adds browsable categories and
     * the given URI, and starts it. Returns false when the package has no launch intent or when
     * starting throws.
     */
    private boolean gotoAppAli(Uri data) {

        PackageManager pm = getPackageManager();

        try {
            Intent intent = pm.getLaunchIntentForPackage("com.alibaba.aliexpresshd");
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(data);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
