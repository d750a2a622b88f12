/*
 * Part of the stand-in backend (see BackendServer): the balance, the histories, the phone change and the payouts. Its data is in seed-money.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each server has its own part: the chains of tokens of the e-mail, SMS and payout codes, and the
 * last code sent to each address (the letter or SMS a user would read), which {@link #lastCode}
 * gives to a test that runs the server in-process.
 */
public class MoneyActions {

    private static final Map<BackendServer, Map<String, String>> OUTBOXES = Collections.synchronizedMap(new WeakHashMap<>());
    /** Seconds before a new letter, SMS or payout code may be asked for. */
    static final int EMAIL_WAIT = 600, SMS_WAIT = 120, PAYOUT_WAIT = 60;

    private final BackendServer s;
    private final Map<String, String> outbox = new HashMap<>();
    /** token -> {user_id, code, confirmed} */
    private final Map<String, JsonObject> emailTokens = new HashMap<>();
    /** token -> {user_id, phone, code} */
    private final Map<String, JsonObject> phoneTokens = new HashMap<>();
    /** token -> the payout waiting for its code: {user_id, operator, fields, amount, code} */
    private final Map<String, JsonObject> payouts = new HashMap<>();

    private MoneyActions(BackendServer s) {
        this.s = s;
    }

    /** The code in the last letter or SMS this server sent to the e-mail or phone (digits only), or null. */
    public static String lastCode(BackendServer s, String address) {
        synchronized (s) {
            return OUTBOXES.get(s).get(address);
        }
    }

