/*
 * Part of the stand-in backend (see BackendServer): the support tickets and their attachments. Its data is in seed-support.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class SupportActions {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.uuuu HH:mm");
    private static final int OPEN = 1, CLOSED = 2;

    /** An attachment image: the key its url carries, its bytes and their type. */
    private static class Attachment {
        final String key;
        final byte[] bytes;
        final String type;

        Attachment(String key, byte[] bytes, String type) {
            this.key = key;
            this.bytes = bytes;
            this.type = type;
        }
    }

    private SupportActions() {
    }

    static void register(BackendServer s) throws IOException {
        Map<Integer, Attachment> attachments = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("ticket_attachments").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            attachments.put(Integer.parseInt(e.getKey()), new Attachment(a.get("key").getAsString(),
                    BackendServer.placeholder(Integer.parseInt(a.get("color").getAsString(), 16)), "image/png"));
        }
        for (JsonObject user : s.users.values()) {
            for (JsonElement ticket : BackendServer.array(user, "tickets")) summarize(ticket.getAsJsonObject());
        }

        s.action("getTickets", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error("Неверный пользователь");
            JsonObject out = BackendServer.result(1, "");
            out.add("tickets", BackendServer.array(user, "tickets").deepCopy());
            return out;
        });

        s.action("getTicketFields", r -> {
            if (s.user(r) == null) return BackendServer.result(0, "Неверный пользователь");
            JsonArray fields = fields(s, r.getInt("theme_id"));
            if (fields == null) return BackendServer.result(0, "Нет такой темы");
            JsonObject out = BackendServer.result(1, "");
            out.add("fields", fields);
            return out;
        });

        s.action("closeTicket", r -> {
            JsonObject user = s.user(r);
            if (user == null) return BackendServer.result(0, "Неверный пользователь");
            JsonObject ticket = ticket(user, r.get("ticket_number"));
            if (ticket == null) return BackendServer.result(0, "Заявка не найдена");
            if (ticket.get("status_id").getAsInt() == CLOSED) return BackendServer.result(0, "Заявка уже закрыта");
            ticket.addProperty("status_id", CLOSED);
            ticket.addProperty("status", "Закрыта");
            return BackendServer.result(1, "Заявка закрыта");
        });

        s.action("sendTicketMessage", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error("Неверный пользователь");
            JsonObject ticket = ticket(user, r.get("ticket_number"));
            if (ticket == null) return error("Заявка не найдена");
            if (ticket.get("status_id").getAsInt() == CLOSED) return error("Заявка закрыта");
            String text = r.get("message").trim();
            if (text.isEmpty() && r.files.isEmpty()) return error("Введите сообщение или прикрепите файл");
            String bad = checkImages(r);
            if (bad != null) return error(bad);
            JsonObject message = message(text, attachments, r);
            BackendServer.array(ticket, "messages").add(message);
            summarize(ticket);
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            out.add("message", message.deepCopy());
            return out;
        });

        s.action("createTicket", r -> {
            JsonObject user = s.user(r);
            if (user == null) return failure("Неверный пользователь", null);
            String theme = null;
            for (JsonElement t : s.app.getAsJsonArray("ticket_themes")) {
                if (t.getAsJsonObject().get("theme_id").getAsInt() == r.getInt("theme_id")) theme = t.getAsJsonObject().get("name").getAsString();
            }
            if (theme == null) return failure("Выберите тему обращения", null);
            StringBuilder text = new StringBuilder(r.get("message").trim());
            if (text.length() == 0) return failure("Опишите проблему", null);
            JsonArray rejected = new JsonArray();
            for (JsonElement f : fields(s, r.getInt("theme_id"))) {
                JsonObject field = f.getAsJsonObject();
                int id = field.get("field_id").getAsInt();
                String value = r.get("fields[" + id + "]").trim();
                String shown = value;
                if (!value.isEmpty() && field.get("type").getAsString().equals("select")) {
                    shown = null;
                    for (JsonElement o : field.getAsJsonArray("options")) {
                        if (o.getAsJsonObject().get("value").getAsString().equals(value) && !value.equals("0")) shown = o.getAsJsonObject().get("name").getAsString();
                    }
                } else if (!value.isEmpty() && field.get("type").getAsString().equals("date")) {
                    try {
                        LocalDate.parse(value, DAY);
                    } catch (Exception e) {
                        shown = null;
                    }
                }
                if (shown == null || value.isEmpty() && field.get("required").getAsBoolean()) rejected.add(id);
                else if (!value.isEmpty()) text.append('\n').append(field.get("label").getAsString()).append(": ").append(shown);
            }
            if (rejected.size() > 0) return failure("Заполните обязательные поля", rejected);
            String bad = checkImages(r);
            if (bad != null) return failure(bad, null);

            int number = 10000;
            for (JsonObject u : s.users.values()) {
                for (JsonElement t : BackendServer.array(u, "tickets")) number = Math.max(number, t.getAsJsonObject().get("ticket_number").getAsInt());
            }
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticket_number", String.valueOf(number + 1));
            ticket.addProperty("theme_id", r.getInt("theme_id"));
            ticket.addProperty("theme", theme);
            ticket.addProperty("create_date", LocalDate.now().format(DAY));
            ticket.addProperty("status_id", OPEN);
            ticket.addProperty("status", "Открыта");
            ticket.addProperty("status_icon", "");
            JsonArray messages = new JsonArray();
            messages.add(message(text.toString(), attachments, r));
            ticket.add("messages", messages);
            summarize(ticket);
            BackendServer.array(user, "tickets").add(ticket);
            BackendServer.log("ticket №" + (number + 1) + " created for user " + BackendServer.info(user).get("user_id").getAsInt());
            return BackendServer.result(1, "Заявка №" + (number + 1) + " создана");
        });

        // The url of an attachment, less its first character, is this request: the answer is the image itself.
        s.rawAction("getAttache", (r, ex) -> {
            Attachment a;
            synchronized (s) {
                a = attachments.get(r.getInt("id"));
            }
            if (a == null || !a.key.equals(r.get("key"))) BackendServer.json(ex, BackendServer.result(0, "Файл не найден"));
            else BackendServer.send(ex, 200, a.type, a.bytes);
        });
    }

    /** The fields of a theme, a select that names a reference list getting its options from it; null for no such theme. */
    private static JsonArray fields(BackendServer s, int themeId) {
        JsonElement fields = s.seed.getAsJsonObject("ticket_fields").get(String.valueOf(themeId));
        if (fields == null) return null;
        JsonArray out = fields.getAsJsonArray().deepCopy();
        for (JsonElement f : out) {
            JsonObject field = f.getAsJsonObject();
            if (!field.has("reference") || !field.get("reference").getAsString().equals("programs")) continue;
            for (JsonElement p : s.app.getAsJsonArray("programs")) {
                JsonObject option = new JsonObject();
                option.addProperty("value", p.getAsJsonObject().get("program_id").getAsInt());
                option.addProperty("name", p.getAsJsonObject().get("display_name").getAsString());
                field.getAsJsonArray("options").add(option);
            }
        }
        return out;
    }

    private static JsonObject ticket(JsonObject user, String number) {
        for (JsonElement t : BackendServer.array(user, "tickets")) {
            if (t.getAsJsonObject().get("ticket_number").getAsString().equals(number.trim())) return t.getAsJsonObject();
        }
        return null;
    }

    /** The ticket's last message and its author, as the list shows them ("Вы" for the user). */
    private static void summarize(JsonObject ticket) {
        JsonArray messages = BackendServer.array(ticket, "messages");
        JsonObject last = messages.size() == 0 ? new JsonObject() : messages.get(messages.size() - 1).getAsJsonObject();
        ticket.addProperty("last_message", last.has("message") ? last.get("message").getAsString() : "");
        ticket.addProperty("last_message_author", last.has("message_author") ? last.get("message_author").getAsString() : "");
    }

    /** The user's message with the images of the request kept as its attachments. */
    private static JsonObject message(String text, Map<Integer, Attachment> attachments, BackendServer.Request r) {
        JsonArray attaches = new JsonArray();
        for (byte[] image : r.files.values()) {
            int id = attachments.size() + 1;
            String type = type(image);
            String key = BackendServer.token(8);
            attachments.put(id, new Attachment(key, image, type));
            JsonObject attache = new JsonObject();
            attache.addProperty("name", "image_" + id + "." + type.substring(6).replace("jpeg", "jpg"));
            attache.addProperty("url", "?action=getAttache&id=" + id + "&key=" + key);
            attaches.add(attache);
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        message.addProperty("create_date", LocalDateTime.now().format(TIME));
        message.addProperty("message_author", "Вы");
        message.addProperty("readed", 0);
        message.addProperty("is_from_support", 0);
        message.add("attaches", attaches);
        return message;
    }

    /** Null when every file of the request is a JPEG, PNG or GIF image (at most 9), else what is wrong. */
    private static String checkImages(BackendServer.Request r) throws IOException {
        if (r.files.size() > 9) return "Можно прикрепить не больше 9 файлов";
        for (byte[] image : r.files.values()) {
            if (type(image) == null || ImageIO.read(new ByteArrayInputStream(image)) == null) return "Можно прикреплять только изображения JPEG, PNG или GIF";
        }
        return null;
    }

    private static String type(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return null;
    }

    private static JsonObject error(String error) {
        JsonObject out = new JsonObject();
        out.addProperty("result", 0);
        out.addProperty("error", error);
        return out;
    }

    private static JsonObject failure(String message, JsonArray rejected) {
        JsonObject out = BackendServer.result(0, message);
        out.addProperty("error", message);
        if (rejected != null) out.add("rejected_fields", rejected);
        return out;
    }
}
