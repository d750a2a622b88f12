/*
 * Robolectric tests that run the app's activities against the server behind the Backend rule. Each
 * test seeds or changes server data, launches through AndroidHost, acts on views, and asserts on
 * the top activity, the shown texts, App flags and files. Asynchronous work is drained by
 * host.settle or polled by host.waitFor. hold and restartWhileHeld use two latches to delay a
 * server answer until a screen has gone through stop and start.
 */
package ru.evdenix.skidkaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import standin.BackendServer;

import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.HelpWebActivity;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.activity.old.PersonalDataMainActivity;
import ru.evdenix.skidkaru.ui.activity.old.StartSplashActivity;
import ru.evdenix.skidkaru.ui.activity.old.WelcomeActivity;

/** S10 version check, S6 refresh, S12 help pages, A1 sign in, A2 register, A3 sign out, A4 personal data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * JUnit builds a new test instance per method, so every test starts with a fresh Backend.
     */
    @Rule
    public Backend backend = new Backend();
    private final AndroidHost host = new AndroidHost();

    @Test
    public void oldVersionShowsServerMessageAndCloseGoesOn() {
        // Asks for a minimum version of 2.0; the test expects the update dialog, and Close should
        // move on to WelcomeActivity.
        backend.server.seed.addProperty("minAppVersion", "2.0");
        host.launch();
        assertTrue(host.texts().contains("Вышла новая версия приложения"));
        host.click(R.id.tvDialogUpdateAppActionClose);
        assertTrue(host.top() instanceof WelcomeActivity);
    }

    /** The server holds its answer to the action until the screen has been stopped and started again (as on a rotation). */
    private CountDownLatch[] hold(String action, BackendServer.Action answer) {
        // held[0] opens once the request reaches the server; held[1] releases the answer. The
        // handler must run off the test thread, or the await in restartWhileHeld would never
        // return.
        CountDownLatch[] held = {new CountDownLatch(1), new CountDownLatch(1)};
        backend.server.action(action, r -> {
            held[0].countDown();
            held[1].await();
            return answer.handle(r);
        });
        return held;
    }

    private void restartWhileHeld(ActivityController<?> screen, CountDownLatch[] held) throws InterruptedException {
        // Cycles the lifecycle only while the request is in flight, then releases the answer and
        // lets its callback land on the restarted screen.
        held[0].await();
        screen.pause().stop().restart().resume();
        held[1].countDown();
        host.settle();
    }

    @Test
    public void versionCheckOutlastsStopAndStartOfTheScreen() throws Exception {
        // Result -1 with a message is the answer given to an outdated app.
        CountDownLatch[] held = hold("checkAppVersion", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("result", -1);
            answer.addProperty("message", "Вышла новая версия приложения");
            return answer;
        });
        ActivityController<StartSplashActivity> splash = Robolectric.buildActivity(StartSplashActivity.class).setup();
        restartWhileHeld(splash, held);
        // The splash must not move on, and must show the message after the restart.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(host.texts().contains("Вышла новая версия приложения"));
    }

    @Test
    public void errorPagesForUpdatesLeaveStoredData() throws Exception {
        // An HTML error page replaces the JSON answer for both update actions, so both loads fail
        // to parse.
        BackendServer.Page errorPage = (r, exchange) -> BackendServer.html(exchange, "Ошибка сервера", "");
        backend.server.rawAction("getDataUpdate", errorPage);
        backend.server.rawAction("getUserData", errorPage);
        backend.signedInBefore(42);
        host.launch();
        // The shop count and greeting expected here come from the stored data, which failed
        // updates must not clear.
        assertEquals(5, ((RecyclerView) host.view(R.id.rvListProgramFr)).getAdapter().getItemCount());
        assertEquals("Привет, Анна!", ((TextView) host.view(R.id.textViewNickUser)).getText().toString());
    }

    @Test
    public void startAndPullToRefreshShowServerShops() {
        Backend.notFirstRun();
        host.launch();
        RecyclerView shops = host.view(R.id.rvListProgramFr);
        // Seven shops at start; a copy of shop 106 with id 108 is added, and the refresh must give
        // 8 in both the list and the counter.
        assertEquals(7, shops.getAdapter().getItemCount());
        JsonObject shop = backend.server.program(106).deepCopy();
        shop.addProperty("program_id", 108);
        shop.addProperty("display_name", "Новый магазин");
        backend.server.app.getAsJsonArray("programs").add(shop);
        backend.server.touchAppData();
        host.pullToRefresh(R.id.srlListProgramFr);
        assertEquals(8, shops.getAdapter().getItemCount());
        assertEquals("8", ((TextView) host.view(R.id.textViewNumShops)).getText().toString());
    }

    @Test
    public void drawerHelpItemsOpenServerPages() throws Exception {
        Backend.notFirstRun();
        host.launch();
        int[] items = {R.id.nav_about_company, R.id.nav_how_to_buy_on_ali, R.id.nav_questions};
        String[] titles = {"О компании", "Как покупать на Ali", "Вопросы и ответы"};
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            host.settle();
            assertTrue(host.top() instanceof HelpWebActivity);
            assertEquals(titles[i], host.top().getTitle().toString());
            String url = shadowOf((WebView) host.view(R.id.webViewHelp)).getLastLoadedUrl();
            assertTrue(url.startsWith(backend.base));
            // After a link inside the page, Back first returns to the page.
            shadowOf((WebView) host.view(R.id.webViewHelp)).pushEntryToHistory(url);
            shadowOf((WebView) host.view(R.id.webViewHelp)).pushEntryToHistory(backend.base + "/help/");
            host.top().onBackPressed();
            host.settle();
            assertTrue(host.top() instanceof HelpWebActivity);
            host.top().onBackPressed();
            host.settle();
        }
    }

    /** Does the browser's part on the sign-in screen: opens the URL and gives where it leads to the WebViewClient. */
    private void submit(String url) throws Exception {
        WebView web = host.view(R.id.webViewEnter);
        String next = Backend.browse(url);
        // When the browse result is not an http URL, the URL that was submitted is passed to the
        // client instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.startsWith("http") ? next : url);
        host.settle();
    }

    @Test
    public void signInFromGuestDrawer() throws Exception {
        Backend.notFirstRun();
        host.launch();
        host.click(R.id.buttonEnterNavNoAccount);
        Activity signIn = host.top();
        assertTrue(signIn instanceof EnterInAccountActivity);
        String login = shadowOf((WebView) host.view(R.id.webViewEnter)).getLastLoadedUrl();
        assertEquals(backend.base + "/auth/login/", login);

        // A wrong password keeps the same sign-in screen and leaves the auth flag false.
        submit(login + "?email=anna@example.ru&password=wrong");
        assertSame(signIn, host.top());
        assertFalse(App.getInstanceApp().isStateUserAuth());
        // A success page whose sign-in the server no longer knows: the user stays and tries again.
        submit(backend.base + "/auth/success/?chk=expired");
        assertSame(signIn, host.top());

        submit(login + "?email=anna@example.ru&password=anna-pass");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Привет, Анна!", ((TextView) host.view(R.id.textViewNickUser)).getText().toString());
        assertEquals("anna@example.ru", ((TextView) host.view(R.id.textViewEmailUser)).getText().toString());
        // Sign-in writes userdatajson.txt; the sign-out test checks that the file is deleted.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "userdatajson.txt").exists());
        // The avatar loads asynchronously, so the check polls for up to five seconds.
        host.waitFor(() -> ((ImageView) host.view(R.id.imageViewAvatar)).getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
    }

    @Test
    public void registerCreatesAccountAndSignsIn() throws Exception {
        Backend.notFirstRun();
        host.launch();
        // The intent_is_reg extra makes the screen load the register page instead of the login
        // page.
        host.start(new Intent(RuntimeEnvironment.getApplication(), EnterInAccountActivity.class).putExtra("intent_is_reg", true));
        String register = shadowOf((WebView) host.view(R.id.webViewEnter)).getLastLoadedUrl();
        assertEquals(backend.base + "/auth/register/", register);
        // The Cyrillic nickname is URL-encoded so the query stays valid.
        submit(register + "?nickname=" + java.net.URLEncoder.encode("Ольга", "UTF-8") + "&email=olga@example.ru&password=olga-pass");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Привет, Ольга!", ((TextView) host.view(R.id.textViewNickUser)).getText().toString());
        assertNotNull(backend.server.userByEmail("olga@example.ru"));
    }

    @Test
    public void signOutBringsBackGuestDrawer() throws Exception {
        backend.signedInBefore(42);
        host.launch();
        // The exit button exists only in the signed-in drawer header; after the click, the guest
        // button must be there instead.
        assertNotNull(host.view(R.id.textViewExit));
        host.click(R.id.textViewExit);
        assertTrue(host.top() instanceof MainActivity);
        assertNotNull(host.view(R.id.buttonEnterNavNoAccount));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "userdatajson.txt").exists());
        assertFalse(App.getInstanceApp().isStateUserAuth());
    }

    @Test
    public void personalDataShowsUserAndChangesAvatar() throws Exception {
        backend.signedInBefore(42);
        host.launch();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_person_data, 0);
        host.settle();
        assertTrue(host.top() instanceof PersonalDataMainActivity);
        String texts = host.texts();
        // The phone must appear with the + prefix that updateFields adds.
        assertTrue(texts.contains("Анна") && texts.contains("anna@example.ru") && texts.contains("+79161234567"));

        Gallery.install();
        Uri picked = Gallery.add("me.png", Color.RED);
        String before = backend.server.users().get(42).get("avatar_path").getAsString();
        host.click(R.id.btnPersonalChangeAvatar);
        // The last external intent recorded must be the picker's ACTION_PICK.
        Intent pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Gallery.pick(host.top(), pick, picked);
        host.settle();
        // The server must store a new avatar path, and both image views must end up drawing the
        // red picked image, checked at pixel (4, 4).
        assertNotEquals(before, backend.server.users().get(42).get("avatar_path").getAsString());
        for (int id : new int[]{R.id.ivPersonalAvatar, R.id.imageViewAvatar}) {
            ImageView avatar = host.view(id);
            host.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4) == Color.RED, Duration.ofSeconds(5));
        }
    }
}
