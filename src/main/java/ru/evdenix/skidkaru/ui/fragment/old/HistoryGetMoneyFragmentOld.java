/*
 * Shows the user's money history as an expandable list: one card per record, each with a single
 * detail row under it, filtered by a status spinner. buildList copies the matching records from
 * the app-wide UserData into pay_history and sets countData, which the adapter reports as its
 * group count. A swipe refresh starts ParseHistory, which POSTs the user id and checknum on a
 * background thread and parses the JSON reply. It then passes the result to UserData and calls
 * buildList again on the main thread. The filter and both row views group status codes the same
 * way: 3, then 2 or 5, then any other value.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonSyntaxException;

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
import ru.evdenix.skidkaru.model.MoneyHistory;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class HistoryGetMoneyFragmentOld extends Fragment {

    /**
     * Reference to the shared UserData; onPostExecute reads it again after each refresh so
     * buildList sees the latest list.
     */
    private UserData                    mUserData;

    private SwipeRefreshLayout          refresh;
    private RelativeLayout              relativeMessage;

    private ExpandableListView          listViewClickHistory;
    private MyAdapterMoneyHistory       myAdapterHistory;
    /**
     * Filtered copy made anew by each buildList; the adapter indexes it by group position, so it
     * must hold at least countData entries.
     */
    private List<MoneyHistory>          pay_history;
    private Spinner                     spinnerStatus;

    /**
     * Spinner position used as the filter: 0 keeps all records, 1 status 3, 2 status 2 or 5, 3 any
     * other status.
     */
    private int sorting     = 0;
    /**
     * Size of pay_history at the last buildList, returned by getGroupCount.
     */
    private int countData   = 0;

    /**
     * Read from the user info in onCreateView and sent as POST parameters by ParseHistory.
     */
    private int user_id     = 0;
    private int checknum    = 0;

    /**
     * Suffix appended to every sum; onCreateView keeps the ruble sign above KITKAT and uses " P"
     * otherwise.
     */
    private String rub      = " \u20BD";

    /**
     * The argument bundle is empty, and nothing in this class reads it.
     */
    public static Fragment newInstance(){
        Bundle args = new Bundle();
        HistoryGetMoneyFragmentOld fragment = new HistoryGetMoneyFragmentOld();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must be read first, because the user id lines and buildList below both go through
        // mUserData.
        mUserData   = App.getInstanceApp().getUserData();

        View view = inflater.inflate(R.layout.fragment_history_get_money, container, false);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        relativeMessage = (RelativeLayout) view.findViewById(R.id.relativeMessage);
        listViewClickHistory = (ExpandableListView) view.findViewById(R.id.listViewClickHistory);
        spinnerStatus = (Spinner) view.findViewById(R.id.spinnerStatus);

        // The spinner position becomes `sorting`, so the entries in this array must be in the
        // filter order 0 to 3.
        String[] dataStatus = getResources().getStringArray(R.array.sort_by_get_money);
        ArrayAdapter<?> adapterStatus = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, dataStatus);
        spinnerStatus.setAdapter(adapterStatus);

        // Indicator bounds are set before the list is first filled and again on every
        // configuration change.
        setPositionIndicator();

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(true);
                // Without a connection the spinner is stopped at once and the cached list stays on
                // screen.
                if(BaseFunction.isOnline(getContext())){
                    new ParseHistory().execute();
                }else {
                    refresh.setRefreshing(false);
                    Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must be created before buildList, which calls notifyDataSetChanged on it and may attach
        // it to the list.
        myAdapterHistory = new MyAdapterMoneyHistory(getContext());

        user_id     = mUserData.getUserInfo().getUserId();
        checknum    = mUserData.getUserInfo().getUserChecknum();

        buildList();

        // Each selection only refilters the cached data through buildList; it does not make a
        // network request.
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sorting = i;
                buildList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            rub = " \u20BD";
        else
            rub = " P";

        return view;

    }

    /**
     * Screen width can change here, for example on rotation, so the indicator bounds are computed
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPositionIndicator();
    }

    /**
     * Puts the group indicator in a strip from 50 dp left of the right screen edge up to the edge.
     * At 1080 px wide and density 3.0, getPixelsFromDips(50) is 150 and getPixelsFromDips(0) is 0,
     * so the bounds are 930 to 1080. Below API 18 setIndicatorBounds is used because
     * setIndicatorBoundsRelative does not exist there. The cast needs the fragment's context to be
     * an Activity.
     */
    private void setPositionIndicator(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixel = displayMetrics.widthPixels;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            listViewClickHistory.setIndicatorBounds(widthPixel - getPixelsFromDips(50), widthPixel - getPixelsFromDips(0));
        }
        else{
            listViewClickHistory.setIndicatorBoundsRelative(widthPixel - getPixelsFromDips(50), widthPixel - getPixelsFromDips(0));
        }
    }

    /**
     * Scales a dp value to pixels, and the +0.5 rounds to the nearest
     * pixel. For example, 50 at density 2.0 gives 100.5, which becomes 100.
     */
    public int getPixelsFromDips(float dips){
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Each group is one entry of pay_history and has exactly one child showing its details; group
     * and child ids are their positions, which is why hasStableIds can return true.
     */
    public class MyAdapterMoneyHistory extends BaseExpandableListAdapter {

        private Context mContext;

        public MyAdapterMoneyHistory(Context context) {
            mContext = context;
        }

        @Override
        public int getGroupCount() {
            // Uses countData rather than the list size, so the two must be updated together in
            // buildList.
            return countData;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycled views are rebound fully below, including their margins, because they may
            // come from another position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.history_get_money_group, null);
            }

            CardView    cardView    = (CardView) convertView.findViewById(R.id.cardView);
            ImageView   imageStatus = (ImageView) convertView.findViewById(R.id.imageStatus);
            TextView    textData    = (TextView) convertView.findViewById(R.id.textData);
            TextView    textSumma   = (TextView) convertView.findViewById(R.id.textSumma);

            textData.setText(pay_history.get(groupPosition).getCreateDateVal());
            textSumma.setText(pay_history.get(groupPosition).getSumma() + rub);
            // Status 3 shows the confirmed icon, 2 or 5 the rejected icon, and any other value the
            // pending clock icon.
            if(pay_history.get(groupPosition).getStatus() == 3)
                imageStatus.setImageResource(R.drawable.icon_shop_ok);
            else if(pay_history.get(groupPosition).getStatus() == 2 || pay_history.get(groupPosition).getStatus() == 5)
                imageStatus.setImageResource(R.drawable.icon_shop_no);
            else
                imageStatus.setImageResource(R.drawable.time);

            // An expanded card gets a 24 sp top margin instead of 4 sp, so it stands apart from
            // the card above. At a scaled density of 2.0 that is 48 px against 8 px;
            // applyDimension scales sp by the scaled density and the cast truncates.
            if(isExpanded){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics());
                int top  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4+20, getResources().getDisplayMetrics());
                int right= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics());
                int bottom=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0, getResources().getDisplayMetrics());
                params.setMargins(left, top, right, bottom);
                // The first card is not given the larger top margin, so nothing is added above the
                // top of the list.
                if(groupPosition != 0)
                    cardView.setLayoutParams(params);
            }else{
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics());
                int top  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics());
                int right= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics());
                int bottom=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0, getResources().getDisplayMetrics());
                params.setMargins(left, top, right, bottom);
                // Collapsed cards always get the 4 sp margin, which also resets a recycled view
                // that was bound while expanded.
                cardView.setLayoutParams(params);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The child view shows the same record as its group, picked by groupPosition;
            // childPosition is always 0.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.history_get_money_child, null);
            }

            ImageView   imageStatusChild    = (ImageView) convertView.findViewById(R.id.imageStatusChild);
            TextView    textType            = (TextView)  convertView.findViewById(R.id.textType);
            TextView    textAccountName     = (TextView)  convertView.findViewById(R.id.textAccountName);
            TextView    textAccountNum      = (TextView)  convertView.findViewById(R.id.textAccountNum);
            TextView    textSumma           = (TextView)  convertView.findViewById(R.id.textSumma);
            TextView    textCommission      = (TextView)  convertView.findViewById(R.id.textCommission);
            TextView    textStatus          = (TextView)  convertView.findViewById(R.id.textStatus);

            // The type field is always cleared, so it shows nothing.
            textType.setText("");
            textAccountName.setText(pay_history.get(groupPosition).getName());
            textAccountNum.setText(pay_history.get(groupPosition).getAccount());
            textSumma.setText(pay_history.get(groupPosition).getSumma() + rub);
            // Commission gets the same currency suffix as the sum.
            textCommission.setText(pay_history.get(groupPosition).getCommission() + rub);
            // Same status grouping as the group view, with a text label added for each case.
            if(pay_history.get(groupPosition).getStatus() == 3){
                imageStatusChild.setImageResource(R.drawable.icon_shop_ok);
                textStatus.setText("Подтверждено");
            }
            else if(pay_history.get(groupPosition).getStatus() == 2 || pay_history.get(groupPosition).getStatus() == 5){
                imageStatusChild.setImageResource(R.drawable.icon_shop_no);
                textStatus.setText("Отклонен");
            }
            else{
                imageStatusChild.setImageResource(R.drawable.time);
                textStatus.setText("В ожидании");
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Copies the cached records that match `sorting` into a new pay_history and refreshes the
     * views, so it must run on the main thread. Example: statuses [3, 2, 1, 5] with sorting 2 keep
     * [2, 5] and set countData to 2. Both branches stop the refresh spinner.
     */
    public void buildList(){
        List<MoneyHistory> buff_history = mUserData.getListMoneyHistory();
        pay_history = new ArrayList<MoneyHistory>();
        if(sorting == 0){
            for(MoneyHistory h : buff_history){
                pay_history.add(h);
            }
        }
        else{
            // A sorting value outside 1 to 3 matches no branch and leaves the list empty.
            for(MoneyHistory h : buff_history){
                if(sorting == 1 && h.getStatus() == 3){
                    pay_history.add(h);
                }
                else if (sorting == 2 && (h.getStatus() == 2 || h.getStatus() == 5)){
                    pay_history.add(h);
                }
                else if (sorting == 3 && h.getStatus() != 2 && h.getStatus() != 5 && h.getStatus() != 3){
                    pay_history.add(h);
                }
            }
        }

        countData = pay_history.size();
        // When nothing matches, the empty message is shown and the adapter is not attached again;
        // if it is already attached, the notify makes it report zero groups.
        if(pay_history.size() == 0){
            refresh.setRefreshing(false);
            relativeMessage.setVisibility(View.VISIBLE);
            myAdapterHistory.notifyDataSetChanged();
        }
        else{
            relativeMessage.setVisibility(View.INVISIBLE);
            // Attaching the adapter again on every non-empty build also collapses any expanded
            // groups.
            listViewClickHistory.setAdapter(myAdapterHistory);
            refresh.setRefreshing(false);
            myAdapterHistory.notifyDataSetChanged();
        }
    }

    /**
     * Runs the request off the main thread and hands the parsed list to onPostExecute on the main
     * thread. As an inner class it reads user_id and checknum from the fragment.
     */
    private class ParseHistory extends AsyncTask<Void, Void, List<MoneyHistory>> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected List<MoneyHistory> doInBackground(Void... params) {
            // Stays null unless the answer is read and parsed, so a failed refresh keeps the cached
            // history.
            List<MoneyHistory> moneyHistories = null;
            try {
                // The server base comes from the string resource R.string.mode, followed by this
                // fixed path.
                URL url = new URL(getResources().getString(R.string.mode)+"/ajax/api_mobile.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");

                urlConnection.setDoOutput(true);
                DataOutputStream dStream = new DataOutputStream(urlConnection.getOutputStream());
                // Form-encoded body; both values are ints, so they need no escaping.
                dStream.writeBytes("action=getMoneyHistory&user_id=" + user_id + "&checknum=" + checknum);
                dStream.flush();
                dStream.close();

                // Получаем ответ
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                // readLine drops line breaks, so the lines are joined without separators before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                reader.close();
                moneyHistories = UserData.parseMoneyHistoryFromJsonFile(resultJson);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }

            return moneyHistories;
        }

        @Override
        protected void onPostExecute(List<MoneyHistory> moneyHistories) {
            // The result is passed to setListMoneyHistory before the null check below, so a failed
            // request hands null to UserData.
            super.onPostExecute(moneyHistories);
            try{
                // A null result (a failed request) is not stored, so the cached history stays, and
                // it is reported.
                App.getInstanceApp().getUserData().setListMoneyHistory(moneyHistories);
                // The toast is shown only while the fragment is attached to an activity.
                if(moneyHistories == null && getActivity()!=null){
                    Toast.makeText(getContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
                }

                mUserData = App.getInstanceApp().getUserData();
                // buildList touches views, so it is skipped once the fragment has been detached.
                if(getActivity()!=null){
                    buildList();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch(NullPointerException e){}
        }
    }
}
