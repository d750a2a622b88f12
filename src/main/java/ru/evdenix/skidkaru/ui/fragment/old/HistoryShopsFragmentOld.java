/*
 * Shows the signed-in user's cashback purchase history as an expandable list: one card per
 * purchase, with a single detail row under it. buildList filters the history held by App's user
 * data according to the spinner position into shop_history, resets the parallel arrow flags, and
 * refreshes ExpListAdapter, which reads both lists by group position. A swipe-to-refresh runs
 * ParseHistory, which POSTs to the server off the UI thread. Its onPostExecute writes the parsed
 * list back into the user data and calls buildList again. When the host intent carries
 * history_waiting_cash = 1, onResume selects the second spinner entry, and the list is rebuilt
 * through the spinner listener.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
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
import ru.evdenix.skidkaru.model.PayHistory;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.ui.activity.old.BasketActivity;
import ru.evdenix.skidkaru.ui.activity.old.HistoryMainActivity;
import ru.evdenix.skidkaru.ui.activity.old.MyAccountMainActivity;
import ru.evdenix.skidkaru.ui.activity.old.SupportActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.Utils;

public class HistoryShopsFragmentOld extends Fragment {

    /**
     * One flag per entry of shop_history, at the same index: 0 means the info panel in that
     * entry's detail row is closed, and 1 means it is open. buildList clears it and adds a 0 for
     * every entry it keeps, so the two lists always have the same size. getChildView reads the
     * flag to restore the panel when a row is rebuilt, and the arrow click writes it back.
     */
    List<Integer> arrow = new ArrayList<>();

    ExpandableListView expandableListViewShop;
    public ExpListAdapter mAdapter;

    RelativeLayout relativeMessage;
    SwipeRefreshLayout refresh;

    String[] titleShop = new String[5];
    /**
     * Selected spinner position, read by buildList. 0 keeps every entry, 1 to 3 keep entries whose
     * state is position minus one, and 4 keeps states 10 and 15. Any other value keeps nothing.
     */
    int sorting = 0;
    /**
     * Group count reported to the adapter. It is set from shop_history in buildList before
     * notifyDataSetChanged, so the adapter never asks for an index past the filtered list.
     */
    int countShop = 0;

    Spinner spinnerStatus;
    /**
     * Currency suffix added to the conversion rate line in the detail row. onCreateView sets it to
     * " P" at KitKat and below, the same devices on which the adapter swaps ₽ for P in server
     * strings.
     */
    String rub = " ₽";

    /**
     * The filtered view of the user's history that the adapter shows. buildList replaces it with a
     * new list on every rebuild.
     */
    List<PayHistory> shop_history;

    /**
     * Set to true in onResume when the host intent asks to open the waiting-cash filter.
     */
    private boolean mIsOpenHistoryWaitingCash = false;

    /**
     * Creates the fragment with an empty arguments bundle; nothing reads any arguments.
     */
    public static Fragment newInstance(){
        Bundle args = new Bundle();

        HistoryShopsFragmentOld fragment = new HistoryShopsFragmentOld();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The adapter must exist before buildList runs below, because both branches of buildList
        // call notifyDataSetChanged on it.
        View view = inflater.inflate(R.layout.fragment_history_shops, container, false);

        mAdapter = new ExpListAdapter(getContext());

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        relativeMessage = (RelativeLayout) view.findViewById(R.id.relativeMessage);
        expandableListViewShop = (ExpandableListView) view.findViewById(R.id.expandableListViewShop);

        spinnerStatus = (Spinner) view.findViewById(R.id.spinnerStatus);
        String[] statusList = getResources().getStringArray(R.array.sort_by_shops);
        spinnerStatus.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, statusList));

        // This has to come after expandableListViewShop is looked up, because setPositionIndicator
        // moves that view's group indicator.
        setPositionIndicator();

        titleShop = getResources().getStringArray(R.array.shoping_detail);

        // A pull starts ParseHistory only while online. Offline, the spinner is stopped straight
        // away and a toast is shown; on success, buildList stops it.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(true);
                if (BaseFunction.isOnline(getContext())) new ParseHistory().execute();
                else {
                    refresh.setRefreshing(false);
                    Toast.makeText(getContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Builds the list from the history already held in memory, so it shows before any network
        // refresh.
        buildList();

        // Each spinner change stores the position as the filter and rebuilds the list at once;
        // there is no network call here.
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,android.view.View view,int i,long l) {
                sorting = i;
                buildList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // rub is only read when detail rows are bound, which happens after this method returns, so
        // setting it after buildList still takes effect.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) rub = " ₽";
        else rub = " P";

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Position 1 means sorting 1, which keeps state-0 entries. The change reaches buildList
        // through the spinner listener, not through a direct call.
        if(getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().getIntExtra("history_waiting_cash", 0) == 1) {
            mIsOpenHistoryWaitingCash = true;
            spinnerStatus.setSelection(1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen width changes on rotation, so the indicator bounds are worked out again.
        setPositionIndicator();
    }

    /**
     * Puts the group expand indicator in the rightmost 36 dp of the screen. For example, a 1080 px
     * wide screen at density 3 gives bounds 972 to 1080. The fragment's context must be an
     * Activity for the cast to succeed.
     */
    private void setPositionIndicator() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        expandableListViewShop.setIndicatorBounds(width-getPixelsFromDips(36), width-getPixelsFromDips(0));
    }

    /**
     * The 0.5 added before truncating rounds to the nearest pixel; for example, 36 dp at density
     * 2.625 gives 94.5 + 0.5 = 95.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    public void buildList() {
        // Starts from an empty list, so when there is no user data the filter keeps nothing and
        // the empty message is shown.
        List<PayHistory> items = new ArrayList<>();

        if(App.getInstanceApp().getUserData() != null) items = App.getInstanceApp().getUserData().getListPayHistory();

        shop_history = new ArrayList<>();
        arrow.clear();

        // Worked example: with sorting 2, an entry is kept only when getState() == 1. Each kept
        // entry gets a closed (0) arrow flag, so any panels that were open are closed again after
        // a rebuild.
        if (sorting == 0){
            for (PayHistory state: items){
                shop_history.add(state);
                arrow.add(0);
            }
        }
        else if (sorting>0 && sorting<4){
            for (PayHistory state: items){
                if (state.getState() == sorting-1){
                    shop_history.add(state);
                    arrow.add(0);
                }
            }
        }
        else if (sorting==4){
            for (PayHistory state: items) {
                if (state.getState() == 10 || state.getState() == 15) {
                    shop_history.add(state);
                    arrow.add(0);
                }
            }
        }

        countShop = shop_history.size();
        // When nothing matches, the message layout is shown instead, and the adapter is notified
        // so the old groups disappear now that countShop is 0.
        if (shop_history.size() == 0) {
            refresh.setRefreshing(false);
            relativeMessage.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
        else {
            relativeMessage.setVisibility(View.INVISIBLE);
            // The adapter is attached only once there is something to show. It is attached again
            // on each non-empty rebuild.
            expandableListViewShop.setAdapter(mAdapter);
            refresh.setRefreshing(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    //адаптер для истории покупок
    public class ExpListAdapter extends BaseExpandableListAdapter {
        private Context mContext;

        public ExpListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getGroupCount() {
            return countShop;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every purchase has a single detail row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Groups and children are identified by their positions alone. The adapter keeps no
            // objects of its own; views look entries up in shop_history by index.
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Group views are reused when the list passes one in; only a missing view is inflated.
            View view = convertView;

            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                        mContext.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_history_group_shop,null);
            }

            CardView cardView = (CardView) view.findViewById(R.id.cardView);
            ImageView imgStatus = (ImageView) view.findViewById(R.id.imageStatus);
            ImageView imgLogo = (ImageView) view.findViewById(R.id.imageLogo);
            TextView textData = (TextView) view.findViewById(R.id.textData);
            TextView textSumma = (TextView) view.findViewById(R.id.textSumma);

            textData.setText(shop_history.get(groupPosition).getDate());
            // At KitKat and below, the ₽ sign in the server's amount string is replaced with a
            // plain P.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                textSumma.setText(shop_history.get(groupPosition).getSumRub());
            }
            else {
                textSumma.setText(shop_history.get(groupPosition).getSumRub().replace("₽", "P"));
            }

            // Status icon by state: 0 waiting, 1 accepted, 2 rejected, and any other state the
            // confirmed icon. A state name containing "Подтверждено" then forces the confirmed
            // icon, whatever the number was.
            if (shop_history.get(groupPosition).getState() == 0){
                imgStatus.setImageResource(R.drawable.time);
            }else if (shop_history.get(groupPosition).getState() == 1){
                imgStatus.setImageResource(R.drawable.icon_shop_ok);
            }else if (shop_history.get(groupPosition).getState() == 2){
                imgStatus.setImageResource(R.drawable.icon_shop_no);
            }else {
                imgStatus.setImageResource(R.drawable.icon_confirm);
            }
            if (shop_history.get(groupPosition).getStateName().contains("Подтверждено")){
                imgStatus.setImageResource(R.drawable.icon_confirm);
            }
            // If starting the logo load throws one of these exceptions, the bundled placeholder
            // logo is loaded instead. Placeholder and error images are the same, so a slow or
            // failed download looks the same as having no logo.
            try { Picasso.with(getContext())
                    .load(shop_history.get(groupPosition).getLogo())
                    .placeholder(R.drawable.load_logo)
                    .error(R.drawable.load_logo)
                    .into(imgLogo);
            } catch (IllegalArgumentException | NullPointerException e) { Picasso.with(getContext())
                    .load(R.drawable.load_logo)
                    .placeholder(R.drawable.load_logo)
                    .error(R.drawable.load_logo)
                    .into(imgLogo);
            }

            // An expanded card gets a 24 sp top margin, unless it is the first card, and a
            // collapsed card gets 4 sp. For example, at a text scale of 2 px per sp, 24 sp becomes
            // 48 px and 4 sp becomes 8 px.
            if (isExpanded) {
                LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lay.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()),
                        0);

                if (groupPosition != 0) cardView.setLayoutParams(lay);
            }
            else {
                LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lay.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()),
                        0);

                cardView.setLayoutParams(lay);
            }


            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // The detail row is inflated fresh on every call and convertView is ignored. Because
            // of this, the panel state has to be restored from arrow each time.
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    mContext.LAYOUT_INFLATER_SERVICE);

            View view;

            // Purchases that are accepted and paid in a foreign currency get the layout with extra
            // conversion-rate fields; these are filled near the end of this method.
            if (shop_history.get(groupPosition).getState() == 1 && shop_history.get(groupPosition).getIsMonetary() == 1){
                view = inflater.inflate(R.layout.list_history_child_shop_curs, null);
            }else {
                view = inflater.inflate(R.layout.list_history_child_shop, null);
            }

            LinearLayout linearLayoutChildShop = (LinearLayout) view.findViewById(R.id.linearLayoutChildShop);

            TextView textShopName = (TextView) view.findViewById(R.id.textShopName);
            TextView textNumer = (TextView) view.findViewById(R.id.textNumer);
            TextView textSumma = (TextView) view.findViewById(R.id.textSumma);
            TextView textStavka = (TextView) view.findViewById(R.id.textStavka);
            TextView textCashbackValut = (TextView) view.findViewById(R.id.textCashbackValut);
            TextView textStatus = (TextView) view.findViewById(R.id.textStatus);

            ImageView imageStatusChild = (ImageView) view.findViewById(R.id.imageStatusChild);
            ImageView imageAboutCurs = (ImageView) view.findViewById(R.id.imageAboutCurs);
            ImageView imageViewGr = (ImageView) view.findViewById(R.id.imageViewGr);
            ImageView imageArrowInfoStatus = (ImageView) view.findViewById(R.id.imageArrowInfoStatus);

            // Margins for the info panel (16 sp at the sides, 8 sp at top and bottom), a weighted
            // width for its text, and a fixed 200×40 sp centred size for its button.
            LinearLayout.LayoutParams linAllParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linAllParams.setMargins(
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 200, getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()), 1);
            layoutParams2.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()),
                    0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
            layoutParams2.gravity = Gravity.CENTER;

            textStatus.setText(shop_history.get(groupPosition).getStateName());
            //динамическое добавление/скрытие view
            final LinearLayout linearLayoutInfo = new LinearLayout(getActivity());
            linearLayoutInfo.setOrientation(LinearLayout.VERTICAL);
            linearLayoutInfo.setLayoutParams(linAllParams);

            final LinearLayout llGotoBasket = (LinearLayout) view.findViewById(R.id.llGotoBasket);
            ImageView ivBasket = (ImageView) view.findViewById(R.id.ivBasket);
            // Basket orders show the basket icon and hide the rate field. Tapping the basket opens
            // BasketActivity with the order and partner ids converted to strings, but only while
            // online.
            if(shop_history.get(groupPosition).getBasket() == 1) {
                ivBasket.setVisibility(View.VISIBLE);

                textStavka.setVisibility(View.INVISIBLE);

                llGotoBasket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseFunction.isOnline(getContext())) {
                            Intent intent = new Intent(getActivity(), BasketActivity.class);
                            String orderId = String.valueOf(shop_history.get(groupPosition).getOrderId());
                            String partnerId = String.valueOf(shop_history.get(groupPosition).getPartnerId());
                            intent.putExtra(BasketActivity.INTENT_ORDER_ID, orderId);
                            intent.putExtra(BasketActivity.INTENT_PARTNER_ID, partnerId);
                            startActivity(intent);
                        }
                        else
                            Toast.makeText(getContext(), "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Status explanation text from the server; at KitKat and below its ₽ signs are
            // replaced with P as well.
            TextView textStateInfo = new TextView(getActivity());
            String info = shop_history.get(groupPosition).getStateText();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                info = shop_history.get(groupPosition).getStateText();
            }
            else {
                info = shop_history.get(groupPosition).getStateText().replace("₽", "P");
            }
            textStateInfo.setText(info);
            textStateInfo.setLayoutParams(layoutParams);
            textStateInfo.setGravity(Gravity.CENTER_HORIZONTAL);
            textStateInfo.setTextColor(Color.parseColor("#565656"));
            textStateInfo.setTextSize(16);
            linearLayoutInfo.addView(textStateInfo);

            final Button button = new Button(getActivity());
            button.setText("Получить");
            button.setLayoutParams(layoutParams2);
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.setBackgroundColor(Color.parseColor("#247ebf"));
            button.setTextColor(Color.WHITE);

            // Only accepted (1) and rejected (2) entries get the action button. Its label is set
            // further down, once the state is checked again.
            if (shop_history.get(groupPosition).getState() == 1 || shop_history.get(groupPosition).getState() == 2){
                linearLayoutInfo.addView(button);
            }
            else if (shop_history.get(groupPosition).getState() == 0){
                textStateInfo.setText(info);
            }

            // The target is chosen from the state at the time of the tap: state 1 opens the
            // account screen and state 2 opens support. Other states have no button, so they never
            // reach this listener.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shop_history.get(groupPosition).getState() == 1){
                        Intent intent = new Intent(getContext(), MyAccountMainActivity.class);
                        startActivity(intent);
                    } else if (shop_history.get(groupPosition).getState() == 2){
                        Intent intent = new Intent(getContext(), SupportActivity.class);
                        startActivity(intent);
                    }
                }
            });


            // Restores the panel from the stored flag, because the row was just inflated without
            // it.
            if (arrow.get(groupPosition) == 0){
                imageArrowInfoStatus.setImageResource(R.drawable.arrow_down);
                imageViewGr.setVisibility(View.INVISIBLE);
                linearLayoutChildShop.removeView(linearLayoutInfo);
            }
            else {
                imageArrowInfoStatus.setImageResource(R.drawable.arrow_up);
                imageViewGr.setVisibility(View.VISIBLE);
                linearLayoutChildShop.addView(linearLayoutInfo);
            }
            // Toggles the panel and saves the new flag in arrow. Without saving it, the next
            // rebind of this row would undo the user's choice.
            imageArrowInfoStatus.setOnClickListener(new View.OnClickListener() {
                ImageView arrowImage = imageArrowInfoStatus;
                @Override
                public void onClick(View v) {
                    if (arrow.get(groupPosition) == 0){
                        arrowImage.setImageResource(R.drawable.arrow_up);
                        imageViewGr.setVisibility(View.VISIBLE);
                        linearLayoutChildShop.addView(linearLayoutInfo);
                        arrow.set(groupPosition, 1);
                    } else {
                        arrowImage.setImageResource(R.drawable.arrow_down);
                        imageViewGr.setVisibility(View.INVISIBLE);
                        linearLayoutChildShop.removeView(linearLayoutInfo);
                        arrow.set(groupPosition, 0);
                    }
                }
            });

            // The currency info icon is visible only for foreign-currency purchases.
            if (shop_history.get(groupPosition).getIsMonetary() == 1){
                imageAboutCurs.setVisibility(View.VISIBLE);
            } else imageAboutCurs.setVisibility(View.INVISIBLE);

            imageAboutCurs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog shows the app-wide account note by default. For accepted entries
                    // it shows a text built from the shop name and the date the money came in,
                    // explaining the conversion into roubles.
                    String message = App.getInstanceApp().getAppData().getUserAccountNote();
                    if (shop_history.get(groupPosition).getState() == 1){
                        message = shop_history.get(groupPosition).getShopName()+" начисляет комиссию, из которой выплачивается кэшбэк, в валюте," +
                                " поэтому в статусах 'Подтверждено' и 'В ожидании' Ваш кэшбэк отображается в валюте.\n\n"+
                                shop_history.get(groupPosition).getMoneyDate()+" "+shop_history.get(groupPosition).getShopName()+
                                " перечислил комиссию, она автоматически конвертировалась в российские рубли по курсу ЦБ РФ" +
                                " на день перечисления, и Ваш кэшбэк стал доступен к выводу в российских рублях.\n";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Полезная информация")
                            .setMessage(message)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    builder.create().show();
                }
            });

            //устанавливаем данные
            textShopName.setText(shop_history.get(groupPosition).getShopName());
            textNumer.setText(shop_history.get(groupPosition).getOrderId());
            // Same KitKat rule as above: at KitKat and below every amount string gets P in place
            // of ₽.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                textSumma.setText(shop_history.get(groupPosition).getSumRub());
                textStavka.setText(shop_history.get(groupPosition).getCbValue());
                textCashbackValut.setText(shop_history.get(groupPosition).getCbOut());
            }
            else {
                textSumma.setText(shop_history.get(groupPosition).getSumRub().replace("₽", "P"));
                textStavka.setText(shop_history.get(groupPosition).getCbValue().replace("₽", "P"));
                textCashbackValut.setText(shop_history.get(groupPosition).getCbOut().replace("₽", "P"));
            }

            // Same icon rules as the group card. This chain also sets the button label: "Получить"
            // for state 1 and "Поддержка" for state 2.
            if (shop_history.get(groupPosition).getState() == 0){
                imageStatusChild.setImageResource(R.drawable.time);
            }else if (shop_history.get(groupPosition).getState() == 1){
                imageStatusChild.setImageResource(R.drawable.icon_shop_ok);
                button.setText("Получить");
            }else  if (shop_history.get(groupPosition).getState() == 2){
                imageStatusChild.setImageResource(R.drawable.icon_shop_no);
                button.setText("Поддержка");
            }else {
                imageStatusChild.setImageResource(R.drawable.icon_confirm);
            }
            if (shop_history.get(groupPosition).getStateName().contains("Подтверждено")){
                imageStatusChild.setImageResource(R.drawable.icon_confirm);
            }

            // Fills the extra fields of the currency layout; the condition is the same one that
            // chose that layout above.
            if (shop_history.get(groupPosition).getState() == 1 && shop_history.get(groupPosition).getIsMonetary() == 1){
                TextView textCashbackRub = (TextView) view.findViewById(R.id.textCashbackRub);
                TextView textCursData = (TextView) view.findViewById(R.id.textCursData);
                TextView textCursUsd = (TextView) view.findViewById(R.id.textCursUsd);

                // Builds a rate line such as "1 $ = 92.5000 ₽" from the currency symbol and the
                // conversion factor, formatted to four decimal places, followed by rub.
                String cursUsd = "1 "
                        +shop_history.get(groupPosition).getCommissionCurrencySymbol()
                        +" = "+ Utils.doubleToStringFormatDecimal(Double.valueOf(shop_history.get(groupPosition).getCurrConvFactor()), "0.0000")+rub;
                textCursUsd.setText(cursUsd);
                textCursData.setText(Html.fromHtml("Конвертация вознаграждения из валюты в российские рубли осуществляется по курсу " +
                        "<b><font color=\"#8c8b8b\">ЦБ РФ</font></b> на дату поступления вознаграждения <b><font color=\"#8c8b8b\">" +
                        "("+shop_history.get(groupPosition).getMoneyDate()+")</font></b>"));

                // Here the rouble cashback moves to its own field, and textCashbackValut, set
                // earlier to the rouble amount, is overwritten with the foreign-currency amount.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    textCashbackRub.setText(shop_history.get(groupPosition).getCbOut());
                    textCashbackValut.setText("("+shop_history.get(groupPosition).getCbOutMonetary()+")");
                }
                else {
                    textCashbackRub.setText(shop_history.get(groupPosition).getCbOut().replace("₽", "P"));
                    textCashbackValut.setText(shop_history.get(groupPosition).getCbOutMonetary().replace("₽", "P"));
                }
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Detail rows can be selected, so their clickable children and the list handle taps.
            return true;
        }
    }

    //парсим в фоновом потоке
    private class ParseHistory extends AsyncTask<Void, Void, List<PayHistory>> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected List<PayHistory> doInBackground(Void... params) {
            try {
                // The host must be a HistoryMainActivity. When it is missing or its state is lost,
                // no request is made and null is returned.
                if(getActivity() != null && !((HistoryMainActivity) getActivity()).isStateLost()) {
                    // The base address comes from the mode string resource, and the same endpoint
                    // path is added to it.
                    URL url = new URL(App.getInstanceApp().getResources().getString(R.string.mode) +
                            "/ajax/api_mobile.php?");

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                    // Form body made of the action name, the user id and the check number, joined
                    // without URL encoding. If there is no user data, the NullPointerException
                    // thrown here is caught below and null is returned.
                    wr.writeBytes("action=getPayHistory" + "&user_id="
                            + App.getInstanceApp().getUserData().getUserInfo().getUserId() + "&checknum="
                            + App.getInstanceApp().getUserData().getUserInfo().getUserChecknum());
                    wr.flush();
                    wr.close();

                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer buffer = new StringBuffer();
                    String line;
                    // Lines are joined without separators; the server reply is expected to be
                    // JSON, where line breaks do not matter.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    resultJson = buffer.toString();
                    reader.close();

                    // A JsonSyntaxException from parsing is caught by the Exception handler below
                    // and yields null.
                    return UserData.parsePayHistoryFromJsonFile(resultJson);
                }
            } catch (Exception e) {
                // Any exception ends up here, including a host that is not a HistoryMainActivity
                // (the cast throws) and network or parse errors, and null is then returned.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

            }

            // Any failure, including running out of memory, returns null, which onPostExecute
            // does not store, so the previous history stays.
            return null;
        }

        @Override
        protected void onPostExecute(List<PayHistory> items) {
            super.onPostExecute(items);
            try {
                // Runs on the UI thread after the request. The host is checked again because the
                // fragment may have been detached while the request was running.
                if (getActivity() != null && !((HistoryMainActivity) getActivity()).isStateLost()) {
                    // Replaces the stored history before rebuilding; a null result (a failed
                    // request) is not stored and is reported. A NullPointerException here, e.g.
                    // with no user data, is swallowed and the list is left as it was.
                    App.getInstanceApp().getUserData().setListPayHistory(items);
                    // The result is stored first and null is then reported with a toast. buildList
                    // runs in every case, so the list and the refresh spinner always reflect the
                    // stored data.
                    if (items == null) Toast.makeText(getContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
                    buildList();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }
        }
    }
}
