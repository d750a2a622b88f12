/*
 * Robolectric tests for the account, phone check, payout and history screens, driven through
 * AndroidHost against the fake server held by the Backend rule. A test signs a user in, launches
 * the app, taps views by id and reads the visible texts. It then checks both the screen and the
 * server's user JSON (balance, phone, history arrays), which tests also edit directly before a
 * refresh. Helpers find views on the history ViewPager's current page by fragment class, type key
 * by key at the cursor so the app's input masks react as to a keyboard, and find payout form
 * fields by hint. Counts and sums asserted below come from the server's seed data.
 */
package ru.evdenix.skidkaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.ui.activity.old.BasketActivity;
import ru.evdenix.skidkaru.ui.activity.old.HistoryMainActivity;
import ru.evdenix.skidkaru.ui.activity.old.ListCountryCodeActivity;
import ru.evdenix.skidkaru.ui.activity.old.MyAccountMainActivity;
import ru.evdenix.skidkaru.ui.activity.old.PaySystemFieldActivity;
import ru.evdenix.skidkaru.ui.activity.old.PaySystemFieldsActivity;
import ru.evdenix.skidkaru.ui.activity.old.PaySystemListActivity;
import ru.evdenix.skidkaru.ui.activity.old.SetPhoneNumberActivity;
import ru.evdenix.skidkaru.ui.activity.old.SuccessReceivingMoneyActivity;
import ru.evdenix.skidkaru.ui.fragment.old.HistoryGetMoneyFragmentOld;
import ru.evdenix.skidkaru.ui.fragment.old.HistoryShopsFragmentOld;
import ru.evdenix.skidkaru.ui.fragment.old.HistoryTransitionsFragmentOld;
import ru.evdenix.skidkaru.utils.TextMaskClass;
import standin.MoneyActions;

