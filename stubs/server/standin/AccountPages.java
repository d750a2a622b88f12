/*
 * Part of the stand-in backend (see BackendServer): the app data and version check, the user data,
 * sign-in and registration pages, the avatar, the help pages and the images.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class AccountPages {

    private AccountPages() {
    }

    static void register(BackendServer s) {
        s.action("checkAppVersion", r -> {
            String min = s.seed.get("minAppVersion").getAsString();
            return compareVersions(r.get("appVersion"), min) < 0
                    ? BackendServer.result(-1, s.seed.get("updateMessage").getAsString())
                    : BackendServer.result(1, "");
        });
        // Data the app already has (its lastUpdateTime is the data's updateDateTime): nothing new.
        s.action("getDataUpdate", r -> r.get("lastUpdateTime").equals(s.app.get("updateDateTime").getAsString())
                ? new JsonObject() : s.app);
        s.action("getUserData", r -> {
            if (!r.get("chk").isEmpty()) {
                Integer userId = s.tokens.get(r.get("chk"));
                return userId == null ? BackendServer.result(0, "Сессия входа не найдена") : s.userData(s.users.get(userId));
            }
            JsonObject user = s.user(r);
            return user == null ? BackendServer.result(0, "Неверный пользователь") : s.userData(user);
        });
        s.action("getAuthURL", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("authURL", r.base + "/auth/login/");
            out.addProperty("authSuccessUrl", r.base + "/auth/success/");
            out.addProperty("authSuccessUserAuthFieldName", "chk");
            out.addProperty("regURL", r.base + "/auth/register/");
            out.addProperty("regSuccessUrl", r.base + "/auth/success/");
            return out;
        });
        s.action("changeAvatar", r -> {
            JsonObject user = s.user(r);
            byte[] image = r.files.get("avatar");
            JsonObject out = new JsonObject();
            if (user == null || image == null || image.length == 0) {
                out.addProperty("result", 0);
                out.addProperty("error", user == null ? "Неверный пользователь" : "Нет изображения");
                return out;
            }
            String name = BackendServer.info(user).get("user_id").getAsInt() + "_" + BackendServer.token(6) + ".png";
            s.images.put("/img/avatar/" + name, image);
            user.addProperty("avatar_path", r.base + "/img/avatar/" + name);
            out.addProperty("result", 1);
            out.addProperty("error", "");
            return out;
        });

        s.page("/auth/login/", (r, ex) -> {
            String email = r.get("email");
            if (!email.isEmpty()) {
                JsonObject user = s.userByEmail(email);
                if (user != null && user.get("password").getAsString().equals(r.get("password"))) {
                    BackendServer.redirect(ex, r.base + "/auth/success/?chk=" + s.signInToken(user));
                    return;
                }
            }
            BackendServer.html(ex, "Вход", (email.isEmpty() ? "" : "<p style=\"color:#d32f2f\">Неверный e-mail или пароль</p>")
                    + "<form method=\"get\" action=\"/auth/login/\">"
                    + "<p>E-mail<br><input name=\"email\" type=\"email\" value=\"" + escape(email) + "\"></p>"
                    + "<p>Пароль<br><input name=\"password\" type=\"password\"></p>"
                    + "<p><button type=\"submit\">Войти</button></p></form>"
                    + "<p><a href=\"/auth/register/\">Регистрация</a></p>");
        });
        s.page("/auth/register/", (r, ex) -> {
            String nickname = r.get("nickname"), email = r.get("email"), password = r.get("password");
            String error = "";
            if (!r.params.isEmpty()) {
                if (nickname.trim().isEmpty() || !email.contains("@") || password.length() < 6) {
                    error = "Заполните имя, e-mail и пароль не короче 6 символов";
                } else if (s.userByEmail(email) != null) {
                    error = "Этот e-mail уже зарегистрирован";
                } else {
                    JsonObject user = s.createUser(nickname, email, password);
                    BackendServer.log("registered " + email + ": a confirmation letter is sent");
                    BackendServer.redirect(ex, r.base + "/auth/success/?chk=" + s.signInToken(user) + "&approve_email_popup=1");
                    return;
                }
            }
            BackendServer.html(ex, "Регистрация", (error.isEmpty() ? "" : "<p style=\"color:#d32f2f\">" + error + "</p>")
                    + "<form method=\"get\" action=\"/auth/register/\">"
                    + "<p>Имя<br><input name=\"nickname\" value=\"" + escape(nickname) + "\"></p>"
                    + "<p>E-mail<br><input name=\"email\" type=\"email\" value=\"" + escape(email) + "\"></p>"
                    + "<p>Пароль<br><input name=\"password\" type=\"password\"></p>"
                    + "<p><button type=\"submit\">Зарегистрироваться</button></p></form>");
        });
        s.page("/auth/success/", (r, ex) -> BackendServer.html(ex, "Вход выполнен", "<p>Возвращаемся в приложение…</p>"));
        s.page("/about/", (r, ex) -> BackendServer.html(ex, "О компании",
                "<p>СкидкаРу возвращает часть стоимости покупок в интернет-магазинах.</p>"
                        + "<p>Телефон: <a href=\"tel:+78000000000\">8 800 000-00-00</a>, почта: <a href=\"mailto:support@skidka.example\">support@skidka.example</a></p>"));
        s.page("/help/", (r, ex) -> BackendServer.html(ex, "Вопросы и ответы",
                "<h3>Когда начислится кэшбэк?</h3><p>После того как магазин подтвердит заказ.</p>"
                        + "<h3>Как вывести деньги?</h3><p>В разделе «Мой счёт», на телефон, карту или кошелёк.</p>"));
        s.page("/mobile_info/", (r, ex) -> BackendServer.html(ex, "Как покупать на Ali",
                "<ol><li>Откройте Aliexpress в приложении СкидкаРу.</li><li>Добавьте товары в корзину и оплатите.</li>"
                        + "<li>Кэшбэк появится в истории покупок.</li></ol>"));
        // Only the images the server has: uploaded avatars, the shops' logos (a plate with the shop's
        // name) and the users' avatars (a plate of one colour); 404 for any other path.
        s.page("/img/", (r, ex) -> {
            byte[] image = s.images.get(r.path);
            synchronized (s) {
                for (JsonElement p : s.app.getAsJsonArray("programs")) {
                    String name = p.getAsJsonObject().get("display_name").getAsString();
                    if (image == null && p.getAsJsonObject().get("logo_path").getAsString().endsWith(r.path)) {
                        image = BackendServer.placeholder((name.hashCode() * 0x9E3779 & 0x7F7F7F) + 0x202020, name);
                    }
                }
                List<JsonObject> users = new ArrayList<>(s.users.values());
                users.add(s.seed.getAsJsonObject("new_user"));
                for (JsonObject user : users) {
                    if (image == null && user.get("avatar_path").getAsString().endsWith(r.path)) {
                        image = BackendServer.placeholder((r.path.hashCode() * 0x9E3779 & 0x7F7F7F) + 0x404040);
                    }
                }
            }
            if (image == null) BackendServer.send(ex, 404, "text/plain", new byte[0]);
            else BackendServer.send(ex, 200, "image/png", image);
        });
    }

    /** Negative when a is older than b; versions are dot-separated numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
