/*
 * Shows one support ticket as a chat and lets the user reply with text and images or close the
 * ticket. The ticket comes in as the "TICKET" intent extra, and its message list is the same list
 * the inner adapter reads, so appending to it and calling buildList is all it takes to show a new
 * message. Sending builds a multipart Retrofit request from the text, the ticket number, a check
 * string and any image paths picked through Matisse; closing runs a separate AsyncTask that posts
 * a form body over HttpURLConnection and parses the reply with Gson. The back key and the toolbar
 * up arrow both return RESULT_OK once a send has succeeded here, and RESULT_CANCELED otherwise, so
 * the caller can tell whether anything changed.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.Attache;
import ru.evdenix.skidkaru.model.ChatMessage;
import ru.evdenix.skidkaru.model.Ticket;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.model.api.ResultSendMessageTicket;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.FileUtils;

/**
 * Holds the chat state in plain fields that the click listeners, the Retrofit callback, the image
 * picker result and the adapter all read and write on the main thread.
 */
public class ChatActivity extends BaseActivity {
        LinearLayout linearLayoutChat,linearLayoutCheck,linearAttach;
        Button buttonCloseTicket;
        UserData userData;
        ImageButton buttonEnter;
        ListView listChat;
        EditText editTextComment;
        TextView textAttachCount;
        MyAdapterChat myAdapterChat;
        /**
         * The ticket's own message list, kept by reference; the adapter counts and draws from it,
         * and handleSuccess appends to it.
         */
        List<ChatMessage> messages;
        /**
         * Sent both with each message and with the close request; empty when no ticket extra was
         * passed.
         */
        String ticket_number = "";
        /**
         * Both are read from private files in onCreate and joined into the "check" form field by
         * sendMessage.
         */
        int checknum,userId;

        private static final String FILEUSERID = "userid.txt";
        private static final String FILECHECKNUM = "checknum.txt";

        /**
         * Request code for the Matisse picker; it shares the value 1 with the permission code, but
         * activity results and permission results arrive through different callbacks, so they
         * cannot be confused.
         */
        private final int PICK_IMAGE_MULTIPLE =1;
        private static final int PERM_REQUEST_CODE_READ_EXTERNAL = 1;
        private List<Uri> mListSelectedImage;
        /**
         * Absolute file paths of the currently picked images; the picker result replaces the whole
         * list, and a successful send clears it, so each picture is uploaded at most once.
         */
        ArrayList<String> imagesPathList;