/** M1 my account, A5 phone check, M2 payout, M3 click history, M4 purchase history, M5 payout history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
public class MoneyTest {

    /**
     * A JUnit rule, so it wraps each test; its server is what user(...), seed and action read and
     * change.
     */
    @Rule
    public Backend backend = new Backend();
    private final AndroidHost host = new AndroidHost();

    /**
     * Reads the TextView with this id on the top screen, grouping spaces turned plain so expected
     * strings can use ordinary spaces.
     */
    private String text(int id) {
        return plain(((TextView) host.view(id)).getText().toString());
    }

    /** The text with the grouping spaces of Russian number formats as plain spaces. */
    private static String plain(String text) {
        return text.replaceAll("[\u00A0\u202F]", " ");
    }

    /** Types the keys one by one at the cursor, as a keyboard does. */
    private void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            Editable text = field.getText();
            // A field without a cursor reports -1, clamped to 0 so the first key goes at the
            // start; min/max also handles a backwards selection. The first key replaces a selected
            // range, and later keys go wherever the app left the cursor after the previous change.
            int a = Math.max(0, field.getSelectionStart()), b = Math.max(0, field.getSelectionEnd());
            text.replace(Math.min(a, b), Math.max(a, b), String.valueOf(key));
        }
        // One settle after all keys, so the app's reactions to each key run synchronously inside
        // replace, not after it.
        host.settle();
    }

    private void openMyAccount(int userId) throws Exception {
        // The user must be signed in before launch so the main screen offers the account entry.
        backend.signedInBefore(userId);
        host.launch();
        host.click(R.id.rlEnterInMyAccount);
        assertTrue(host.top() instanceof MyAccountMainActivity);
    }

    private void openHistory(int page) throws Exception {
        backend.signedInBefore(42);
        host.launch();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav__hystory, 0);
        host.settle();
        assertTrue(host.top() instanceof HistoryMainActivity);
        host.showPage(page);
    }

    /** The view with this id on the history page shown. */
    @SuppressWarnings("unchecked")
    private <T extends View> T onPage(int id) {
        // The array order must match the ViewPager's page order (0 clicks, 1 purchases, 2
        // payouts); the current item picks the fragment class, e.g. page 2 looks for
        // HistoryGetMoneyFragmentOld.
        Class<?> page = new Class<?>[]{HistoryTransitionsFragmentOld.class, HistoryShopsFragmentOld.class,
                HistoryGetMoneyFragmentOld.class}[((ViewPager) host.view(R.id.vpMain)).getCurrentItem()];
        for (Fragment fragment : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // Searching inside that fragment's own view resolves ids used on several pages
            // (refresh, spinnerStatus, listViewClickHistory) to the visible page only.
            if (fragment.getClass() == page) return (T) fragment.getView().findViewById(id);
        }
        throw new AssertionError("no page " + page);
    }

    /** Pulls the list of the history page shown down. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = onPage(R.id.refresh);
        // SwipeRefreshLayout has no public call that fires its listener, so the private field
        // mListener is read by reflection; NoSuchFieldException if it is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Spinner is set first, as a user's pull would show it before onRefresh runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.settle();
    }

    private void filter(int position) {
        ((Spinner) onPage(R.id.spinnerStatus)).setSelection(position);
        host.settle();
    }

    private int groups() {
        // On the click and payout pages listViewClickHistory is expandable; the purchase page has
        // none (onPage gives null, instanceof is false) and uses expandableListViewShop. On the
        // click page the same id is a plain ListView, so groups() is not used there.
        ExpandableListView list = onPage(R.id.listViewClickHistory) instanceof ExpandableListView
                ? onPage(R.id.listViewClickHistory) : onPage(R.id.expandableListViewShop);
        return list.getExpandableListAdapter().getGroupCount();
    }

    private void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the adapter's item by equals, so it only finds rows whose item is the name
            // string itself.
            if (list.getItemAtPosition(i).equals(name)) {
                // Passes the on-screen child at the same index, which lines up with the item while
                // the list is not scrolled.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The payout form's field with this hint. */
    private TextInputEditText field(String hint) {
        ViewGroup form = host.view(R.id.llDynamicFields);
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            // String.valueOf turns a null hint into "null", so a layout without a hint never
            // matches a real field name.
            if (child instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) child).getHint()))) {
                return (TextInputEditText) ((TextInputLayout) child).getEditText();
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private String error(TextInputEditText field) {
        // The error is set on the TextInputLayout, two parents above its edit text.
        CharSequence error = ((TextInputLayout) field.getParent().getParent()).getError();
        return error == null ? null : error.toString();
    }

    private JsonObject user(int userId) {
        return backend.server.users().get(userId);
    }

    @Test
    public void myAccountShowsBalanceInfoAndPendingPurchases() throws Exception {
        backend.signedInBefore(42);
        host.launch();
        // Set after launch but before opening the account, so the 1310.50 balance only shows if
        // the account screen fetches it when opened.
        user(42).getAsJsonObject("accounts").getAsJsonObject("RUB").addProperty("balance", "1310.50");
        host.click(R.id.rlEnterInMyAccount);
        assertTrue(host.top() instanceof MyAccountMainActivity);
        assertEquals("1 310.50 ₽", text(R.id.textBalanceTotal));
        assertEquals("340.00 ₽", text(R.id.textWaitingRubRub));
        assertEquals("4.20 $", text(R.id.textWaitingUsd));
        assertEquals("0.00 €", text(R.id.textWaitingEur));

        // The question mark opens an explanation dialog; OK closes it, so its text disappears from
        // the screen.
        host.click(R.id.imageQuestion);
        assertTrue(host.texts().contains("ваш кэшбэк становится доступным к выводу"));
        host.click(R.id.buttonOK);
        assertFalse(host.texts().contains("ваш кэшбэк становится доступным к выводу"));

        // Tapping the waiting sum opens purchase history on page 1, already filtered to "В
        // ожидании", which leaves 3 groups.
        host.click(R.id.textWaitingText);
        assertTrue(host.top() instanceof HistoryMainActivity);
        assertEquals(1, ((ViewPager) host.view(R.id.vpMain)).getCurrentItem());
        assertEquals(3, groups());
        assertEquals("В ожидании", ((Spinner) onPage(R.id.spinnerStatus)).getSelectedItem());
    }

    @Test
    public void payoutWithoutPhoneLeadsThroughPhoneCheck() throws Exception {
        // User 43 has no phone on the server, so the payout first asks for one and sends an e-mail
        // code.
        openMyAccount(43);
        host.click(R.id.buttonGetMoney);
        assertTrue(host.texts().contains("Чтобы вывести деньги, укажите номер телефона."));
        host.click(R.id.buttonOK);
        assertTrue(host.texts().contains("Для подтверждения мы отправим письмо с кодом на ваш e-mail."));
        host.click(R.id.buttonOK);
        // The fake server keeps the last code sent per address, so the test can type the code the
        // app triggered.
        String letter = MoneyActions.lastCode(backend.server, "ivan@example.ru");
        assertNotNull(letter);

        // An empty code and then a wrong one each leave the dialog open with its own message.
        host.click(R.id.buttonOK);
        assertEquals("Поле с кодом не должно быть пустым", text(R.id.textMessage));
        ((EditText) host.view(R.id.editTextTel)).setText("000000");
        host.click(R.id.buttonOK);
        assertEquals("Неверный код", text(R.id.textMessage));
        ((EditText) host.view(R.id.editTextTel)).setText(letter);
        // The screen turns while the right code is being checked.
        host.view(R.id.buttonOK).performClick();
        host.top().recreate();
        host.settle();
        assertTrue(host.top() instanceof SetPhoneNumberActivity);

        host.click(R.id.etSetPhoneNumCountry);
        assertTrue(host.top() instanceof ListCountryCodeActivity);
        RecyclerView countries = host.view(R.id.rvListCountryCode);
        // Only rows laid out on screen are searched, so the wanted country must be among them.
        for (int i = 0; i < countries.getChildCount(); i++) {
            View row = countries.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvItemCountryName)).getText().toString().equals("Беларусь")) row.performClick();
        }
        host.settle();
        assertTrue(host.top() instanceof SetPhoneNumberActivity);
        assertEquals("Беларусь", text(R.id.etSetPhoneNumCountry));
        assertEquals("+375", text(R.id.etSetPhoneNumCountryCode));

        EditText phone = host.view(R.id.etSetPhoneNumPhone);
        // Five digits are too short: the error box shows, the field gets the error background, and
        // no SMS goes to "37529123".
        type(phone, "29123");
        host.click(R.id.btnSetPhoneNumFurther);
        assertEquals(View.VISIBLE, host.view(R.id.rlSetPhoneNumError).getVisibility());
        assertEquals(R.drawable.edit_border_error, shadowOf(phone.getBackground()).getCreatedFromResId());
        assertNull(MoneyActions.lastCode(backend.server, "37529123"));
        // The new keys add to the five already there: code 375 plus 29123 plus 4567 gives
        // 375291234567, the number the SMS goes to.
        type(phone, "4567");
        host.click(R.id.btnSetPhoneNumFurther);
        String sms = MoneyActions.lastCode(backend.server, "375291234567");
        assertNotNull(sms);
        assertNotNull(host.view(R.id.buttonOk));
        ((EditText) host.view(R.id.editTextTel)).setText(sms);
        host.click(R.id.buttonOk);

        // The server saved the confirmed phone, and the app goes on to the payout method list.
        assertEquals("375291234567", user(43).get("phone").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ваш номер установлен"));
        assertTrue(host.top() instanceof PaySystemListActivity);
        assertTrue(host.texts().contains("Банковская карта"));
    }

    @Test
    public void payoutWithCodeLowersBalanceAndShowsInPayoutHistory() throws Exception {
        openMyAccount(42);
        // The seed's method tree is kept aside, and a reply with result 2 serves the first tap;
        // the app stays with the button enabled. The tree is then restored, so the second tap
        // opens the list.
        JsonObject tree = backend.server.seed.getAsJsonObject("pay_tree"), busy = new JsonObject();
        busy.addProperty("result", 2);
        backend.server.seed.add("pay_tree", busy);
        host.click(R.id.buttonGetMoney);
        assertTrue(host.view(R.id.buttonGetMoney).isEnabled());
        backend.server.seed.add("pay_tree", tree);
        host.click(R.id.buttonGetMoney);
        assertTrue(host.top() instanceof PaySystemListActivity);
        assertEquals("Выберите способ вывода", text(R.id.textViewTitle));
        // This branch opens its sub-items with a new title; back returns to the top level of the
        // same list.
        tapRow(host.view(R.id.listViewPay), "Электронные кошельки");
        assertEquals("Выберите кошелёк", text(R.id.textViewTitle));
        assertTrue(host.texts().contains("Кошелёк по e-mail"));
        host.top().onBackPressed();
        host.settle();
        tapRow(host.view(R.id.listViewPay), "Банковская карта");

        assertTrue(host.top() instanceof PaySystemFieldActivity);
        assertEquals("Банковская карта", ((Toolbar) host.view(R.id.toolbarPaySys)).getTitle().toString());
        String screen = plain(host.texts());
        // User 42's seed balance is 1250.00; the card method allows 500 to 15000 with a 2%
        // commission of at least 50.
        assertTrue(screen.contains("1 250.00 ₽"));
        assertTrue(screen.contains("Зачисление в течение 3 рабочих дней") && screen.contains("Комиссия 2%, не менее 50 ₽"));
        assertTrue(screen.contains("Укажите сумму от 500 ₽ до 15000 ₽"));
        TextInputEditText card = field("Номер карты"), holder = field("Имя и фамилия латиницей"), amount = field("Сумма");
        // The card field starts as the mask, with underscores as placeholders.
        assertEquals("____ ____ ____ ____", card.getText().toString());

        // Eight digits typed, then the second group "9999" (characters 5 to 9) deleted; the mask
        // puts the placeholders back.
        type(card, "42769999");
        card.getText().delete(5, 9);
        assertEquals("4276 ____ ____ ____", card.getText().toString());
        // After "5555" the second group is selected and overtyped with twelve digits: the first
        // replaces the selection and the rest fill the later groups, giving 4276 1234 5678 9012.
        type(card, "5555");
        card.setSelection(5, 9);
        type(card, "123456789012");
        assertEquals("4276 1234 5678 9012", card.getText().toString());
        // With the holder empty, submitting flags only that field.
        type(amount, "2000");
        host.click(R.id.btnGetMoney);
        assertEquals("Заполните поле", error(holder));
        type(holder, "ANNA & IVAN PETROVY");
        host.click(R.id.btnGetMoney);
        // The second submit passes the field checks and shows confirm; confirm flags the amount
        // 2000 and leaves the card without an error.
        assertEquals("4276 1234 5678 9012", card.getText().toString());
        assertEquals(View.VISIBLE, host.view(R.id.btnConfirm).getVisibility());
        host.click(R.id.btnConfirm);
        assertEquals("Поле заполнено неверно", error(amount));
        assertNull(error(card));

        // Change goes back to editing; the amount is cleared and 1000 typed, which confirm accepts
        // and which sends an SMS code.
        host.click(R.id.btnChange);
        amount.setText("");
        type(amount, "1000");
        host.click(R.id.btnGetMoney);
        host.click(R.id.btnConfirm);
        String first = MoneyActions.lastCode(backend.server, "79161234567");
        TextView timer = host.view(R.id.textTimer);
        // The resend timer counts down from a minute; the resend link stays hidden until it ends,
        // so the wait allows up to 70 seconds.
        host.waitFor(() -> timer.getText().toString().matches("00:5\\d"), Duration.ofSeconds(5));
        TextView again = host.view(R.id.textSendCodeRepeat);
        assertFalse(again.isShown());
        host.waitFor(again::isShown, Duration.ofSeconds(70));
        host.click(R.id.textSendCodeRepeat);
        String second = MoneyActions.lastCode(backend.server, "79161234567");
        // Resending makes a new code and hides the link again; the first code is then refused.
        assertFalse(second.equals(first));
        assertFalse(again.isShown());
        ((EditText) host.view(R.id.editTextTel)).setText(first);
        host.click(R.id.buttonOk);
        assertEquals("Неверный код", text(R.id.textMessage));
        ((EditText) host.view(R.id.editTextTel)).setText(second);
        host.click(R.id.buttonOk);

        assertTrue(host.top() instanceof SuccessReceivingMoneyActivity);
        assertTrue(host.texts().contains("Перевод денежных средств успешно осуществлён"));
        // 1250.00 - 1000 = 250.00 on the server after the right code.
        assertEquals("250.00", user(42).getAsJsonObject("accounts").getAsJsonObject("RUB").get("balance").getAsString());
        host.click(R.id.btnGotoMyAccount);
        // Back on the account, a rate-the-app dialog shows; the screen is recreated and the action
        // is tapped on the dialog shown after that.
        assertTrue(host.texts().contains("Понравилось приложение? Оцените его в Google Play."));
        // The screen turns while the dialog is shown.
        host.top().recreate();
        host.settle();
        Activity success = host.top();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFeedActionRemind).performClick();
        host.settle();
        // The success screen finishes and the account shows the lowered balance.
        assertTrue(success.isFinishing());
        assertTrue(host.top() instanceof MyAccountMainActivity);
        assertEquals("250.00 ₽", text(R.id.textBalanceTotal));

        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav__hystory, 0);
        host.settle();
        host.showPage(2);
        // Payout history still shows the 3 seed payouts until a pull fetches the new one. Its
        // expanded row shows 1000.00, the card, a 50.00 commission (2% of 1000 is 20, raised to
        // the 50 minimum) and the pending state.
        assertEquals(3, groups());
        pullToRefresh();
        assertEquals(4, groups());
        ((ExpandableListView) onPage(R.id.listViewClickHistory)).expandGroup(0);
        host.settle();
        String row = host.texts();
        assertTrue(row.contains("1000.00 ₽") && row.contains("4276 1234 5678 9012") && row.contains("50.00 ₽") && row.contains("В ожидании"));
    }

    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp-xhdpi")
    public void balanceReadsTheSameOnAnEnglishDevice() throws Exception {
        // The same "1 250.00 ₽" on an English device, so this format does not follow the device
        // locale.
        openMyAccount(42);
        assertEquals("1 250.00 ₽", text(R.id.textBalanceTotal));
    }

    @Test
    public void oldPayoutFormTakesPastedAndOvertypedDigits() throws Exception {
        // Starts the older fields activity directly with a form description in "JSON_STR"; single
        // quotes become double quotes before it is sent. The amount field has a blank label and a
        // five-digit mask.
        backend.signedInBefore(42);
        host.launch();
        host.start(new Intent(host.top(), PaySystemFieldsActivity.class).putExtra("JSON_STR", ("{'name':'Телефон','min_sum':500,"
                + "'max_sum':15000,'percent':0,'additional':0,'minimal':0,'note':'','commission_payer':0,'fields':["
                + "{'name':'phone','label':'Телефон','mask':'+7(999)999-99-99','holder':'','max_len':20,'note':null},"
                + "{'name':'amount','label':'','mask':'99999','holder':'','max_len':5,'note':null}]}").replace('\'', '"')));
        ViewGroup form = host.view(R.id.content_pay_system_fields);
        List<EditText> fields = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) fields.add((EditText) form.getChildAt(i));
        }
        EditText phone = fields.get(0), sum = fields.get(1);
        // The cursor sits after "+7(" at position 3. The paste there brings its own "+7" and
        // spaces, and its digits end up ahead of the typed 6789: +7(912)345-67-89.
        phone.setSelection(3);
        type(phone, "6789");
        phone.setSelection(3);
        phone.getText().replace(3, 3, "+7 (912) 345");
        assertEquals("+7(912)345-67-89", phone.getText().toString());
        // Selecting "345" and typing "0" replaces three digits with one; the rest shift left, and
        // the freed slots show "_".
        phone.setSelection(7, 10);
        type(phone, "0");
        assertEquals("+7(912)067-89-__", phone.getText().toString());

        // With a blank holder, typing 1500, selecting "500" and typing 2 leaves "12" padded with
        // three spaces to the mask's five characters.
        type(sum, "1500");
        sum.setSelection(1, 4);
        type(sum, "2");
        assertEquals("12   ", sum.getText().toString());
    }

    @Test
    public void maskTakesASecondMaskAndAnEmptyInsert() {
        // TextMask is an inner class, so it is built through an outer instance. A second setMask
        // on the same mask returns true and resets the text, and an empty insert returns -1.
        TextMaskClass.TextMask mask = new TextMaskClass().new TextMask("_");
        mask.setMask("99-99", "_");
        assertTrue(mask.setMask("999", "_"));
        assertEquals("___", mask.getTextWithHolder());
        assertEquals(-1, mask.TextWithHolderInsert(0, new String()));
    }

    @Test
    public void clickHistoryRefreshesFromServer() throws Exception {
        // User 42 has 3 seed clicks; a copy with a new date and time added on the server shows
        // only after a pull.
        openHistory(0);
        ListView clicks = onPage(R.id.listViewClickHistory);
        assertEquals(3, clicks.getCount());
        assertTrue(host.texts().contains("03.06.2024 14:22"));
        JsonObject click = user(42).getAsJsonArray("click_history").get(0).getAsJsonObject().deepCopy();
        click.addProperty("click_date", "07.06.2024");
        click.addProperty("click_time", "10:15");
        user(42).getAsJsonArray("click_history").add(click);
        pullToRefresh();
        assertEquals(4, clicks.getCount());
        assertTrue(host.texts().contains("07.06.2024 10:15"));
    }

    @Test
    public void failedRefreshKeepsEachHistoryAndSaysSo() throws Exception {
        openHistory(0);
        // Each page's server action is made to throw. After a pull the page keeps its seed rows
        // (3, 6 and 3) and toasts an error.
        String[] actions = {"getClickHistory", "getPayHistory", "getMoneyHistory"};
        int[] rows = {3, 6, 3};
        for (int page = 0; page < 3; page++) {
            host.showPage(page);
            backend.server.action(actions[page], r -> {
                throw new IllegalStateException("server down");
            });
            // The reset makes sure the toast checked comes from this page's refresh.
            ShadowToast.reset();
            pullToRefresh();
            assertEquals(rows[page], page == 0 ? ((ListView) onPage(R.id.listViewClickHistory)).getCount() : groups());
            assertEquals("Произошла ошибка", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void purchaseHistoryFiltersStatesAndOpensBasket() throws Exception {
        openHistory(1);
        assertEquals(6, groups());
        ExpandableListView list = onPage(R.id.expandableListViewShop);
        // Six purchases' status icons in list order (three pending, then ok, no and confirm); all
        // six rows must be laid out on screen.
        int[] icons = {R.drawable.time, R.drawable.time, R.drawable.time, R.drawable.icon_shop_ok, R.drawable.icon_shop_no, R.drawable.icon_confirm};
        for (int i = 0; i < icons.length; i++) {
            ImageView status = list.getChildAt(i).findViewById(R.id.imageStatus);
            assertEquals(icons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
        }
        // Status filter positions: 2 and 3 each leave one purchase, whose expanded info shows its
        // text and action; 4 leaves one; 1 leaves the three pending.
        filter(2);
        assertEquals(1, groups());
        list.expandGroup(0);
        host.settle();
        host.click(R.id.imageArrowInfoStatus);
        assertTrue(host.texts().contains("Кэшбэк доступен к выводу.") && host.texts().contains("Получить"));
        filter(3);
        list.expandGroup(0);
        host.settle();
        host.click(R.id.imageArrowInfoStatus);
        assertTrue(host.texts().contains("Магазин отменил заказ.") && host.texts().contains("Поддержка"));
        filter(4);
        assertEquals(1, groups());

        filter(1);
        assertEquals(3, groups());
        list.expandGroup(1);
        host.settle();
        // The second pending purchase carries order TM-20931 and a basket of two items.
        assertTrue(host.texts().contains("TM-20931"));
        host.click(R.id.llGotoBasket);
        assertTrue(host.top() instanceof BasketActivity);
        String basket = host.texts();
        assertTrue(basket.contains("Наушники беспроводные") && basket.contains("Чехол для телефона") && basket.contains("1 500 ₽"));
    }

    @Test
    public void payoutHistoryFiltersStatuses() throws Exception {
        // Filter positions 1 to 3 each leave one payout, with the sums 500, 300 and 200 in that
        // order.
        openHistory(2);
        assertEquals(3, groups());
        String[] sums = {"500.00 ₽", "300.00 ₽", "200.00 ₽"};
        for (int position = 1; position <= 3; position++) {
            filter(position);
            assertEquals(1, groups());
            assertTrue(host.texts().contains(sums[position - 1]));
        }
    }
}
