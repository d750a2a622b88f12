/*
 * Shows the user's click history as a plain list, one row per click, with its date, time and a
 * shop logo loaded through Picasso. buildList copies the cached list from the app-wide UserData
 * into click_history, and the adapter reads from that copy. A swipe refresh runs ParseHistory,
 * which POSTs the user id and checknum on a background thread and parses the JSON reply. A
 * non-null result is stored in UserData and the list is rebuilt. Unlike the money history screen,
 * nothing is filtered here.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.ClickHistory;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class HistoryTransitionsFragmentOld extends Fragment {

    /**
     * Copy made by buildList; getCount reads its size, so buildList must run before the adapter is
     * queried.
     */
    List<ClickHistory>  click_history;
    UserData            userData;

    SwipeRefreshLayout  refresh;
    RelativeLayout      relativeMessage;

    int mLastFirstVisibleItem   = 0;
    Boolean mIsScrollingUp      = false;

    /**
     * Stay 0 if the user info cannot be read in onCreateView, and those zeros are then sent in the
     * request.
     */
    int user_id     = 0;
    int checknum    = 0;

    ListView            listViewClickHistory;
    MyAdapterShopHistory myAdapterHistory;

    public static Fragment newInstance(){
        Bundle args = new Bundle();
        HistoryTransitionsFragmentOld fragment = new HistoryTransitionsFragmentOld();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Read before buildList, which copies its click list; a null here is caught there and
        // gives an empty list.
        userData = App.getInstanceApp().getUserData();

        View view = inflater.inflate(R.layout.fragment_history_transitions, container, false);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        relativeMessage = (RelativeLayout) view.findViewById(R.id.relativeMessage);
        listViewClickHistory = (ListView) view.findViewById(R.id.listViewClickHistory);


        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(true);
                if(BaseFunction.isOnline(getContext())){
                    new ParseHistory().execute();
                }else {
                    refresh.setRefreshing(false);
                    Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAdapterHistory = new MyAdapterShopHistory(getContext());
        // A NullPointerException while reading the user info is ignored, so the screen still opens
        // with default ids.
        try{
            user_id     = userData.getUserInfo().getUserId();
            checknum    = userData.getUserInfo().getUserChecknum();
        }catch(NullPointerException e){}
        buildList();
        return view;
    }

    /**
     * One row per entry of click_history, with positions used as item and id.
     */
    public class MyAdapterShopHistory extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public MyAdapterShopHistory(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        // количество элементов
        @Override
        public int getCount() {
            return click_history.size();
        }

        // по позиции
        @Override
        public Object getItem(int position) {
            return position;
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // используем созданные, но не используемые view
            if (view == null) {
                view=mLayoutInflater.inflate(R.layout.list_history_transitions, null);
            }

            notifyDataSetChanged();

            TextView textData   = (TextView)  view.findViewById(R.id.textData);
            ImageView imageLogo = (ImageView) view.findViewById(R.id.imageLogo);

            // Date and time are shown together, joined by one space.
            textData.setText(click_history.get(position).getClickDate()+" "+click_history.get(position).getClickTime());
            try{
                // The loading drawable is shown while the logo loads and when it fails to load.
                Picasso.with(getContext()).load(click_history.get(position).getLogo())
                        .placeholder(R.drawable.load_logo).error(R.drawable.load_logo).into(imageLogo);
            } catch(IllegalArgumentException | NullPointerException e){
                // If the logo value makes loading throw one of these exceptions, the placeholder
                // drawable is loaded instead.
                Picasso.with(getContext()).load(R.drawable.load_logo)
                        .placeholder(R.drawable.load_logo).error(R.drawable.load_logo).into(imageLogo);
            }
            return view;
        }

    }

    /**
     * Rebuilds click_history from the cached list and updates the views; it must run on the main
     * thread.
     */
    public void buildList(){
        // Starts empty, so a NullPointerException while reading UserData leaves an empty list to
        // copy.
        List<ClickHistory> buff_history = new ArrayList<>();

        try{
            buff_history = userData.getListClickHistory();
        }catch(NullPointerException e){

        }
        click_history = new ArrayList<ClickHistory>();
        for(ClickHistory h : buff_history){
            click_history.add(h);
        }

        // An empty list shows the message view; the adapter is not attached again, only notified.
        if(click_history.size() == 0){
            refresh.setRefreshing(false);
            relativeMessage.setVisibility(View.VISIBLE);
            myAdapterHistory.notifyDataSetChanged();
        }
        else{
            relativeMessage.setVisibility(View.INVISIBLE);
            // A non-empty list attaches the adapter again before notifying it, and both branches
            // stop the refresh spinner.
            listViewClickHistory.setAdapter(myAdapterHistory);
            refresh.setRefreshing(false);
            myAdapterHistory.notifyDataSetChanged();
        }
    }

    /**
     * Same request flow as the money history task, but with action getClickHistory and a click
     * history parser.
     */
    private class ParseHistory extends AsyncTask<Void, Void, List<ClickHistory>> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected List<ClickHistory> doInBackground(Void... params) {
            // Stays null unless the answer is read and parsed, so a failed refresh keeps the cached
            // history.
            List<ClickHistory> clickHistories = null;
            try {
                URL url = new URL(getResources().getString(R.string.mode)+"/ajax/api_mobile.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");

                urlConnection.setDoOutput(true);
                DataOutputStream dStream = new DataOutputStream(urlConnection.getOutputStream());
                // Form-encoded body; both values are ints, so they need no escaping.
                dStream.writeBytes("action=getClickHistory&user_id=" + user_id + "&checknum=" + checknum);
                dStream.flush();
                dStream.close();

                // Получаем ответ
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                // Lines are joined without separators before parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                reader.close();
                clickHistories = UserData.parseClickHistoryFromJsonFile(resultJson);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // The returned list stays as it was before the error, which is null unless
                // parsing already finished.
                resultJson = "error";
            }

            return clickHistories;
        }

        @Override
        protected void onPostExecute(List<ClickHistory> clickHistories) {
            super.onPostExecute(clickHistories);
            try{
                // A null result (a failed request) leaves the cached history unchanged and is
                // reported. The list is still rebuilt, which stops the refresh spinner.
                if(clickHistories != null){
                    // Only a non-null result is stored, and the fragment then reads the shared
                    // UserData again.
                    App.getInstanceApp().getUserData().setListClickHistory(clickHistories);
                    userData = App.getInstanceApp().getUserData();
                } else if(getActivity()!=null){
                    Toast.makeText(getContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
                }
                // buildList is skipped once the fragment is detached, because it touches views.
                if(getActivity()!=null){
                    buildList();
                }
            }catch(JsonSyntaxException e){
                e.printStackTrace();
            }
            catch(NullPointerException e){}

        }
    }
}
