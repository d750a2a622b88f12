/*
 * Robolectric tests for the shop page, promocodes, going to a shop and the shared-link check, with
 * native graphics so images decode and frames draw. Tests start from the main lists, tap rows by
 * the rate text shown, and move through tabs, dialogs and the splash. They then check where the
 * app went: the in-app WebView's last loaded URL, the intents it sent outside (host.external), the
 * clipboard, toasts and the click_history the fake server recorded. Several tests change the
 * server's seed (shop links, promocodes) before launch, so the app reads the changed data. Helpers
 * read visible text recursively and only search rows laid out on screen.
 */
package ru.evdenix.skidkaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.ProgramDescriptionActivity;
import ru.evdenix.skidkaru.ui.activity.old.SplashActivity;
import ru.evdenix.skidkaru.ui.activity.old.StartSplashActivity;
import ru.evdenix.skidkaru.ui.activity.old.TermOfChargeActivity;
import ru.evdenix.skidkaru.ui.activity.old.WebActivity;

/** P1 shop page, P2 promocode copy, P3 going to the shop, P4 shop browser, P5 AliExpress check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    /**
     * A JUnit rule wrapping each test; its server holds the seed and users, and base is the
     * server's URL used in expected links.
     */
    @Rule
    public Backend backend = new Backend();
    private final AndroidHost host = new AndroidHost();

    /** Taps the row of a list on screen that shows the text. */
    private void tapRow(int listId, String text) {
        RecyclerView list = host.view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts shown inside one view, one per line. */
    private static String texts(View view) {
        // Hidden views contribute nothing, nor do their children; each TextView gives its text
        // plus a newline, so expected strings join lines with "\n".
        if (!view.isShown()) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps a tab and lets its page scroll in, drawing frames as the screen would. */
    private void tab(int index) {
        ViewPager pager = host.view(R.id.vpMain);
        // The start position lets the wait tell a finished move from the page it started on.
        int from = pager.getScrollX();
        ((TabLayout) host.view(R.id.tabLayout)).getTabAt(index).select();
        View screen = host.top().getWindow().getDecorView();
        // ViewPager advances its scroll while drawing, so each wait step draws the whole window
        // into an off-screen bitmap. The wait ends once the pager has left its start and rests on
        // a page boundary, e.g. scrollX 2w for page 2 at width w.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        host.waitFor(() -> {
            screen.draw(frame);
            return pager.getScrollX() != from && pager.getScrollX() % pager.getWidth() == 0;
        }, Duration.ofSeconds(2));
    }

    /** Taps the group row of the promocode list that shows the text, opening it. */
    private void openPromocode(String name) {
        ExpandableListView list = host.view(R.id.expandableListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) {
                // The flat position is the first visible position plus the child index; clicking a
                // group row expands it.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no promocode " + name);
    }

    /** The "in shop" button under the open promocode that shows the code. */
    private void tapInShop(String code) {
        ExpandableListView list = host.view(R.id.expandableListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the open promocode's child row has textViewPromocode; group rows give null.
            TextView promocode = row.findViewById(R.id.textViewPromocode);
            if (promocode != null && promocode.getText().toString().equals(code)) {
                row.findViewById(R.id.buttonInShop).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no open promocode " + code);
    }

    /** The splash tells where the user goes, waits its five seconds, then opens the shop. */
    private void splashWaitsThenOpens() {
        assertTrue(host.top() instanceof SplashActivity);
        assertTrue(host.texts().contains("Переходим в магазин"));
        // Counting outside intents first lets a new one be spotted.
        int before = host.external.size();
        // At 4.9 seconds the splash is still up and nothing has gone out; within one more second
        // it has left the splash or sent an intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        host.settle();
        assertTrue(host.top() instanceof SplashActivity && host.external.size() == before);
        host.waitFor(() -> !(host.top() instanceof SplashActivity) || host.external.size() > before, Duration.ofSeconds(1));
    }

    /** The page's own step to the URL, as the WebView hands it to its client. */
    private static WebResourceRequest link(String url) {
        // A main-frame GET with a user gesture and no redirect, as a tap on a link in the page.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private JsonArray clicks(int userId) {
        return backend.server.users().get(userId).getAsJsonArray("click_history");
    }

    @Test
    public void shopPageShowsDescriptionRatesAndPromocodes() {
        Backend.notFirstRun();
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        assertTrue(host.top() instanceof ProgramDescriptionActivity);
        assertEquals("Aliexpress", ((Toolbar) host.view(R.id.toolbar)).getTitle().toString());
        String about = host.texts();
        for (String text : new String[]{"до 7.00\n%", "Крупнейшая онлайн-площадка товаров из Китая.", "до 60 дней", "до 90 дней",
                "Общие условия\nКэшбэк не начисляется на заказы с купонами продавца"}) {
            assertTrue(text, about.contains(text));
        }
        ImageView logo = host.view(R.id.imageViewLogoEvdenix);
        // The logo loads in the background; the wait ends once a bitmap is set.
        host.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
        tab(1);
        // The rates tab's rows are the last texts on screen, so endsWith checks only them.
        assertTrue(host.texts().endsWith("Электроника\n3.50 %\nОдежда\n7.00 %\n"));
        tab(2);
        assertTrue(host.texts().endsWith("Скидка 300 ₽ на первый заказ\n+ кэшбэк до 7.00 %\nдо 31.12.2030\n"
                + "Бесплатная доставка\n+ кэшбэк до 7.00 %\nдо 30.06.2030\n"));
    }

    @Test
    public void tapOnOpenPromocodeCopiesIt() {
        Backend.notFirstRun();
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        tab(2);
        openPromocode("Бесплатная доставка");
        host.click(R.id.textViewPromocode);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the open code puts it on the clipboard as the first clip item and toasts the
        // promo_copy text.
        assertEquals("FREESHIP", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.promo_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserChoosesSiteAndShopOpensInAppBrowser() throws Exception {
        backend.signedInBefore(42);
        int before = clicks(42).size();
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        host.click(R.id.buttonIntoShop);
        String chooser = host.texts();
        assertTrue(chooser.contains("Сайт AliExpress\nПриложение AliExpress"));
        // button1 is the site choice: after the splash the in-app browser loads shop 101's site
        // link, and the server gains one click for user 42.
        host.click(R.id.button1);
        splashWaitsThenOpens();
        assertTrue(host.top() instanceof WebActivity);
        String url = shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl();
        assertEquals(backend.base + "/site/101/", url);
        assertEquals(before + 1, clicks(42).size());
        JsonObject click = clicks(42).get(0).getAsJsonObject();
        assertEquals("Aliexpress", click.get("name").getAsString());
        assertEquals(101, click.get("program_id").getAsInt());

        // The client loads a link itself, so it keeps the WebView from loading it once more.
        WebView web = host.view(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client returns true for both forms and loads the URL itself, so the WebView skips
        // its own load; the last loaded URL is the link's.
        assertTrue(client.shouldOverrideUrlLoading(web, link(backend.base + "/site/102/")));
        assertTrue(client.shouldOverrideUrlLoading(web, backend.base + "/site/103/"));
        assertEquals(backend.base + "/site/103/", shadowOf(web).getLastLoadedUrl());
        // Neither the AliExpress app nor an app store, nor an app for a download: the app says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, link("intent://item/1#Intent;package=com.alibaba.aliexpresshd;end"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://play.google.com/"));
        shadowOf(web).getDownloadListener().onDownloadStart("blob:" + backend.base + "/1", "", "", "application/pdf", 1);
        assertEquals("Нет приложения, чтобы открыть файл", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopChoiceTurnedAfterWarningShowsItsOptions() throws Exception {
        backend.signedInBefore(42);
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        host.click(R.id.buttonIntoShop);
        // button2 is the app choice, which first shows a warning; after recreation the dialog
        // shown again offers both choices.
        host.click(R.id.button2);
        assertTrue(host.texts().contains("Кэшбэк за заказы в приложении AliExpress начисляется не всегда."));
        host.top().recreate();
        host.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Сайт AliExpress\nПриложение AliExpress"));
    }

    @Test
    public void linksWithoutPriorityOrMessageStillLeadToTheShop() throws Exception {
        // The "message" is removed from every link of shop 103 and "priority" from the first link
        // of shop 101. Shop 103 still opens after the splash and records a click, and shop 101
        // still offers both choices.
        JsonObject links = backend.server.seed.getAsJsonObject("shop_links");
        for (JsonElement link : links.getAsJsonArray("103")) link.getAsJsonObject().remove("message");
        links.getAsJsonArray("101").get(0).getAsJsonObject().remove("priority");
        backend.signedInBefore(43);
        int before = clicks(43).size();
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 4.00");
        host.click(R.id.buttonIntoShop);
        splashWaitsThenOpens();
        assertEquals(before + 1, clicks(43).size());

        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        host.click(R.id.buttonIntoShop);
        assertTrue(host.texts().contains("Сайт AliExpress\nПриложение AliExpress"));
    }

    @Test
    public void promocodeRowsScrolledIntoViewShowTheirOwnPromocodes() {
        // Ten copies of the second promocode get ids 511 to 520 and names "Промокод 1" to
        // "Промокод 10" before launch.
        JsonArray promocodes = backend.server.app.getAsJsonArray("promocodes");
        for (int i = 1; i <= 10; i++) {
            JsonObject promocode = promocodes.get(1).getAsJsonObject().deepCopy();
            promocode.addProperty("promocode_id", 510 + i);
            promocode.addProperty("name", "Промокод " + i);
            promocodes.add(promocode);
        }
        Backend.notFirstRun();
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        tab(2);
        ExpandableListView list = host.view(R.id.expandableListView);
        // Forty steps of 100 px reach the list's end; a last visible position of 11 means twelve
        // groups, and the bottom row must show the last copy's own name after row reuse.
        for (int i = 0; i < 40; i++) list.scrollListBy(100);
        host.settle();
        assertEquals(11, list.getLastVisiblePosition());
        assertTrue(texts(list.getChildAt(list.getChildCount() - 1)).startsWith("Промокод 10\n"));
    }

    @Test
    public void guestContinuesWithoutSignInToShopSiteInBrowser() throws Exception {
        Backend.notFirstRun();
        // A snapshot of all users: the guest path must leave the server's users unchanged.
        String before = backend.server.users().toString();
        host.launch();
        tapRow(R.id.rvListProgramFr, "6.00");
        assertEquals("Модный дом", ((Toolbar) host.view(R.id.toolbar)).getTitle().toString());
        host.click(R.id.buttonIntoShop);
        assertTrue(host.texts().contains("Войти\nРегистрация\nПродолжить без входа"));
        host.click(R.id.tvSignActionCont);
        splashWaitsThenOpens();
        // The last outside intent is a view of shop 102's site link, opened in an outside browser.
        Intent browser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.base + "/site/102/", browser.getDataString());
        assertEquals(before, backend.server.users().toString());
    }

    @Test
    public void guestSignsInFromDialogOnPromocodeAndGoesOnToShopWithIt() throws Exception {
        Backend.notFirstRun();
        int before = clicks(42).size();
        host.launch();
        // A guest on the main promocode tab taps the in-shop button and gets the sign-in dialog.
        tab(2);
        tapRow(R.id.rvListPromoFr, "Скидка 300 ₽ на первый заказ");
        tapInShop("ALI300");
        // The screen turns while the sign-in dialog is shown.
        host.top().recreate();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSignActionSignIn).performClick();
        host.settle();
        assertTrue(host.top() instanceof EnterInAccountActivity);
        WebView web = host.view(R.id.webViewEnter);
        // The login URL is opened through Backend.browse, and what it returns is handed to the
        // WebView client as the page's next URL.
        String next = Backend.browse(backend.base + "/auth/login/?email=anna@example.ru&password=anna-pass");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        host.settle();
        // After sign-in the app goes on to the shop's page, where button1 chooses the site and the
        // loaded page confirms the promocode.
        assertEquals("Aliexpress", ((Toolbar) host.view(R.id.toolbar)).getTitle().toString());
        host.click(R.id.button1);
        splashWaitsThenOpens();
        String url = shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl();
        assertTrue(Backend.browse(url).contains("Промокод ALI300 применится к заказу."));
        assertEquals(before + 1, clicks(42).size());
        assertEquals("Aliexpress", clicks(42).get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void installedShopAppOpensTheShop() throws Exception {
        // A fake installed app with a launcher activity makes the shop's app count as installed.
        // The splash then sends a view of /site/103/ with FLAG_ACTIVITY_CLEAR_TASK and records a
        // click for user 43.
        ComponentName app = new ComponentName("ru.tehnomir.shop", "ru.tehnomir.shop.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        backend.signedInBefore(43);
        int before = clicks(43).size();
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 4.00");
        host.click(R.id.buttonIntoShop);
        splashWaitsThenOpens();
        Intent open = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(open.getDataString().endsWith("/site/103/"));
        assertEquals(before + 1, clicks(43).size());
        assertEquals("ТехноМир", clicks(43).get(0).getAsJsonObject().get("name").getAsString());

        // Neither the shop's app nor any other takes the link (here only this app's own site
        // links would): the user is told and is back on the shop page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), StartSplashActivity.class));
        // With this app's own filter for StartSplashActivity removed and checkActivities(true),
        // starting the view throws; the app toasts and stays on the shop page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.top().onBackPressed();
        host.settle();
        host.click(R.id.buttonIntoShop);
        splashWaitsThenOpens();
        assertEquals("Приложение магазина не найдено.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ProgramDescriptionActivity);
    }

    @Test
    public void shopBrowserShowsShopOverPageAndItsTerms() throws Exception {
        backend.signedInBefore(42);
        host.launch();
        tapRow(R.id.rvListProgramFr, "до 7.00");
        tab(2);
        openPromocode("Скидка 300 ₽ на первый заказ");
        // The app link without its warning: the choice goes straight to the missing app.
        backend.server.seed.getAsJsonObject("shop_links").getAsJsonArray("101").get(1).getAsJsonObject().addProperty("message", "null");
        tapInShop("ALI300");
        host.click(R.id.button2);
        assertTrue(host.texts().contains("Приложение магазина Aliexpress не установлено."));
        host.click(android.R.id.button2);
        tapInShop("ALI300");
        host.click(R.id.button1);
        splashWaitsThenOpens();
        String url = shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl();
        assertTrue(Backend.browse(url).contains("Промокод ALI300 применится к заказу."));
        // The shop browser's header shows the rate and the number of promocodes, and its info icon
        // opens the terms.
        assertTrue(host.texts().contains("Кэшбэк до 7.00%\n2 промокод"));
        ImageView logo = host.view(R.id.imageViewLogo);
        host.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
        host.click(R.id.imageViewInfoShop);
        assertTrue(host.top() instanceof TermOfChargeActivity);
        String terms = host.texts();
        assertTrue(terms.contains("Условия начисления"));
        assertTrue(terms.contains("до 60 дней") && terms.contains("до 90 дней") && terms.contains("Кэшбэк не начисляется на заказы с купонами продавца"));
    }

    private String share(String text) {
        // Starts the app as the target of shared plain text, and returns the texts of the dialog
        // that opens.
        host.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void aliCheckShowsServerVerdictForSharedLink() {
        Backend.notFirstRun();
        // A product link with cashback shows its rate, a product without it says so, and a link
        // from another site is told only the marketplace's items can be checked.
        String cashback = share("Чехол для смартфона https://aliexpress.ru/item/1005001234567890.html?sku_id=1");
        assertTrue(cashback, cashback.contains("Проверено.\nКэшбэк\n7.5%"));
        assertTrue(share("https://m.aliexpress.com/item/1005009876543210.html").contains("Проверено.\nЗа этот товар Aliexpress\nкэшбек не начисляется"));
        assertTrue(share("https://shop.example.ru/item/1.html").contains("Проверить можно\nтолько товар с \nAliExpress"));
    }
}
