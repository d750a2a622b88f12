/*
 * Exercises the support screens end to end against a backend server run as a JUnit rule, reading
 * and editing that server's per-user JSON to seed data and to check what the app sent. openSupport
 * signs user 42 in, reaches the support activity through the drawer and picks a tab. The helpers
 * find, tapRow and attach then drive views by their visible text and feed gallery picks back to
 * the app. The tests cover the ticket list and its failed reloads, the chat with image
 * attachments, closing a ticket, full-screen images, and new-ticket validation with theme-specific
 * fields.
 */
package ru.evdenix.skidkaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.evdenix.skidkaru.ui.activity.old.ChatActivity;
import ru.evdenix.skidkaru.ui.activity.old.ImageFullscreen;
import ru.evdenix.skidkaru.ui.activity.old.SupportActivity;
import ru.evdenix.skidkaru.ui.activity.old.SupportFieldOptionActivity;
import ru.evdenix.skidkaru.ui.activity.old.SupportListTicketThemeActivity;
import standin.BackendServer;

/** T1 my tickets, T2 send a message, T3 close a ticket, T4 attachment full screen, T5 new ticket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest {

    /**
     * The error text the new-ticket form sets on the TextInputLayout of each required field that
     * is left empty.
     */
    private static final String FILL = "Пожалуйста, заполните поле";

    /**
     * A JUnit rule field must be public. backend.server holds the user data that the tests both
     * mutate and inspect.
     */
    @Rule
    public Backend backend = new Backend();
    private final AndroidHost host = new AndroidHost();

    /** Anna, signed in, opens support from the drawer and taps the tab (1 = my tickets). */
    private void openSupport(int tab) throws Exception {
        backend.signedInBefore(42);
        host.launch();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_not_accrued_cashback, 0);
        host.settle();
        assertTrue(host.top() instanceof SupportActivity);
        ((TabLayout) host.view(R.id.tabLayout)).getTabAt(tab).view.performClick();
        // Lets a second of frames run so the ticket list can load and lay out before any assertion
        // reads it.
        host.frames(Duration.ofSeconds(1));
    }

    /** The first view under this one that shows the text (a list row, a chat bubble line). */
    private static View find(View view, String text) {
        // Matches only the whole text, depth first. A search for "№10452" therefore does not hit a
        // longer label that merely contains it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the list (ListView or RecyclerView) that shows the text. */
    private void tapRow(int listId, String text) {
        ViewGroup list = host.view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Checks only the list's direct children, so a row can be tapped only if it is
            // currently laid out on screen.
            if (find(list.getChildAt(i), text) == null) continue;
            // A ListView needs performItemClick so its OnItemClickListener fires with position i,
            // and i also serves as the id. RecyclerView rows carry their own click listeners, so a
            // plain click is enough.
            if (list instanceof ListView) ((ListView) list).performItemClick(list.getChildAt(i), i, i);
            else list.getChildAt(i).performClick();
            host.settle();
            return;
        }
        // The failure message includes every text on screen, which shows which rows were actually
        // present.
        throw new AssertionError("no row " + text + " in " + host.texts());
    }

    private JsonObject ticket(String number) {
        // Reads user 42's live JSON on the server, so changes the app makes there are seen at
        // once. Returns null when no ticket has that number, for example before one is created.
        for (JsonElement t : backend.server.users().get(42).getAsJsonArray("tickets")) {
            if (t.getAsJsonObject().get("ticket_number").getAsString().equals(number)) return t.getAsJsonObject();
        }
        return null;
    }

    /** Taps the button, then picks the images in the gallery that opens. */
    private void attach(View button, Uri... uris) {
        // Grants storage permissions up front so the click reaches the picker intent rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = host.external.size();
        button.performClick();
        host.settle();
        // The click must record exactly one outgoing intent, and that new intent sits at index
        // before.
        assertEquals(before + 1, host.external.size());
        Intent pick = host.external.get(before);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the recorded pick intent on the top activity with the given uris as the picked
        // images.
        Gallery.pick(host.top(), pick, uris);
        host.settle();
    }

    private static TextInputLayout layoutOf(View edit) {
        // The EditText sits in an inner frame of its TextInputLayout, which is why getParent is
        // called twice. A change to that nesting breaks the cast.
        return (TextInputLayout) edit.getParent().getParent();
    }

    @Test
    public void myTicketsListThenChatInTwoBubbles() throws Exception {
        openSupport(1);
        String texts = host.texts();
        // The seeded user's list must show 10452 and 10377 but not 10460.
        assertTrue(texts, texts.contains("№10452") && texts.contains("№10377") && !texts.contains("№10460"));
        assertTrue(texts.contains("Мария, поддержка:") && texts.contains("Открыта") && texts.contains("Закрыта"));

        // The ticket is copied deeply so the added one shares no JSON objects with 10377. The
        // refresh then has to pick up a ticket added on the server after the first load.
        JsonObject other = ticket("10377").deepCopy();
        other.addProperty("ticket_number", "10470");
        other.addProperty("theme", "Другое");
        backend.server.users().get(42).getAsJsonArray("tickets").add(other);
        host.pullToRefresh(R.id.refresh);
        assertTrue(host.texts().contains("№10470"));

        tapRow(R.id.listViewTickets, "№10452");
        assertTrue(host.top() instanceof ChatActivity);
        ListView chat = host.view(R.id.listChat);
        // Two messages give two bubbles. The user's own message comes first and has no
        // support-name view; the support reply comes second.
        assertEquals(2, chat.getChildCount());
        View mine = chat.getChildAt(0), support = chat.getChildAt(1);
        assertNull(mine.findViewById(R.id.textSupportName));
        assertNotNull(find(mine, "Не начислили кэшбэк за заказ в Aliexpress от 10.03"));
        assertNotNull(find(mine, "order.png"));
        assertEquals("Мария, поддержка", ((TextView) support.findViewById(R.id.textSupportName)).getText().toString());
        assertNotNull(find(support, "rules.png"));
        assertTrue(host.texts().contains("Закрыть заявку") && !host.texts().contains("Заявка закрыта"));
    }

    @Test
    public void ticketListReloadsToNoneAndReportsFailedReloads() throws Exception {
        openSupport(1);
        // Replacing tickets with an empty array makes the next refresh show the empty-list message
        // and no old rows.
        backend.server.users().get(42).add("tickets", new JsonArray());
        host.pullToRefresh(R.id.refresh);
        host.frames(Duration.ofMillis(500));
        String texts = host.texts();
        assertTrue(texts, texts.contains("У вас пока нет заявок") && !texts.contains("№10452"));

        SwipeRefreshLayout refresh = host.view(R.id.refresh);
        // Two failures follow: first the action throws, then the endpoint answers with an HTML
        // page instead of JSON. Both must stop the spinner and show the same error toast.
        backend.server.action("getTickets", r -> {
            throw new IllegalStateException("server down");
        });
        host.pullToRefresh(R.id.refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("Произошла ошибка", ShadowToast.getTextOfLatestToast());
        // Resets the toast record so the second check cannot pass on the first toast.
        ShadowToast.reset();
        backend.server.rawAction("getTickets", (r, exchange) -> BackendServer.html(exchange, "Сервис временно недоступен", ""));
        host.pullToRefresh(R.id.refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("Произошла ошибка", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageWithImagesJoinsChatAndList() throws Exception {
        Gallery.install();
        Uri red = Gallery.add("red.png", 0xffff0000), green = Gallery.add("green.png", 0xff00ff00);
        openSupport(1);
        tapRow(R.id.listViewTickets, "№10452");
        // the chat's bubbles hold views of the same id (their attachment rows): the button is the one in the input panel
        attach(host.view(R.id.linearLayoutChat).findViewById(R.id.linearAttach), red, green);
        // The attachment label counts the two picked images.
        assertTrue(host.texts().contains("Прикреплено 2 файл(а/ов)"));
        ((EditText) host.view(R.id.editTextComment)).setText("Вот ещё два скриншота");
        host.click(R.id.buttonEnter);

        JsonArray messages = ticket("10452").getAsJsonArray("messages");
        // The seeded chat holds two messages, so the sent one is the third, and it carries both
        // images.
        assertEquals(3, messages.size());
        assertEquals(2, messages.get(2).getAsJsonObject().getAsJsonArray("attaches").size());
        ListView chat = host.view(R.id.listChat);
        // Waits until the list has scrolled to position 2, the new message, before reading the
        // last row.
        host.waitFor(() -> chat.getLastVisiblePosition() == 2, Duration.ofSeconds(2));
        View last = chat.getChildAt(chat.getChildCount() - 1);
        assertNotNull(find(last, "Вот ещё два скриншота"));
        // The attachment names shown come from the server's reply, not from the names of the
        // picked files.
        assertNotNull(find(last, "image_3.png"));
        assertNotNull(find(last, "image_4.png"));
        // After a send, both the input and the attachment label are cleared.
        assertEquals("", ((EditText) host.view(R.id.editTextComment)).getText().toString());
        assertFalse(host.texts().contains("Прикреплено"));

        // Going back to the list must show the sent text as the latest message, prefixed with the
        // user marker.
        host.top().onBackPressed();
        host.settle();
        String texts = host.texts();
        assertTrue(texts, texts.contains("Вы:") && texts.contains("Вот ещё два скриншота"));
    }

    @Test
    public void closeConfirmedClosesTicket() throws Exception {
        openSupport(1);
        tapRow(R.id.listViewTickets, "№10452");
        host.click(R.id.buttonCloseTicket);
        assertTrue(host.texts().contains("Подтвердите закрытие заявки"));
        // button1 is the positive button of the confirmation dialog.
        host.click(android.R.id.button1);
        assertTrue(host.top() instanceof SupportActivity);
        // After confirmation the server stores status_id 2, and the refreshed list no longer shows
        // an open status.
        assertEquals(2, ticket("10452").get("status_id").getAsInt());
        assertFalse(host.texts().contains("Открыта"));

        tapRow(R.id.listViewTickets, "№10452");
        String texts = host.texts();
        // Reopening the closed ticket shows the closed label in place of the close button.
        assertTrue(texts, texts.contains("Заявка закрыта") && !texts.contains("Закрыть заявку"));
    }

    @Test
    public void attachmentOpensFullScreen() throws Exception {
        openSupport(1);
        tapRow(R.id.listViewTickets, "№10452");
        ((View) find(host.view(R.id.listChat), "rules.png").getParent()).performClick();
        host.settle();
        assertTrue(host.top() instanceof ImageFullscreen);
        assertEquals("rules.png", ((Toolbar) host.view(R.id.toolbar)).getTitle().toString());
        ImageView image = host.view(R.id.webViewImage);
        // The image loads asynchronously, so the test waits up to five seconds for a bitmap before
        // sampling a pixel.
        host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
        // Reading real pixels relies on the class's native graphics mode.
        assertEquals(0xff1565c0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void newTicketSendsOnlyItsThemeFieldsAndMayBeLeftWhileSending() throws Exception {
        openSupport(0);
        host.click(R.id.etNewTicketTheme);
        tapRow(R.id.rvSupportTicketThemeList, "Не начислен кэшбэк");
        // The third dynamic field of this theme is the order date.
        EditText date = ((TextInputLayout) ((LinearLayout) host.view(R.id.llNewTicketDynamicContent)).getChildAt(2)).getEditText();
        date.performClick();
        host.settle();
        ((DatePicker) host.view(R.id.datePicker)).updateDate(2020, 2, 10);
        host.click(android.R.id.button1);
        // Switching the theme afterwards must drop the fields filled in for the earlier theme.
        host.click(R.id.etNewTicketTheme);
        tapRow(R.id.rvSupportTicketThemeList, "Другое");
        ((EditText) host.view(R.id.etNewTicketDescription)).setText("Вопрос");

        StringBuilder sent = new StringBuilder();
        backend.server.action("createTicket", r -> {
            // The expected "3" is the theme id with nothing added for fields[13], so that field is
            // not sent once the theme has changed.
            sent.append(r.get("theme_id")).append(r.get("fields[13]"));
            // The sleep keeps the request pending while the test presses back.
            Thread.sleep(1000);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            return answer;
        });
        host.view(R.id.btnNewTicketOk).performClick();
        host.top().onBackPressed();
        host.settle();
        // Back during the send leaves the support screen, and the request has still reached the
        // server with its theme id.
        assertFalse(host.top() instanceof SupportActivity);
        assertEquals("3", sent.toString());
    }

    @Test
    public void newTicketWithThemeFieldsAndImage() throws Exception {
        openSupport(0);
        // Submitting the empty form flags both the theme and the description as required.
        host.click(R.id.btnNewTicketOk);
        assertEquals(FILL, layoutOf(host.view(R.id.etNewTicketTheme)).getError());
        assertEquals(FILL, layoutOf(host.view(R.id.etNewTicketDescription)).getError());
        ((EditText) host.view(R.id.etNewTicketDescription)).setText("черновик");
        // Cancel clears the draft and its errors and stays on the support screen.
        host.click(R.id.btnNewTicketCancel);
        assertTrue(host.top() instanceof SupportActivity);
        assertEquals("", ((EditText) host.view(R.id.etNewTicketDescription)).getText().toString());
        assertNull(layoutOf(host.view(R.id.etNewTicketTheme)).getError());

        host.click(R.id.etNewTicketTheme);
        assertTrue(host.top() instanceof SupportListTicketThemeActivity);
        RecyclerView themes = host.view(R.id.rvSupportTicketThemeList);
        assertEquals(3, themes.getAdapter().getItemCount());
        android.view.MenuItem search = ((Toolbar) host.view(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("не", false);
        host.settle();
        assertEquals(1, themes.getAdapter().getItemCount());
        tapRow(R.id.rvSupportTicketThemeList, "Не начислен кэшбэк");
        assertTrue(host.top() instanceof SupportActivity);
        assertEquals("Не начислен кэшбэк", ((EditText) host.view(R.id.etNewTicketTheme)).getText().toString());
        LinearLayout fields = host.view(R.id.llNewTicketDynamicContent);
        // This theme adds four fields: shop, order number, date and an order comment.
        assertEquals(4, fields.getChildCount());
        EditText shop = ((TextInputLayout) fields.getChildAt(0)).getEditText(), order = ((TextInputLayout) fields.getChildAt(1)).getEditText();
        EditText date = ((TextInputLayout) fields.getChildAt(2)).getEditText();
        assertEquals("Магазин", shop.getHint().toString());
        assertEquals("Комментарий к заказу", ((TextInputLayout) fields.getChildAt(3)).getEditText().getHint().toString());

        shop.performClick();
        host.settle();
        assertTrue(host.top() instanceof SupportFieldOptionActivity);
        assertEquals("Магазин", ((Toolbar) host.view(R.id.toolbar)).getTitle().toString());
        assertEquals(7, ((RecyclerView) host.view(R.id.rvListOtherItem)).getAdapter().getItemCount());
        // Resuming the option screen a second time must not duplicate its seven rows.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.top());
        assertEquals(7, ((RecyclerView) host.view(R.id.rvListOtherItem)).getAdapter().getItemCount());
        tapRow(R.id.rvListOtherItem, "ТехноМир");
        assertEquals("ТехноМир", shop.getText().toString());

        date.performClick();
        host.settle();
        ((DatePicker) host.view(R.id.datePicker)).updateDate(2020, 2, 10);
        host.click(android.R.id.button1);
        assertEquals("10.03.2020", date.getText().toString());

        Gallery.install();
        attach(host.view(R.id.btnNewTicketAddFile), Gallery.add("check.png", 0xff0000ff));
        assertTrue(host.texts().contains("Прикреплено файл(а/ов): 1"));
        ((EditText) host.view(R.id.etNewTicketDescription)).setText("Нет кэшбэка за заказ");
        host.click(R.id.btnNewTicketOk);
        // The order number is required while the shop is filled, so the send is refused and no
        // ticket 10461 exists yet.
        assertEquals(FILL, layoutOf(order).getError());
        assertNull(layoutOf(shop).getError());
        assertNull(ticket("10461"));

        order.setText("A-77");
        host.click(R.id.btnNewTicketOk);
        JsonObject created = ticket("10461");
        JsonObject first = created.getAsJsonArray("messages").get(0).getAsJsonObject();
        // The message is the description followed by one "hint: value" line for each filled field.
        // The empty comment field adds no line.
        assertEquals("Нет кэшбэка за заказ\nМагазин: ТехноМир\nНомер заказа: A-77\nДата заказа: 10.03.2020", first.get("message").getAsString());
        assertEquals(1, first.getAsJsonArray("attaches").size());
        assertTrue(host.top() instanceof SupportActivity);
        // Waits a second so the refreshed list shows the new ticket with its theme.
        host.frames(Duration.ofSeconds(1));
        String texts = host.texts();
        assertTrue(texts, texts.contains("№10461") && texts.contains("Не начислен кэшбэк"));
    }
}
