package ru.evdenix.skidkaru;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BackendServer;

/**
 * Runs the stand-in backend on the address of R.string.mode for each test, and does what a browser
 * or a previous session would have done.
 */
public class Backend extends ExternalResource {

    public BackendServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        base = RuntimeEnvironment.getApplication().getString(R.string.mode);
        server = BackendServer.start(Uri.parse(base).getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The intro pages were seen on an earlier start. */
    public static void notFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("first_start", Context.MODE_PRIVATE)
                .edit().putInt("start_int", 1).commit();
    }

    /** The user signed in on an earlier start: the app's user files hold what getUserData gave. */
    public void signedInBefore(int userId) throws Exception {
        notFirstRun();
        JsonObject user = server.userData(server.users().get(userId));
        JsonObject info = user.getAsJsonObject("info");
        write("userdatajson.txt", user.toString());
        write("userid.txt", info.get("user_id").getAsString());
        write("checknum.txt", info.get("checknum").getAsString());
    }

    private static void write(String name, String text) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A browser's GET that does not follow redirects: the Location of a redirect, else the page. */
    public static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() / 100 == 3) return connection.getHeaderField("Location");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