    static void register(BackendServer s) {
        MoneyActions m = new MoneyActions(s);
        OUTBOXES.put(s, m.outbox);
        s.action("getBalance", r -> {
            JsonObject user = s.user(r);
            if (user == null) return BackendServer.result(0, "Неверный пользователь");
            JsonObject out = BackendServer.result(1, "");
            out.add("accounts", accounts(user));
            return out;
        });
        s.action("getIsUserHavePay", r -> {
            JsonObject user = m.userByChk(r);
            if (user == null) return BackendServer.result(0, "Неверный пользователь");
            return BackendServer.result(BackendServer.array(user, "pay_history").size() > 0 ? 1 : 0, "");
        });
        s.action("getClickHistory", r -> list(s, r, "click_history"));
        s.action("getPayHistory", r -> list(s, r, "pay_history"));
        s.action("getMoneyHistory", r -> list(s, r, "money_history"));
        s.action("getBasket", r -> {
            JsonObject user = s.user(r);
            if (user == null) return BackendServer.result(0, "Неверный пользователь");
            for (JsonElement e : BackendServer.array(user, "pay_history")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("order_id").getAsString().equals(r.get("order_id"))
                        && order.get("partner_id").getAsString().equals(r.get("partner_id"))
                        && order.get("basket").getAsInt() == 1 && user.has("baskets")
                        && user.getAsJsonObject("baskets").has(r.get("order_id"))) {
                    JsonObject out = BackendServer.result(1, "");
                    out.add("basket", user.getAsJsonObject("baskets").get(r.get("order_id")).deepCopy());
                    return out;
                }
            }
            return BackendServer.result(0, "Заказ не найден");
        });
        s.action("verifyEmailCode", m::verifyEmailCode);
        s.action("changePhone", m::changePhone);
        s.page("/user/pay_request.php", (r, ex) -> {
            JsonObject answer;
            synchronized (s) {
                answer = m.payRequest(r);
            }
            BackendServer.log("pay_request " + r.get("requestType") + " -> " + (answer.has("result") ? answer : "{\"name\":" + answer.get("name") + ",…}"));
            BackendServer.json(ex, answer);
        });
    }

    /** getIsUserHavePay names the user by chk, "<user_id>C<checknum>". */
    private JsonObject userByChk(BackendServer.Request r) {
        String[] parts = r.get("chk").split("C", 2);
        try {
            JsonObject user = s.users.get(Integer.parseInt(parts[0]));
            return user != null && BackendServer.info(user).get("checknum").getAsInt() == Integer.parseInt(parts[1]) ? user : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject list(BackendServer s, BackendServer.Request r, String name) {
        JsonObject user = s.user(r);
        if (user == null) return BackendServer.result(0, "Неверный пользователь");
        JsonObject out = BackendServer.result(1, "");
        out.add(name, BackendServer.array(user, name).deepCopy());
        return out;
    }

    /** The user's accounts with every amount as a number with two decimals. */
    private static JsonObject accounts(JsonObject user) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> currency : user.getAsJsonObject("accounts").entrySet()) {
            JsonObject amounts = new JsonObject();
            for (Map.Entry<String, JsonElement> amount : currency.getValue().getAsJsonObject().entrySet()) {
                amounts.addProperty(amount.getKey(), money(amount.getValue().getAsDouble()));
            }
            out.add(currency.getKey(), amounts);
        }
        return out;
    }

    static String money(double sum) {
        return String.format(Locale.ROOT, "%.2f", sum);
    }

    private void send(String address, String what, String code) {
        outbox.put(address, code);
        BackendServer.log((address.contains("@") ? "e-mail to " : "SMS to +") + address + ": " + what + " " + code);
    }

    private static JsonObject sent(String tokenName, String token, int wait) {
        JsonObject out = BackendServer.result(10, "Код отправлен");
        out.addProperty(tokenName, token);
        out.addProperty("timeToRepeat", wait);
        return out;
    }

    /** Without a token: sends a new code by e-mail. With a token: checks the code of that letter. */
    private JsonObject verifyEmailCode(BackendServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) return BackendServer.result(0, "Неверный пользователь");
        int userId = BackendServer.info(user).get("user_id").getAsInt();
        if (r.get("emailToken").isEmpty()) {
            String token = BackendServer.token(16), code = BackendServer.code();
            JsonObject chain = new JsonObject();
            chain.addProperty("user_id", userId);
            chain.addProperty("code", code);
            chain.addProperty("confirmed", false);
            emailTokens.put(token, chain);
            send(BackendServer.info(user).get("email").getAsString(), "код подтверждения", code);
            return sent("emailToken", token, EMAIL_WAIT);
        }
        JsonObject chain = emailTokens.get(r.get("emailToken"));
        if (chain == null || chain.get("user_id").getAsInt() != userId) return BackendServer.result(0, "Запросите новое письмо");
        if (!chain.get("code").getAsString().equals(r.get("emailTokenCode").trim())) return BackendServer.result(0, "Неверный код");
        chain.addProperty("confirmed", true);
        return BackendServer.result(1, "");
    }

    /**
     * Without a code: checks the confirmed e-mail (not asked of users from a social network), then
     * sends an SMS code to the new number. With the code of that SMS: the number becomes the user's.
     */
    private JsonObject changePhone(BackendServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) return BackendServer.result(0, "Неверный пользователь");
        int userId = BackendServer.info(user).get("user_id").getAsInt();
        String phone = r.get("phone").replaceAll("\\D", "");
        JsonObject chain = emailTokens.get(r.get("emailChainToken"));
        boolean emailConfirmed = chain != null && chain.get("user_id").getAsInt() == userId && chain.get("confirmed").getAsBoolean();
        if (!emailConfirmed && user.get("isFromSocNet").getAsInt() != 1) return BackendServer.result(0, "Сначала подтвердите e-mail");
        if (phone.length() < 8 || phone.length() > 15) return BackendServer.result(0, "Неверный номер телефона");
        for (JsonObject other : s.users.values()) {
            if (other != user && phone.equals(other.get("phone").getAsString())) return BackendServer.result(0, "Этот номер уже используется");
        }
        if (r.get("phoneTokenCode").isEmpty()) {
            String token = BackendServer.token(16), code = BackendServer.code();
            JsonObject sms = new JsonObject();
            sms.addProperty("user_id", userId);
            sms.addProperty("phone", phone);
            sms.addProperty("code", code);
            phoneTokens.put(token, sms);
            send(phone, "код подтверждения номера", code);
            return sent("phoneToken", token, SMS_WAIT);
        }
        JsonObject sms = phoneTokens.get(r.get("phoneToken"));
        if (sms == null || sms.get("user_id").getAsInt() != userId || !sms.get("phone").getAsString().equals(phone)) {
            return BackendServer.result(0, "Запросите новый код");
        }
        if (!sms.get("code").getAsString().equals(r.get("phoneTokenCode").trim())) return BackendServer.result(0, "Неверный код");
        user.addProperty("phone", phone);
        phoneTokens.remove(r.get("phoneToken"));
        emailTokens.remove(r.get("emailChainToken"));
        BackendServer.log("phone of user " + userId + " is now " + phone);
        JsonObject out = BackendServer.result(1, "");
        out.addProperty("phone", phone);
        return out;
    }

    // --- /user/pay_request.php ---

    private JsonObject payRequest(BackendServer.Request r) {
        JsonObject user = s.user(r);
        if (user == null) return BackendServer.result(0, "Неверный пользователь");
        switch (r.get("requestType")) {
            case "getTree":
                return s.seed.getAsJsonObject("pay_tree").deepCopy();
            case "operator":
                JsonObject operator = operator(r.get("operator"));
                return operator == null ? BackendServer.result(0, "Способ вывода не найден") : operator.deepCopy();
            case "validate":
                return validate(user, r);
            case "verifyCode":
                return verifyCode(user, r);
            default:
                return BackendServer.result(0, "Неизвестный запрос");
        }
    }

    private JsonObject operator(String id) {
        JsonObject operators = s.seed.getAsJsonObject("pay_operators");
        return operators.has(id) ? operators.getAsJsonObject(id) : null;
    }

    /**
     * Checks each field of the pay system (filled, in its mask, within its length) and the amount
     * (within the pay system's sums and the balance). A request that repeats the payout waiting for
     * its code and names its token gets a fresh code (result 10); a new one gets a token and a code
     * (result 1). Either replaces the same payout left waiting.
     */
    private JsonObject validate(JsonObject user, BackendServer.Request r) {
        JsonObject operator = operator(r.get("operator"));
        if (operator == null) return BackendServer.result(0, "Способ вывода не найден");
        String phone = user.get("phone").getAsString();
        if (phone.isEmpty()) return BackendServer.result(0, "Сначала укажите номер телефона");
        JsonArray failed = new JsonArray();
        JsonObject fields = new JsonObject();
        double amount = 0;
        for (JsonElement e : operator.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            String name = field.get("name").getAsString(), value = r.get(name).trim();
            fields.addProperty(name, value);
            boolean ok = !value.isEmpty();
            if (ok && field.has("mask") && !field.get("mask").isJsonNull()) ok = value.matches(maskRegex(field.get("mask").getAsString()));
            int length = value.replaceAll("[\\s()+-]", "").length();
            if (ok && field.has("min_len")) ok = length >= field.get("min_len").getAsInt();
            if (ok && field.has("max_len")) ok = length <= field.get("max_len").getAsInt();
            if (ok && name.equals("amount")) {
                try {
                    amount = Double.parseDouble(value.replace(',', '.').replace(" ", ""));
                    ok = amount >= operator.get("min_sum").getAsDouble() && amount <= operator.get("max_sum").getAsDouble()
                            && amount <= balance(user) + 1e-9;
                } catch (NumberFormatException ex) {
                    ok = false;
                }
            }
            if (!ok) failed.add(name);
        }
        if (failed.size() > 0) {
            JsonObject out = BackendServer.result(2, "Проверьте выделенные поля");
            out.add("response", failed);
            return out;
        }
        int userId = BackendServer.info(user).get("user_id").getAsInt();
        String code = BackendServer.code(), token = BackendServer.token(16);
        int result = 1;
        for (Map.Entry<String, JsonObject> waiting : new ArrayList<>(payouts.entrySet())) {
            JsonObject payout = waiting.getValue();
            if (payout.get("user_id").getAsInt() == userId && payout.get("operator").getAsString().equals(r.get("operator"))
                    && payout.get("fields").equals(fields)) {
                payouts.remove(waiting.getKey());
                if (waiting.getKey().equals(r.get("token"))) result = 10;
            }
        }
        JsonObject payout = new JsonObject();
        payout.addProperty("user_id", userId);
        payout.addProperty("operator", r.get("operator"));
        payout.add("fields", fields);
        payout.addProperty("amount", amount);
        payout.addProperty("code", code);
        payouts.put(token, payout);
        send(phone, "код подтверждения вывода " + money(amount) + " ₽:", code);
        JsonObject out = BackendServer.result(result, "Код отправлен на номер +" + phone);
        out.addProperty("token", token);
        out.addProperty("timeToRepeat", PAYOUT_WAIT);
        out.addProperty("timeToRepeatHuman", "1 минута");
        return out;
    }

    /** The code of the payout's token: the payout is booked, the balance falls, the payout history gains a row. */
    private JsonObject verifyCode(JsonObject user, BackendServer.Request r) {
        JsonObject payout = payouts.get(r.get("token"));
        int userId = BackendServer.info(user).get("user_id").getAsInt();
        if (payout == null || payout.get("user_id").getAsInt() != userId) return BackendServer.result(0, "Код устарел, запросите новый");
        if (!payout.get("code").getAsString().equals(r.get("verify_code").trim())) return BackendServer.result(0, "Неверный код");
        JsonObject operator = operator(payout.get("operator").getAsString());
        double amount = payout.get("amount").getAsDouble();
        if (amount > balance(user) + 1e-9) return BackendServer.result(0, "Недостаточно средств");
        payouts.remove(r.get("token"));
        JsonObject rub = user.getAsJsonObject("accounts").getAsJsonObject("RUB");
        rub.addProperty("balance", money(balance(user) - amount));
        double commission = Math.max(amount * operator.get("percent").getAsDouble() / 100 + operator.get("additional").getAsDouble(),
                operator.get("minimal").getAsDouble());
        String account = "";
        for (Map.Entry<String, JsonElement> field : payout.getAsJsonObject("fields").entrySet()) {
            if (!field.getKey().equals("amount")) {
                account = field.getValue().getAsString();
                break;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("create_date_val", new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date()));
        row.addProperty("summa", money(amount));
        row.addProperty("name", operator.get("name").getAsString());
        row.addProperty("commission", money(commission));
        row.addProperty("account", account);
        row.addProperty("status", 1);
        row.addProperty("statusText", "В обработке");
        JsonArray history = new JsonArray();
        history.add(row);
        history.addAll(BackendServer.array(user, "money_history"));
        user.add("money_history", history);
        BackendServer.log("payout of " + money(amount) + " ₽ by user " + userId + " to " + account + " is booked");
        return BackendServer.result(1, "Заявка на вывод принята");
    }

    private static double balance(JsonObject user) {
        return user.getAsJsonObject("accounts").getAsJsonObject("RUB").get("balance").getAsDouble();
    }

    /** The app's mask syntax: 9 a digit, a a letter, * any, [..] optional, \ escapes; the rest is literal. */
    static String maskRegex(String mask) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            if (c == '9') regex.append("[0-9]");
            else if (c == 'a') regex.append("[A-Za-z]");
            else if (c == '*') regex.append('.');
            else if (c == '[') regex.append("(?:");
            else if (c == ']') regex.append(")?");
            else if (c == '\\' && i + 1 < mask.length()) regex.append(java.util.regex.Pattern.quote(String.valueOf(mask.charAt(++i))));
            else regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }
}
