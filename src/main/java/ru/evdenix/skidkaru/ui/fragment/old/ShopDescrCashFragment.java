/*
 * Lists a shop program's cashback commissions as rows of a name and a rate. newInstance stores the
 * shop id; onCreateView looks up the Program through AppData, creates the adapter and calls
 * initCommission. initCommission fills the parallel lists commName and commCash, where one index
 * is one row, and the inner adapter reads them. Rate-based programs show percent ranges; other
 * programs show either a percent or a fixed amount with the currency symbol. A non-empty
 * commission note adds a final row. setListViewHeightBasedOnChildren sizes a ListView to the
 * height of all its rows.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Commission;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.utils.Utils;

public class ShopDescrCashFragment extends Fragment {

    public static final String ARG_SHOP = "ARG_SHOP";

    public static final String SYMBOL_PERCENT = "%";
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    private ListView listView;
    public MyAdapterPromoShop mAdapter;
    /**
     * Parallel to commName; both lists must stay the same length, because getCount uses commName
     * while getView indexes both lists.
     */
    private List<String> commName;
    private List<String> commCash;
    private TextView mTVCashNote;

    private Program program = null;

    public static Fragment newInstance(int ID_shop) {
        Bundle args = new Bundle();
        args.putInt(ARG_SHOP, ID_shop);
        Fragment fragment = new ShopDescrCashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop_descr_cash, container, false);
        int shopID = getArguments().getInt(ARG_SHOP);
        // If no program is found, the first use of program in initCommission throws
        // NullPointerException into its catch, and no adapter is ever set.
        program = AppData.getProgramById(shopID);
        listView = view.findViewById(R.id.listView);
        // Created before initCommission so that it exists when initCommission attaches it at the
        // end.
        mAdapter = new MyAdapterPromoShop(getContext());
        mTVCashNote = view.findViewById(R.id.tvInfoCashAli);
        initCommission();

        return view;
    }

    public void initCommission() {

        try {
            // New lists on each call, so a repeated call replaces the rows instead of appending to
            // them; the adapter reads these fields on every call, so it sees the new lists.
            commName = new ArrayList<>();
            commCash = new ArrayList<>();

            List<Commission> commissionList = program.getListCommission();
            String commissionNote = program.getCommissionNote();

            Commission commission;
            if (program.isCommissionRate()) {
                for (int i = 0; i < commissionList.size(); i++) {

                    commission = commissionList.get(i);
                    // Html.fromHtml turns markup in the name into plain display text.
                    commName.add(Html.fromHtml(commission.getName()).toString());

                    // A minimum of 0 means there is no lower bound. For example, min 0 and max 10
                    // give "до " + formatted 10 + " %", while min 2 and max 10 give the "от … до
                    // …" form with both values.
                    if (commission.getRatePercentMin() == 0) {
                        commCash.add("до " + Utils.doubleToStringFormatDecimal(
                                commission.getRatePercentMax()) + " " + SYMBOL_PERCENT);

                    } else {
                        commCash.add("от " + Utils.doubleToStringFormatDecimal(commission.getRatePercentMin()) +
                                " " + SYMBOL_PERCENT +
                                " до " + Utils.doubleToStringFormatDecimal(commission.getRatePercentMax()) + " " + SYMBOL_PERCENT);
                    }

                }
            } else {
                for (Commission commission1 : program.getListCommission()) {
                    commission = commission1;
                    commName.add(Html.fromHtml(commission.getName()).toString());

                    // A zero percent falls back to the fixed amount, suffixed with the symbol for
                    // the program's currency id, so a commission whose rates are both zero shows a
                    // formatted 0 plus that symbol.
                    if (commission.getRatePercent() != 0) {
                        commCash.add(Utils.doubleToStringFormatDecimal(commission.getRatePercent()) + " " + SYMBOL_PERCENT);
                    } else {
                        commCash.add(Utils.doubleToStringFormatDecimal(
                                commission.getRateFix()) + " " +
                                AppData.getCurrencySymbolById(program.getCurrencyId()));
                    }
                }

            }

            // The note becomes an extra last row with an empty rate, and the separate note view is
            // made visible.
            if (commissionNote != null && !commissionNote.isEmpty()) {
                mTVCashNote.setVisibility(View.VISIBLE);
                Spanned note = Html.fromHtml(commissionNote);
                commName.add(note.toString());
                commCash.add("");
            }

            // The adapter is attached only after both lists are complete; any NullPointerException
            // above skips this step.
            listView.setAdapter(mAdapter);
        } catch (NullPointerException e) {
            // missing program or commission data: the list stays empty
        }
    }

    public class MyAdapterPromoShop extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public MyAdapterPromoShop(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commName.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row data; callers that need the texts must index
            // commName and commCash themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflating with a null parent ignores the layout root's layout_ attributes.
                convertView = mLayoutInflater.inflate(R.layout.list_comm_cash, null);
            }
            this.notifyDataSetChanged();
            TextView textViewName = convertView.findViewById(R.id.textViewShopName);
            textViewName.setText(commName.get(position));
            TextView textViewComm = convertView.findViewById(R.id.textViewCommCash);
            textViewComm.setText(commCash.get(position));
            if (position == commName.size()) {
                setListViewHeightBasedOnChildren(listView);
            }
            return convertView;
        }
    }

    /**
     * Sums the measured heights of all adapter rows plus the dividers between them. For example, 3
     * rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous view back as convertView lets the adapter reuse a single row
            // view for measuring; the layout params set on the first pass stay on that view.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

}
