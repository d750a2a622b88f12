/*
 * Shows a help page from the intent's URL extra in a WebView, with a title chosen by what the URL
 * contains. Links with http and https stay in the view, tel and mailto open the dialer or a mail
 * app, and any other scheme is dropped. Back walks the WebView's history before leaving the
 * screen.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;

public class HelpWebActivity extends BaseActivity {

    WebView webView;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageButton navButtonView = null;
        try {
            Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButtonView = (ImageButton) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Up steps back once, clears the cache and closes the screen. If the field is absent,
        // navButtonView stays null and only Back leaves the screen.
        if (navButtonView != null) {
            navButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpWebActivity.super.onBackPressed();
                    webView.clearCache(true);
                    finish();
                }
            });
        }

        webView = (WebView) findViewById(R.id.webViewHelp);
        // "m=1" is always added to the passed URL's query.
        String url = getIntent().getStringExtra("URL");
        // For example, "/faq/" becomes "/faq/?m=1" and "/faq/?a=2" becomes "/faq/?a=2&m=1".
        url += (url.contains("?") ? "&" : "?") + "m=1";

        // Titles are matched on the URL after m=1 is added; "/mobile_info/?android" still matches
        // because it becomes "/mobile_info/?android&m=1".
        if (url.contains("/about/")) {
            setTitle("О компании");
        } else if (url.contains("/mobile_info/?android")) {
            setTitle("Как покупать на Ali");
        } else {
            setTitle("Вопросы и ответы");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Because true is returned for every URL, the WebView never navigates on its own.
                // A scheme other than tel, mailto, http or https is ignored without any message.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }

    public void onBackPressed() {
        // Each step back through the page history also clears the cache; on the first page, Back
        // closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
            webView.clearCache(true);
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
