/*
 * Shows one attachment image full screen under a toolbar whose navigation button goes back.
 * onCreate reads the "URL" and "NAME" intent extras and uses the name as the title. When online,
 * it starts ParseAttaches, which POSTs the URL value to the API endpoint on a background thread,
 * decodes the response bytes into a Bitmap and sets it on the ImageView on the main thread.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class ImageFullscreen extends BaseActivity {

    ImageView webViewImage;
    String attach_path = "";
    String attach_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton navButtonView = null;
        // Reflection reads the Toolbar's private mNavButtonView so a click listener can be set
        // directly on the navigation button.
        try {
            Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButtonView = (ImageButton) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        navButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls BaseActivity's back handling, which closes this screen.
                ImageFullscreen.super.onBackPressed();
            }
        });

        webViewImage  = (ImageView) findViewById(R.id.webViewImage);

        attach_path = getIntent().getStringExtra("URL");
        attach_name = getIntent().getStringExtra("NAME");

        setTitle(attach_name);

        // When offline, no request is made and the ImageView keeps its layout content.
        if(BaseFunction.isOnline(getApplicationContext())){
            new ParseAttaches().execute(attach_path);
        }

    }

    private class ParseAttaches extends AsyncTask<String, Void, Bitmap> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmapImage = null;
            // The first character of the extra is dropped and the rest becomes the POST body, e.g.
            // "?a=1" becomes "a=1".
            String str = params[0].substring(1);

            try {
                // writeBytes sends only the low byte of each char, so the body is meant to be
                // ASCII.
                URL url = new URL(getResources().getString(R.string.mode) + "/ajax/api_mobile.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.writeBytes(str);
                dos.flush();
                dos.close();

                InputStream stream = urlConnection.getInputStream();

                // The whole response is read into memory; decodeByteArray returns null when the
                // bytes are not a decodable image.
                byte [] arrImage = ByteStreams.toByteArray(stream);


                bitmapImage = BitmapFactory.decodeByteArray(arrImage, 0,arrImage.length);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return bitmapImage;
        }

        /**
         * Runs on the main thread; a null bitmap leaves the view with no image.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            try {
                webViewImage.setImageBitmap(bitmap);
            }
            catch (NullPointerException e1){
                e1.printStackTrace();
            }
        }
    }
}
