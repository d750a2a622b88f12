/*
 * Lists the signed-in user's support tickets and keeps that list in step with the server.
 * buildList shows whatever tickets UserData currently holds, and ParseMessages posts a getTickets
 * request, stores the parsed tickets back into UserData, then calls buildList again. A load starts
 * on resume, on a visibility-hint change, on swipe-to-refresh and after a chat returns RESULT_OK,
 * each time only when the device is online. The ticketsList field is shared by buildList, the
 * adapter and the row click listener. Tapping a row opens ChatActivity for that ticket.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.Ticket;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.ui.activity.old.ChatActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class ListChatFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    static final int OPEN_CHAT_REQUEST = 1;
    Activity activity;
    ListView listViewTickets;
    /**
     * 1 while the list holds tickets, 0 when it is empty; the row click listener opens a chat only
     * at 1.
     */
    int viewInt = 1;
    SwipeRefreshLayout refresh;
    UserData userData;

    int user_id = 0;
    int checknum = 0;

    List<Ticket> ticketsList;
    MyAdapterTicketsHistory myAdapterTreat;

    TextView textEmptyList;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new ListChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a load on every hint change, whether the fragment becomes visible or hidden, as long
     * as it is attached and online.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity()!=null&& BaseFunction.isOnline(getContext())){
            refresh.setRefreshing(true);
            new ParseMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (getActivity()!=null&& BaseFunction.isOnline(getContext())){
            refresh.setRefreshing(true);
            new ParseMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the app singleton here; onPostExecute replaces it after storing fresh
        // tickets.
        userData = App.getInstanceApp().getUserData();

        View view = inflater.inflate(R.layout.fragment_list_chat, container, false);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        activity = getActivity();
        myAdapterTreat = new MyAdapterTicketsHistory(getContext());
        textEmptyList = (TextView)view.findViewById(R.id.textEmptyList);
        listViewTickets = (ListView)view.findViewById(R.id.listViewTickets);

        listViewTickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicks are ignored while viewInt is 0, that is, when the last buildList found no
                // tickets.
                if (viewInt == 1){
                    Intent i = new Intent(activity, ChatActivity.class);
                    // The chat screen gets the whole Ticket object under the "TICKET" extra,
                    // indexed from the same ticketsList the adapter shows.
                    i.putExtra("TICKET", ticketsList.get(position));
                    startActivityForResult(i, OPEN_CHAT_REQUEST);

                }
            }
        });


        refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner starts at once and is turned off again right away if the
                        // device is offline.
                        refresh.setRefreshing(true);
                        if(BaseFunction.isOnline(getContext())) {
                            new ParseMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else{
                            refresh.setRefreshing(false);
                            Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // When userData or its user info is null, the NullPointerException is swallowed and both
        // ids stay 0.
        try {
            user_id = userData.getUserInfo().getUserId();
            checknum = userData.getUserInfo().getUserChecknum();
        } catch (NullPointerException e) {}

        // Shows the cached tickets immediately, before any network result arrives.
        buildList();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPEN_CHAT_REQUEST) {
            // A chat screen that finishes with RESULT_OK triggers a reload, so the last message
            // and status shown here update.
            if (resultCode == Activity.RESULT_OK && BaseFunction.isOnline(getContext())) {
                refresh.setRefreshing(true);
                new ParseMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    public void buildList(){
        // Starts from an empty list, so a null userData leaves zero tickets instead of stopping
        // onCreateView.
        ticketsList = new ArrayList<>();
        try {
            ticketsList = userData.getListTickets();
        }
        catch (NullPointerException e){}
        // With no tickets the empty-state text shows, viewInt blocks clicks and the spinner stops.
        if (ticketsList.size() == 0) {
            viewInt = 0;
            refresh.setRefreshing(false);
            textEmptyList.setVisibility(View.VISIBLE);
            // An adapter attached by an earlier load reads the emptied list too.
            myAdapterTreat.notifyDataSetChanged();
        }
        else {
            textEmptyList.setVisibility(View.INVISIBLE);
            viewInt = 1;
            // The adapter is set again on every non-empty build; it reads the replaced ticketsList
            // field through getCount.
            listViewTickets.setAdapter(myAdapterTreat);
            refresh.setRefreshing(false);
            myAdapterTreat.notifyDataSetChanged();
        }
    }






    public class MyAdapterTicketsHistory extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public MyAdapterTicketsHistory(Context context) {
            //конструктор адаптера
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Reads the fragment field directly, so the count follows whichever list buildList
         * assigned last.
         */
        @Override
        public int getCount() {
            //возвращаем размер списка
            return ticketsList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //метод возвращает отображение отдельного пункта списка, используя метод xml.inflate,
            // который заполняет отображение из файла XML
            View view = convertView;
            if (convertView == null) {
                // Only one layout is used, so any recycled row can be refilled as is.
                view = mLayoutInflater.inflate(R.layout.card_ticket_message_from_user, null);
            }
            notifyDataSetChanged();


            // находим объекты разметки
            TextView textOrder = (TextView) view.findViewById(R.id.textOrder);
            TextView textStatus = (TextView) view.findViewById(R.id.textStatus);
            TextView textTheme = (TextView) view.findViewById(R.id.textTheme);
            TextView textFrom = (TextView) view.findViewById(R.id.textFrom);
            TextView textMessage = (TextView) view.findViewById(R.id.textMessage);
            TextView textData = (TextView) view.findViewById(R.id.textData);


            // заполняем объекты разметки
            textOrder.setText("№" + ticketsList.get(position).getTicketNumber());
            textStatus.setText(ticketsList.get(position).getStatus());
            textTheme.setText(ticketsList.get(position).getTheme());

            // Messages whose author is "Вы" are shown as is; those from any other author get a
            // leading line break.
            if(ticketsList.get(position).getLastMessageAuthor().equals("Вы")) {
                textMessage.setText(ticketsList.get(position).getLastMessage());
            }
            else {
                textMessage.setText("\n" + ticketsList.get(position).getLastMessage());
            }

            // The author is shown followed by a colon, above the message text.
            textFrom.setText(ticketsList.get(position).getLastMessageAuthor() + ":");
            textData.setText(ticketsList.get(position).getCreateDate());

            return view;
        }
    }










    /**
     * Runs the getTickets request off the main thread and applies the result on it. Instances are
     * single-use, so each load creates a new one.
     */
    private class ParseMessages extends AsyncTask<Void, Void, String> {
        // получаем список обращений пользователя
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";
        @Override
        protected String doInBackground(Void... params) {
            try {
                String mode = getResources().getString(R.string.mode);
                // The server base address comes from the mode string resource, followed by the
                // mobile API path.
                URL url = new URL(mode+"/ajax/api_mobile.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // Form-style POST body carrying the action, the user id and the checknum, all read
                // from userData at request time.
                String parameters =
                        "action=getTickets" + "&user_id=" + userData.getUserInfo().getUserId() +
                                "&checknum=" + userData.getUserInfo().getUserChecknum();
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                // resultJson is set only after the whole body has been read, so any exception
                // leaves it as the empty string.
                resultJson = buffer.toString();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError while reading passes "error" on as the result instead of a
                // body.
                resultJson = "error";
            }
            return resultJson;
        }
        @Override
        protected void onPostExecute(final String resultJson) {
            super.onPostExecute(resultJson);
            try {
                Gson gson = new Gson();
                // An empty body parses to null, and a body that is not a JSON object throws. Both
                // end in the catch below, which stops the spinner and reports the failure.
                JsonObject jsonObject = gson.fromJson(resultJson, JsonObject.class);

                // When result is 1 the tickets are parsed from the same body, stored in the
                // app-wide UserData and shown. The rebuild happens only while the fragment is
                // still attached.
                if (jsonObject.has("result")) {
                    if (jsonObject.get("result").getAsInt() == 1) {
                        List<Ticket> ticketsList = UserData.parseTicketsFromJsonFile(resultJson);
                        if (ticketsList != null) {
                            App.getInstanceApp().getUserData().setListTickets(ticketsList);
                            userData = App.getInstanceApp().getUserData();
                        }

                        if (getActivity() != null) {
                            buildList();
                        }
                    }
                    // When result is 0 the spinner stops and the current list stays as it is.
                    if (jsonObject.get("result").getAsInt() == 0) {
                        refresh.setRefreshing(false);
                    }
                }

                // A body with an "error" key only stops the spinner.
                if (jsonObject.has("error")) {
                    refresh.setRefreshing(false);
                }


            } catch (NullPointerException | JsonParseException e) {
                e.printStackTrace();
                // The spinner is stopped on any parse failure; the toast is shown only while the
                // fragment is attached.
                refresh.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
