/*
 * Robolectric tests that drive the app's main screen, list settings, sign-in page, shop page and
 * notices through AndroidHost, against the server the Backend rule runs for each test. Each test
 * first sets up the stored state of an earlier start (intro seen, or a user signed in), launches
 * the app, closes the notices it shows, and then checks list sizes, row texts and the count label.
 * The server's data is changed either before launch, so the first load sees it, or after launch
 * followed by touchAppData and a refresh or relaunch. The row helpers scroll and settle before
 * reading, because a RecyclerView only has view holders for rows it has laid out.
 */
package ru.evdenix.skidkaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.activity.old.ProgramDescriptionActivity;
import ru.evdenix.skidkaru.ui.activity.old.SettingList;

/** S3 shops, S4 search, S5 sort and filter, S7 favourites, S8 promocodes, S9 notices, S11 site links, S13 share and exit. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Positions of the main pager's pages, passed to host.showPage; the tests use them in this
     * order: favourites, shops, promocodes.
     */
    private static final int FAVOURITES = 0, SHOPS = 1, PROMOCODES = 2;

    /**
     * Starts the backend server before each test and stops it after, so every test begins with the
     * server's default data.
     */
    @Rule
    public Backend backend = new Backend();
    /**
     * JUnit makes a fresh instance per test, so each test gets its own empty activity stack and
     * external-intent list.
     */
    private final AndroidHost host = new AndroidHost();

    /** The texts of one row of the list, joined. */
    private String row(int listId, int position) {
        // Scrolling and then settling lets the list lay out the row; without it
        // findViewHolderForAdapterPosition returns null for rows off screen and the next line
        // would throw.
        RecyclerView list = host.view(listId);
        list.scrollToPosition(position);
        host.settle();
        // The texts are joined with no separator, so a shop row with a promocode count reads
        // "Кэшбэк 6.00 %Промокоды: 1".
        StringBuilder sb = new StringBuilder();
        collect(list.findViewHolderForAdapterPosition(position).itemView, sb);
        return sb.toString();
    }

    /**
     * Unlike AndroidHost.texts, this neither checks visibility nor trims, so the row string holds
     * every TextView's text as set, in layout order.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) sb.append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    private int count(int listId) {
        // Counts the adapter's items, not the rows on screen, so it covers the whole filtered
        // list.
        return ((RecyclerView) host.view(listId)).getAdapter().getItemCount();
    }

    private void tapRow(int listId, int position, int childId) {
        RecyclerView list = host.view(listId);
        list.scrollToPosition(position);
        host.settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        host.settle();
    }

    /** The count label under the tabs, e.g. "7 магазинов". */
    private String label() {
        // Joins the number view and the word view with a space, giving e.g. "2 магазина"; the word
        // view's text is what changes form with the number.
        return ((TextView) host.view(R.id.textViewNumShops)).getText() + " " + ((TextView) host.view(R.id.tvInfoCountItemList)).getText();
    }

    /** Opens the toolbar search and types the text. */
    private void search(String text) {
        MenuItem item = ((Toolbar) host.view(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search view only exists once the action view is expanded; setQuery with submit false
        // only sends the text change, as typing does.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        host.settle();
    }

    /** Opens the list settings, picks a category and a sort mode by their positions and applies them. */
    private void settings(int category, int sort) {
        // The settings icon opens SettingList over MainActivity; the apply button finishes it and
        // the host resumes MainActivity, which the second assert checks.
        host.click(R.id.ivSettingsListView);
        assertTrue(host.top() instanceof SettingList);
        ((Spinner) host.view(R.id.spinnerFilterCategory)).setSelection(category);
        ((Spinner) host.view(R.id.spinnerSort)).setSelection(sort);
        host.settle();
        host.click(R.id.btnApplyNewSettingList);
        assertTrue(host.top() instanceof MainActivity);
    }

    private void closeNotices() {
        while (notice() != null) noticeOk();
    }

    private int likeIcon(int listId, int position, int likeId) {
        // Called first only for its scroll and settle, so the row's view holder exists.
        row(listId, position);
        ImageView like = ((RecyclerView) host.view(listId)).findViewHolderForAdapterPosition(position).itemView.findViewById(likeId);
        // getCreatedFromResId gives the resource the heart's drawable was made from, so it can be
        // compared with R.drawable.like_true or like_false.
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    private JsonArray favourites(int userId) {
        // Reads the user's favourites on the server as they are now, so the asserts see what the
        // app sent and a test can change them in place.
        return backend.server.users().get(userId).getAsJsonArray("favorites");
    }

    @Test
    public void shopsTabListsServerShopsAndRowOpensShopPage() {
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        assertEquals(7, count(R.id.rvListProgramFr));
        assertEquals("7 магазинов", label());
        assertEquals("Кэшбэк до 7.00%", row(R.id.rvListProgramFr, 0));
        assertEquals("Кэшбэк 6.00 %", row(R.id.rvListProgramFr, 1));
        assertEquals("Кэшбэк до 4.00%", row(R.id.rvListProgramFr, 2));
        assertEquals("Кэшбэк 300.00 ₽", row(R.id.rvListProgramFr, 3));
        assertEquals("Кэшбэк 2.00 $", row(R.id.rvListProgramFr, 6));
        assertEquals(R.drawable.like_false, likeIcon(R.id.rvListProgramFr, 0, R.id.imageViewLike));
        ImageView logo = ((RecyclerView) host.view(R.id.rvListProgramFr)).findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.imageViewLogoEvdenix);
        // Picasso loads the logo on its own threads; waitFor advances the app's clock in 100 ms
        // steps, up to 5 s, until the drawable has been replaced.
        host.waitFor(() -> logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), Duration.ofSeconds(5));

        tapRow(R.id.rvListProgramFr, 1, 0);
        assertTrue(host.top() instanceof ProgramDescriptionActivity);
        assertEquals("Модный дом", ((Toolbar) host.view(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void searchFiltersShopsAndPromocodesByTheirShop() {
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        search("путеш");
        assertEquals(2, count(R.id.rvListProgramFr));
        assertEquals("2 магазина", label());
        search("кни");
        assertEquals(1, count(R.id.rvListProgramFr));
        assertEquals("Кэшбэк 4.50 %", row(R.id.rvListProgramFr, 0));
        assertEquals("1 магазин", label());
        search("");
        assertEquals("7 магазинов", label());
        // The category filter chosen here stays in force under later searches: "спорт" then finds
        // no shop within category 2, and clearing the search leaves 2 shops rather than 7.
        settings(2, 0);
        search("спорт");
        assertEquals("0 магазинов", label());
        search("");
        assertEquals("2 магазина", label());

        host.showPage(PROMOCODES);
        assertEquals("5 промокодов", label());
        // On the promocodes page the same search box filters promocodes, and the label counts
        // promocodes instead of shops.
        search("али");
        assertEquals(2, count(R.id.rvListPromoFr));
        assertEquals("2 промокода", label());
        assertTrue(row(R.id.rvListPromoFr, 1).startsWith("Бесплатная доставка"));
    }

    @Test
    public void settingsSortAndFilterShopsAndPromocodes() {
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        settings(0, 1);
        // Expected cashback texts in the order sort mode 1 gives; the rows show only the cashback,
        // so the order is checked through it.
        String[] alphabet = {"2.00 $", "4.50 %", "6.00 %", "300.00 ₽", "5.00 %", "до 4.00%", "до 7.00%"};
        for (int i = 0; i < alphabet.length; i++) assertEquals("Кэшбэк " + alphabet[i], row(R.id.rvListProgramFr, i));
        settings(3, 3);
        assertEquals(2, count(R.id.rvListProgramFr));
        assertEquals("Кэшбэк 300.00 ₽", row(R.id.rvListProgramFr, 0));
        assertEquals("2 магазина", label());
        settings(0, 2);
        // With sort mode 2 the label drops from 7 to 5 shops, and the five rows go from the
        // highest percent down.
        assertEquals("5 магазинов", label());
        String[] percent = {"до 7.00%", "6.00 %", "5.00 %", "4.50 %", "до 4.00%"};
        for (int i = 0; i < percent.length; i++) assertEquals("Кэшбэк " + percent[i], row(R.id.rvListProgramFr, i));

        host.showPage(PROMOCODES);
        settings(2, 0);
        assertEquals("2 промокода", label());
        assertTrue(row(R.id.rvListPromoFr, 0).startsWith("Скидка 300 ₽ на первый заказ"));
        // Reopening the settings shows the category spinner still on the position applied before.
        host.click(R.id.ivSettingsListView);
        assertEquals(2, ((Spinner) host.view(R.id.spinnerFilterCategory)).getSelectedItemPosition());
    }

    @Test
    public void currencySortRanksFixedAmountWithoutRoubleValue() {
        // A new shop 109 is copied from shop 104 with fix 500 and fix_rub 0, and it is added to
        // the server's programs before launch so the first load includes it. Under sort mode 3 it
        // is expected first, above the 300 ₽ shop.
        JsonObject shop = backend.server.program(104).deepCopy();
        shop.addProperty("program_id", 109);
        shop.addProperty("display_name", "Хостелы");
        JsonObject commission = shop.getAsJsonArray("commissions").get(0).getAsJsonObject();
        commission.addProperty("fix", 500);
        commission.addProperty("fix_rub", 0);
        backend.server.app.getAsJsonArray("programs").add(shop);
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        settings(3, 3);
        assertEquals("Кэшбэк 500.00 ₽", row(R.id.rvListProgramFr, 0));
        assertEquals("Кэшбэк 300.00 ₽", row(R.id.rvListProgramFr, 1));
    }

    @Test
    public void rateShopShowsItsHighestRateBelowOnePercent() {
        // Sets shop 103's rate range to 0.05–0.5 percent; the row is expected to show its highest
        // rate, "до 0.50%", at position 5 of sort mode 1.
        JsonObject commission = backend.server.program(103).getAsJsonArray("commissions").get(0).getAsJsonObject();
        commission.addProperty("percent_min", 0.05);
        commission.addProperty("percent_max", 0.5);
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        settings(0, 1);
        assertEquals("Кэшбэк до 0.50%", row(R.id.rvListProgramFr, 5));
    }

    @Test
    public void heartLeadsGuestToSignInThenAddsAndRemovesFavourites() throws Exception {
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        tapRow(R.id.rvListProgramFr, 1, R.id.imageViewLike);
        assertTrue(host.top() instanceof EnterInAccountActivity);
        WebView web = host.view(R.id.webViewEnter);
        // Does what the sign-in WebView's page would do: Backend.browse submits the credentials
        // and returns the redirect Location, which is then given to the app's WebViewClient as the
        // page's next load.
        String success = Backend.browse(shadowOf(web).getLastLoadedUrl() + "?email=anna@example.ru&password=anna-pass");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success);
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        closeNotices();

        // After sign-in the shop list shows user 42's favourites from the server, here the first
        // row's heart.
        assertEquals(R.drawable.like_true, likeIcon(R.id.rvListProgramFr, 0, R.id.imageViewLike));
        tapRow(R.id.rvListProgramFr, 1, R.id.imageViewLike);
        assertEquals(R.drawable.like_true, likeIcon(R.id.rvListProgramFr, 1, R.id.imageViewLike));
        assertEquals("[101,103,102]", favourites(42).toString());

        host.showPage(FAVOURITES);
        assertEquals(3, count(R.id.rvListFavorProg));
        assertEquals("3 магазина", label());
        assertEquals("Кэшбэк 6.00 %Промокоды: 1", row(R.id.rvListFavorProg, 2));
        tapRow(R.id.rvListFavorProg, 0, R.id.ivListFavorProgramLike);
        assertEquals(2, count(R.id.rvListFavorProg));
        assertEquals("2 магазина", label());
        assertEquals("[103,102]", favourites(42).toString());
        // The favourites list shrinks after each removal, so tapping row 0 twice removes both
        // remaining shops and leaves the empty note.
        tapRow(R.id.rvListFavorProg, 0, R.id.ivListFavorProgramLike);
        tapRow(R.id.rvListFavorProg, 0, R.id.ivListFavorProgramLike);
        assertEquals("[]", favourites(42).toString());
        assertTrue(host.texts().contains("В избранном пока нет магазинов."));
        host.showPage(SHOPS);
        assertEquals(R.drawable.like_false, likeIcon(R.id.rvListProgramFr, 0, R.id.imageViewLike));
    }

    @Test
    public void favouritesTabShowsTheFavouritesTheServerGives() throws Exception {
        backend.signedInBefore(42);
        host.launch();
        closeNotices();
        // The favourite is added on the server after launch; the test expects the favourites tab
        // to show all three when the page is shown.
        favourites(42).add(104);
        host.showPage(FAVOURITES);
        assertEquals(3, count(R.id.rvListFavorProg));
        assertEquals("3 магазина", label());
    }

    @Test
    public void promocodesTabHidesItsEmptyNoteWhenPromocodesCome() {
        // Launch with no promocodes, then put them back and mark the app data changed, so only the
        // pull-to-refresh on the shops list can bring them. The empty note on the promocodes page
        // must then hide.
        JsonArray promocodes = backend.server.app.getAsJsonArray("promocodes").deepCopy();
        backend.server.app.add("promocodes", new JsonArray());
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        backend.server.app.add("promocodes", promocodes);
        backend.server.touchAppData();
        host.pullToRefresh(R.id.srlListProgramFr);
        host.showPage(PROMOCODES);
        assertEquals(5, count(R.id.rvListPromoFr));
        assertFalse(host.view(R.id.tvListPromoFrInfo).isShown());
    }

    /** The shop page's name, the tab it shows (2: promocodes) and whether the promocode's code is on screen. */
    private String shopPage(String code) {
        assertTrue(host.top() instanceof ProgramDescriptionActivity);
        // Gives e.g. "Aliexpress 2 true": the toolbar title, the pager's current page and whether
        // the code's text is on screen.
        return ((Toolbar) host.view(R.id.toolbar)).getTitle() + " " + ((ViewPager) host.view(R.id.vpMain)).getCurrentItem()
                + " " + host.texts().contains(code);
    }

    @Test
    public void promocodesTabListsPromocodesAndRowOpensShopOnIt() {
        Backend.notFirstRun();
        host.launch();
        closeNotices();
        host.showPage(PROMOCODES);
        assertEquals(5, count(R.id.rvListPromoFr));
        assertEquals("5 промокодов", label());
        assertEquals("Бесплатная доставкаКэшбэк до 7.00%Действует до 30.06.2030", row(R.id.rvListPromoFr, 1));
        assertEquals("Минус 10% на кроссовкиКэшбэк 5.00%Действует до 31.12.2030", row(R.id.rvListPromoFr, 4));
        tapRow(R.id.rvListPromoFr, 1, 0);
        assertEquals("Aliexpress 2 true", shopPage("FREESHIP"));
    }

    /** The title of the notice MainActivity shows over itself, or null when none is showing. */
    private String notice() {
        // Null when the dialog fragment is missing or its dialog is closed, so closeNotices stops.
        Fragment dialog = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("NotifyDialogFragment");
        if (dialog == null || !((DialogFragment) dialog).getDialog().isShowing()) return null;
        return ((TextView) ((DialogFragment) dialog).getDialog().findViewById(R.id.tvDialogNotifyTitle)).getText().toString();
    }

    private void noticeOk() {
        Fragment dialog = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("NotifyDialogFragment");
        ((DialogFragment) dialog).getDialog().findViewById(R.id.tvDialogNotifyActionOk).performClick();
        host.settle();
    }

    @Test
    public void noticesShowOneAtATimeAndSeenOnesStayAway() {
        Backend.notFirstRun();
        host.launch();
        assertEquals("Новые магазины", notice());
        // The screen turns while the notice is shown.
        host.top().recreate();
        host.settle();
        noticeOk();
        assertEquals("Добро пожаловать!", notice());
        noticeOk();
        assertNull(notice());

        JsonObject notice = new JsonObject();
        notice.addProperty("id", 3);
        notice.addProperty("title", "Скидки недели");
        notice.addProperty("text", "Повышенный кэшбэк до воскресенья.");
        // A notice with a new id is added on the server; after leaving and relaunching, only it
        // shows, as the two seen ones stay away.
        backend.server.app.getAsJsonArray("notice").add(notice);
        backend.server.touchAppData();
        host.top().onBackPressed();
        // Back brings the exit confirmation; its positive button finishes MainActivity, and the
        // settle lets the host destroy it, so top() is null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(host.top());
        host.launch();
        assertEquals("Скидки недели", notice());
        noticeOk();
        assertNull(notice());
    }

    @Test
    public void siteLinkOpensShopOnPromocodeOrElseMainScreen() {
        Backend.notFirstRun();
        // A site link to a shop with promo=502 opens the shop page on its promocodes tab (page 2)
        // with the code shown. With promo=summer the page stays on tab 0.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(backend.base + "/shops/aliexpress/?promo=502")));
        assertEquals("Aliexpress 2 true", shopPage("FREESHIP"));
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(backend.base + "/shops/aliexpress/?promo=summer")));
        assertTrue(shopPage("FREESHIP").startsWith("Aliexpress 0 "));

        // A link to a closed shop shows the program_disabled toast and lands on the main screen
        // instead.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(backend.base + "/shops/closed-shop/")));
        assertEquals(host.top().getString(R.string.program_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void shareOffersTextThroughChooserAndBackAsksBeforeLeaving() throws Exception {
        backend.signedInBefore(42);
        Activity main = host.launch();
        closeNotices();
        host.click(R.id.imageViewShare);
        // The chooser targets no component of this app, so the host records it in external instead
        // of starting it.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

        main.onBackPressed();
        host.settle();
        assertTrue(host.texts().contains("Вы действительно хотите выйти?"));
        // The negative button keeps the app open; only the positive one finishes it, leaving the
        // host's stack empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(host.top());
    }
}
