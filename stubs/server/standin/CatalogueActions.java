/*
 * Part of the stand-in backend (see BackendServer): the favourites, kept in each user's "favorites" of
 * seed.json (the same list getUserData gives), so it needs no seed-catalogue.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class CatalogueActions {

    private CatalogueActions() {
    }

    static void register(BackendServer s) {
        // The signed-in user's favourite shops, as ids; result is a string in the app's parser.
        s.action("getFavorites", r -> {
            JsonObject user = s.user(r);
            if (user == null) return refused();
            JsonObject out = answer("1");
            out.add("favorites", BackendServer.array(user, "favorites").deepCopy());
            return out;
        });
        // Replaces the whole list with the favorites[] sent (none sent: an empty list); ids of no
        // known shop and repeats are left out.
        s.action("changeFavorites", r -> {
            JsonObject user = s.user(r);
            if (user == null) return refused();
            JsonArray favorites = new JsonArray();
            for (String id : r.all("favorites[]")) {
                try {
                    int programId = Integer.parseInt(id.trim());
                    if (s.program(programId) != null && !favorites.contains(new JsonPrimitive(programId))) {
                        favorites.add(programId);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            user.add("favorites", favorites);
            BackendServer.log("favourites of " + BackendServer.info(user).get("user_id").getAsInt() + ": " + favorites);
            return answer("1");
        });
    }

    private static JsonObject answer(String result) {
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        return out;
    }

    private static JsonObject refused() {
        JsonObject out = answer("0");
        out.addProperty("message", "Неверный пользователь");
        return out;
    }
}