        /**
         * Becomes 1 after the first successful send and is never reset, which decides the result
         * code on leaving.
         */
        int result_send = 0;
        int on_activity_result = 0;
        /**
         * Copied from the text field just before sendMessage, so the request carries the text as
         * it was at the moment of the tap.
         */
        String message_ticket = "";
        Attache attach_click = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_chat);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Stays null unless the reflection below succeeds, in which case the up arrow gets
                // its own listener.
                ImageButton imageButton = null;
                try {
                        // The toolbar's navigation button is fetched by reflection from the
                        // private field "mNavButtonView" so that a tap on the up arrow goes
                        // through the same result logic as the back key. If the field is absent or
                        // inaccessible, imageButton stays null and only the back key leaves.
                        Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
                        f.setAccessible(true);
                        imageButton = (ImageButton) f.get(toolbar);
                } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                } catch (IllegalAccessException e) {
                        e.printStackTrace();
                }

                if (imageButton != null) {
                        imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // Mirrors onBackPressed; the superclass method is called
                                        // directly so the result code set here is the one that
                                        // stands.
                                        if(result_send == 1)
                                        {
                                                setResult(RESULT_OK, intent);
                                        }
                                        else
                                        {
                                                setResult(RESULT_CANCELED, intent);
                                        }
                                        ChatActivity.super.onBackPressed();
                                }
                        });
                }

                userData = App.getInstanceApp().getUserData();
                // The two stored integers are later joined into the check string, e.g. user 15 and
                // number 42 give "15C42".
                userId = BaseFunction.openFileInt(FILEUSERID, ChatActivity.this);
                checknum = BaseFunction.openFileInt(FILECHECKNUM, ChatActivity.this);

                setTitle("Мои заявки");

                listChat = (ListView) findViewById(R.id.listChat);
                editTextComment = (EditText) findViewById(R.id.editTextComment);
                buttonEnter = (ImageButton) findViewById(R.id.buttonEnter);
                linearAttach = (LinearLayout) findViewById(R.id.linearAttach);
                linearLayoutChat = (LinearLayout) findViewById(R.id.linearLayoutChat);
                linearLayoutCheck = (LinearLayout) findViewById(R.id.linearLayoutCheck);
                textAttachCount = (TextView) findViewById(R.id.textAttachCount);
                buttonCloseTicket = (Button) findViewById(R.id.buttonCloseTicket);

                textAttachCount.setText("");
                imagesPathList = new ArrayList<String>();

                Ticket ticket = getIntent().getParcelableExtra("TICKET");
                if(ticket == null)
                {
                        ticket = new Ticket(new ArrayList<ChatMessage>(),"","","","","","","",2);
                }

                ticket_number = ticket.getTicketNumber();
                messages = ticket.getListMessages();

                // The height is 0 sp converted to pixels, which is 0, so params collapses whatever
                // it is applied to while params2 lets a view take its natural height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0, getResources().getDisplayMetrics()));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Status 2 hides the chat area by giving it zero height and shows the other block
                // at full height; any other status keeps the layout as inflated.
                if(ticket.getStatusId() == 2)
                {
                        linearLayoutChat.setLayoutParams(params);
                        linearLayoutCheck.setLayoutParams(params2);
                }

                // The adapter is created after messages is assigned, since getCount and getView
                // read that field directly.
                myAdapterChat = new MyAdapterChat(this);
                buildList();

                buttonEnter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Connectivity is checked here and again inside sendMessage; only
                                // the first check copies the text.
                                if (BaseFunction.isOnline(ChatActivity.this)) {
                                        message_ticket = editTextComment.getText().toString();
                                        sendMessage();
                                } else {
                                        Toast.makeText(getApplicationContext(), "Отсутствует интернет-соединение",
                                                Toast.LENGTH_SHORT).show();
                                }
                        }
                });

                // Closing asks for confirmation first; only the OK button starts the background
                // request, and the dialog cannot be dismissed by tapping outside it.
                buttonCloseTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(ChatActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                                alert
                                        .setTitle("Закрыть заявку")
                                        .setMessage("Подтвердите закрытие заявки")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                        new ParseCloseTicket().execute();
                                                        dialog.cancel();
                                                }
                                        })
                                        .setCancelable(false)
                                        .setNegativeButton("Отмена",
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                        }
                                                }
                                        );

                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                        }
                });

                // On API 23 and later, storage permission is requested only when both read and
                // write are denied; if read is denied but write is granted, or read is granted,
                // the picker opens directly. Older versions go straight to the picker.
                linearAttach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        //Проверяем на доступ к файловой системе
                                        if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                                                        ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_REQUEST_CODE_READ_EXTERNAL);
                                                } else {
                                                        gotoSelectImage();
                                                }
                                        } else {
                                                gotoSelectImage();
                                        }
                                } else {
                                        gotoSelectImage();
                                }
                        }
                });
        }

        /**
         * Builds every part of the request before the connectivity check, then sends it
         * asynchronously and routes the reply to one of the three handlers below.
         */
        private void sendMessage() {
                Map<String, RequestBody> map = new HashMap<>();
                List<MultipartBody.Part> fileToUpload = new ArrayList<>();

                // The numbers are joined with a literal "C" between them, so 15 and 42 become
                // "15C42".
                String check = userId + "C" +checknum;

                // Each text field is sent as a separate text/plain part keyed by its form name.
                map.put("check", RequestBody.create(MediaType.parse("text/plain"), check));
                map.put("ticket_number", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(ticket_number)));
                map.put("message", RequestBody.create(MediaType.parse("text/plain"), message_ticket));

                // Every picked path becomes its own part under the repeated name "attach[]" with
                // the file's base name; with no picked images the file list is empty and only text
                // parts go out.
                for (String s : imagesPathList) {
                        File file = new File(s);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                        fileToUpload.add(MultipartBody.Part.createFormData("attach[]", file.getName(), requestBody));
                }

                if (BaseFunction.isOnline(this)) {
                        // On Android, Retrofit delivers these callbacks on the main thread, which
                        // is why they can update views directly.
                        App.getEvdenixRuApi().sendMessageForTicket(map, fileToUpload).enqueue(new Callback<ResultSendMessageTicket>() {
                                @Override
                                public void onResponse(Call<ResultSendMessageTicket> call, Response<ResultSendMessageTicket> response) {
                                        // A reply with no parsed body, which covers non-2xx
                                        // responses and unparseable bodies, counts as a failure.
                                        if (response.body() == null) {
                                                handleFailed();
                                                return;
                                        }

                                        // Result 1 is success, 0 is a server-side refusal with a
                                        // possible message, and any other value is treated like a
                                        // transport failure.
                                        switch (response.body().getResult()) {
                                                case 1:
                                                        handleSuccess(response.body());
                                                        return;
                                                case 0:
                                                        handleError(response.body());
                                                        return;
                                                default:
                                                        handleFailed();
                                        }
                                }

                                @Override
                                public void onFailure(Call<ResultSendMessageTicket> call, Throwable t) {
                                        handleFailed();
                                }
                        });
                } else {
                        Toast.makeText(this, "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                }
        }

        private void handleFailed() {
                Toast.makeText(this, "Сбой при отправке сообщения.", Toast.LENGTH_SHORT).show();
        }

        /**
         * Shows the server's own text when there is any, for longer than the generic failure
         * toast; a null or empty message falls back to that generic toast.
         */
        private void handleError(ResultSendMessageTicket response) {
                if (response.getErrorMessage() != null && !response.getErrorMessage().isEmpty()) {
                        Toast.makeText(getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                        handleFailed();
                }
        }

        /**
         * Resets the compose area so the next send starts with no text and no attachments, records
         * the success for the result code, and appends the server's copy of the message to the
         * shared list before redrawing.
         */
        private void handleSuccess(ResultSendMessageTicket response) {
                imagesPathList.clear();
                editTextComment.setText("");
                textAttachCount.setText("");
                result_send = 1;

                messages.add(response.getChatMessage());
                buildList();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                switch (requestCode) {
                        // Only the storage request uses this code; granted means the picker opens
                        // at once, and a denial or a cancelled dialog, which gives an empty array,
                        // does nothing further.
                        case PERM_REQUEST_CODE_READ_EXTERNAL: {
                                // Если запрос отменен, массив результатов пуст
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        gotoSelectImage();
                                }
                        }
                }
        }

        /**
         * Opens the picker for JPEG, PNG and GIF images with numbered selection, at most 9 at a
         * time, and returns through onActivityResult with PICK_IMAGE_MULTIPLE.
         */
        private void gotoSelectImage() {
                Matisse.from(this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                        .countable(true)
                        .maxSelectable(9).imageEngine(new PicassoEngine()).thumbnailScale(0.85f).forResult(PICK_IMAGE_MULTIPLE);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                on_activity_result = 1;
                // A cancelled picker leaves the previous selection and label untouched; a new
                // selection replaces both.
                if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_MULTIPLE) {
                        mListSelectedImage = Matisse.obtainResult(data);
                        imagesPathList = new ArrayList<>();
                        for (int i = 0; i < mListSelectedImage.size(); i++) {
                                // Each content URI is turned into a file path, because sendMessage
                                // builds its uploads from File objects.
                                imagesPathList.add(FileUtils.getRealPathFromURI(ChatActivity.this, mListSelectedImage.get(i)));
                        }
                        // The label shows the number of picked URIs, e.g. three images give
                        // "Прикреплено 3 файл(а/ов)".
                        textAttachCount.setText("Прикреплено " + mListSelectedImage.size() + " файл(а/ов)");
                }
        }

        /**
         * Re-attaching the adapter and notifying it redraws every row from messages, then the list
         * scrolls to the last index so the newest message is visible.
         */
        public void buildList() {
                listChat.setAdapter(myAdapterChat);
                myAdapterChat.notifyDataSetChanged();
                listChat.smoothScrollToPosition(messages.size() - 1);
        }

        @Override
        public void onBackPressed() {
                Intent intent = new Intent();
                // The caller gets RESULT_OK only if at least one message was sent successfully
                // during this visit.
                if(result_send == 1)
                {
                        setResult(RESULT_OK, intent);
                }
                else
                {
                        setResult(RESULT_CANCELED, intent);
                }
                super.onBackPressed();
        }

        /**
         * Inner class so it can read messages and build views with the activity as context;
         * positions map directly to indexes in that list.
         */
        public class MyAdapterChat extends BaseAdapter {
                private LayoutInflater mLayoutInflater;

                public MyAdapterChat(Context context) {
                        mLayoutInflater = LayoutInflater.from(context);
                }

                @Override
                public int getCount() {
                        return messages.size();
                }

                @Override
                public Object getItem(int position) {
                        // Returns the position itself rather than the message; the shown code
                        // never calls getItem.
                        return position;
                }

                @Override
                public long getItemId(int position) {
                        return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        View view;
                        TextView textMessage, textData;
                        LinearLayout linearAttach;

                        if (convertView == null) {
                                notifyDataSetChanged();
                        }
                        // A fresh row is always inflated, since the layout depends on the message sender
                        if (messages.get(position).getIsFromSupport() == 0) {
                                view = mLayoutInflater.inflate(R.layout.card_chat_message_1, null);
                        } else {
                                view = mLayoutInflater.inflate(R.layout.card_chat_message_2, null);
                                TextView textSupportName = (TextView) view.findViewById(R.id.textSupportName);
                                textSupportName.setText(messages.get(position).getMessageAuthor());
                        }

                        // All three views are looked up by the same ids in both layouts, so both
                        // layouts must define textMessage, textData and linearAttach.
                        textMessage = (TextView) view.findViewById(R.id.textMessage);
                        textData = (TextView) view.findViewById(R.id.textData);
                        linearAttach = (LinearLayout) view.findViewById(R.id.linearAttach);

                        textMessage.setText(messages.get(position).getMessage());
                        textData.setText(messages.get(position).getCreateDate());

                        if (messages.get(position) != null) {
                                // Messages without an attachment list show none; otherwise one
                                // clickable row is added per attachment, in list order.
                                if (messages.get(position).getListAttache() != null) {
                                        final List<Attache> finalAttaches = messages.get(position).getListAttache();
                                        for (int i = 0; i < finalAttaches.size(); i++) {
                                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                // Each attachment row gets 4 sp of space above and
                                                // below, converted to pixels for the current screen
                                                // density.
                                                layoutParams1.setMargins(
                                                        0,
                                                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()),
                                                        0,
                                                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics())
                                                );
                                                LinearLayout linearAttache = new LinearLayout(ChatActivity.this);
                                                linearAttache.setOrientation(LinearLayout.HORIZONTAL);

                                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
                                                ImageView imageView = new ImageView(ChatActivity.this);
                                                // The themed getDrawable overload exists only from
                                                // API 21, so older devices use the single-argument
                                                // form.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_attach_file, getApplicationContext().getTheme()));
                                                } else {
                                                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_attach_file));
                                                }
                                                imageView.setLayoutParams(layoutParams2);
                                                linearAttache.addView(imageView);

                                                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 16);
                                                TextView textView = new TextView(ChatActivity.this);
                                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                                textView.setText(finalAttaches.get(i).getName());
                                                textView.setLayoutParams(layoutParams3);
                                                linearAttache.addView(textView);

                                                linearAttache.setLayoutParams(layoutParams1);
                                                linearAttach.addView(linearAttache);

                                                // Copies the loop index into a final local so the
                                                // click listener opens the attachment of its own
                                                // row.
                                                final int finalI = i;
                                                linearAttache.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                                // The fullscreen screen gets the attachment's URL
                                                                // and name as the "URL" and "NAME" extras.
                                                                Intent intent = new Intent(ChatActivity.this, ImageFullscreen.class);
                                                                intent.putExtra("URL", finalAttaches.get(finalI).getUrl());
                                                                intent.putExtra("NAME", finalAttaches.get(finalI).getName());
                                                                startActivity(intent);
                                                        }
                                                });
                                        }
                                }
                        }
                        return view;
                }
        }

        /**
         * Posts the close request on a background thread and handles the reply on the main thread;
         * its fields live only for one execution.
         */
        private class ParseCloseTicket extends AsyncTask<Void, Void, String> {
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                String resultJson = "";

                @Override
                protected String doInBackground(Void... params) {
                        try {
                                // The base address comes from the string resource R.string.mode,
                                // with the API path appended.
                                urlConnection = (HttpURLConnection) new URL(getResources().getString(R.string.mode)
                                        + "/ajax/api_mobile.php?").openConnection();
                                urlConnection.setRequestMethod("POST");
                                urlConnection.setDoOutput(true);

                                DataOutputStream writer = new DataOutputStream(urlConnection.getOutputStream());
                                // The body is url-encoded form text naming the action, the user's
                                // check hash from the stored user data, and the ticket number; the
                                // values are written as is.
                                writer.writeBytes("action=closeTicket" + "&hash=" + userData.getUserInfo().getCheck() +
                                        "&ticket_number=" + ticket_number);
                                writer.flush();
                                writer.close();

                                // ********получаем ответ********************************
                                // получаем данные буфером
                                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                String line;
                                StringBuffer buffer = new StringBuffer();
                                // Lines are joined without separators, which is fine for JSON,
                                // where line breaks are only whitespace.
                                while ((line = reader.readLine()) != null) {
                                        buffer.append(line);
                                }
                                resultJson = buffer.toString();
                                reader.close();

                        } catch (Exception e) {
                                e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                                resultJson = "error";
                        }
                        return resultJson;
                }

                @Override
                protected void onPostExecute(String strJson) {
                        super.onPostExecute(strJson);
                        try {
                                // For an empty string, Gson returns null, so responseObj.has throws
                                // NullPointerException. That exception is swallowed by the last
                                // catch, and the screen stays open with no message.
                                JsonObject responseObj = new Gson().fromJson(strJson, JsonObject.class);
                                // A reply without "result" is ignored and the screen stays open.
                                if(responseObj.has("result"))
                                {
                                        // Result 1 closes the screen with RESULT_OK; the
                                        // superclass back handler is called directly so the
                                        // override cannot replace that with RESULT_CANCELED when
                                        // nothing was sent.
                                        if(responseObj.get("result").getAsInt() == 1)
                                        {
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                ChatActivity.super.onBackPressed();
                                        }
                                        else
                                        {
                                                // Any other result shows the server's "message" text
                                                // in a long toast and keeps the chat open.
                                                String message = responseObj.get("message").getAsString();
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                        }
                                }
                        } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                        } catch (NullPointerException e) {
                        }
                }
        }
}
