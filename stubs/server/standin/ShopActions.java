/*
 * Part of the stand-in backend (see BackendServer): a shop's links, going to a shop (/goto/) and the AliExpress check. Its data is in seed-shop.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ShopActions {

    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+");
    private static final Pattern ITEM = Pattern.compile("/item/(?:[^/]+/)?(\\d+)\\.html");

    private ShopActions() {
    }

    static void register(BackendServer s) {
        // The links of a shop, the same for a guest (no check) and a signed-in user (a check that must
        // match). With a promocode the codes
        // carry its id ("<link>.<promocode_id>"), so that /goto/ opens the shop with that promocode.
        s.action("getLinks", r -> {
            int programId = r.getInt("program_id");
            JsonObject program = s.program(programId);
            JsonArray links = links(s, programId);
            if (!r.get("check").isEmpty() && s.user(r) == null) return BackendServer.result(0, "Войдите в аккаунт ещё раз");
            if (program == null || links == null) return BackendServer.result(0, "Магазин недоступен");
            int promocodeId = r.getInt("promocode_id");
            if (promocodeId != 0 && promocode(s, programId, promocodeId) == null) return BackendServer.result(0, "Промокод не найден");
            JsonArray out = new JsonArray();
            for (JsonElement link : links) {
                JsonObject l = link.getAsJsonObject().deepCopy();
                if (promocodeId != 0) l.addProperty("code", l.get("code").getAsString() + "." + promocodeId);
                out.add(l);
            }
            JsonObject answer = BackendServer.result(1, "");
            answer.add("links", out);
            return answer;
        });

        // Resolves a link code to the shop's site and records the click in the user's history.
        s.page("/goto/", (r, ex) -> {
            JsonObject answer;
            synchronized (s) {
                answer = gotoShop(s, r);
            }
            BackendServer.log("goto " + r.get("code") + " -> " + answer);
            BackendServer.json(ex, answer);
        });

        // The shop's own site: a plain page with the promocode the visit came with.
        s.page("/site/", (r, ex) -> {
            JsonObject program = s.program(parseInt(r.path.substring("/site/".length()).replace("/", "")));
            if (program == null) {
                BackendServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            JsonElement text = s.seed.getAsJsonObject("shop_sites").get(program.get("program_id").getAsString());
            JsonObject promocode = promocode(s, program.get("program_id").getAsInt(), r.getInt("promocode"));
            BackendServer.html(ex, program.get("display_name").getAsString(),
                    "<p>" + (text == null ? "" : text.getAsString()) + "</p>"
                            + (promocode == null ? "" : "<p>Промокод " + promocode.get("promocode").getAsString() + " применится к заказу.</p>"));
        });

        s.page("/check_ali_affiliate", (r, ex) -> BackendServer.json(ex, checkAli(s, r.get("checkUrl"))));
    }

    private static JsonObject gotoShop(BackendServer s, BackendServer.Request r) {
        String[] code = r.get("code").split("\\.", 2);
        int promocodeId = code.length > 1 ? parseInt(code[1]) : 0;
        for (String key : s.seed.getAsJsonObject("shop_links").keySet()) {
            int programId = Integer.parseInt(key);
            for (JsonElement link : links(s, programId)) {
                if (!link.getAsJsonObject().get("code").getAsString().equals(code[0])) continue;
                if (s.program(programId) == null || promocodeId != 0 && promocode(s, programId, promocodeId) == null) break;
                JsonObject user = s.user(r);
                if (user == null && (!r.get("check").isEmpty() || !r.get("noauth").equals("1"))) return BackendServer.result(0, "Войдите в аккаунт ещё раз");
                JsonObject program = s.program(programId);
                if (user != null) {
                    ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Moscow"));
                    JsonObject click = new JsonObject();
                    click.addProperty("click_date", now.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                    click.addProperty("click_time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
                    click.addProperty("name", program.get("display_name").getAsString());
                    click.addProperty("logo", program.get("logo_path").getAsString());
                    click.addProperty("program_id", programId);
                    JsonArray history = BackendServer.array(user, "click_history");
                    JsonArray updated = new JsonArray();
                    updated.add(click);
                    updated.addAll(history);
                    user.add("click_history", updated);
                }
                JsonObject answer = BackendServer.result(1, "");
                answer.addProperty("site_url", r.base + "/site/" + programId + "/" + (promocodeId != 0 ? "?promocode=" + promocodeId : ""));
                return answer;
            }
        }
        return BackendServer.result(0, "Ссылка на магазин устарела");
    }

    /** The verdict on the product link found in a shared text; all three flags are always present. */
    private static JsonObject checkAli(BackendServer s, String text) {
        JsonObject out = new JsonObject();
        String productId = null;
        Matcher url = URL.matcher(text);
        if (url.find()) {
            try {
                URI uri = new URI(url.group());
                Matcher item = ITEM.matcher(uri.getPath() == null ? "" : uri.getPath());
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
                if (host.matches("(.+\\.)?aliexpress\\.(com|ru)") && item.find()) productId = item.group(1);
            } catch (Exception e) {
                productId = null;
            }
        }
        JsonElement data = productId == null ? null : s.seed.getAsJsonObject("ali_items").get(productId);
        out.addProperty("isValidUrl", productId != null);
        out.addProperty("isSuccess", data != null);
        out.addProperty("isAffiliateItem", data != null && data.getAsJsonObject().get("affiliate").getAsBoolean());
        out.addProperty("CommissionRate", data == null ? "" : data.getAsJsonObject().get("rate").getAsString());
        out.addProperty("productTitle", data == null ? "" : data.getAsJsonObject().get("title").getAsString());
        BackendServer.log("check_ali_affiliate " + productId + " -> " + out);
        return out;
    }

    private static JsonArray links(BackendServer s, int programId) {
        JsonElement links = s.seed.getAsJsonObject("shop_links").get(String.valueOf(programId));
        return links == null ? null : links.getAsJsonArray();
    }

    private static JsonObject promocode(BackendServer s, int programId, int promocodeId) {
        for (JsonElement p : s.app.getAsJsonArray("promocodes")) {
            JsonObject promocode = p.getAsJsonObject();
            if (promocode.get("promocode_id").getAsInt() == promocodeId && promocode.get("program_id").getAsInt() == programId) return promocode;
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
