/*
 * Shows countries with their phone codes in a RecyclerView and reports a tapped row through
 * OnItemClickListener. Four named countries use a separate pinned layout, chosen by an exact name
 * match in getItemViewType. The filter keeps the list it was created with and matches a prefix of
 * the name or of "+code". Its results replace the adapter's displayed list, so getItemCount and
 * binding always read the filtered list.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.CountryPhoneCode;

public class CountryPhoneCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final static int VIEW_TYPE = 0;
    private final static int VIEW_TYPE_PIN = 1;
    private final static String NAME_RUSSIA = "Россия";
    private final static String NAME_BELARUS = "Белоруссия";
    private final static String NAME_UKRAINE = "Украина";
    private final static String NAME_KAZAKHSTAN = "Казахстан";
    /**
     * Matched by exact equality against getCountryNameRu.
     */
    private final static String[] arrayPinNameCountry = {NAME_RUSSIA, NAME_BELARUS, NAME_UKRAINE, NAME_KAZAKHSTAN};
    private final OnItemClickListener mOnItemClickListener;
    private CountryPhoneCodeFilter mFilter;
    /**
     * The list currently displayed; publishResults replaces it.
     */
    private List<CountryPhoneCode> mListCountryPhoneCode;

    public CountryPhoneCodeAdapter(List<CountryPhoneCode> mListCountryPhoneCode, OnItemClickListener listener) {
        mOnItemClickListener = listener;
        this.mListCountryPhoneCode = mListCountryPhoneCode;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // Both layouts use the same holder, so each must contain the tvItemCountryName and
        // tvItemCountryCode views.
        if (viewType == VIEW_TYPE_PIN) {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_country_phone_code_pin, parent, false);

        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_country_phone_code, parent, false);
        }

        return new CountryPhoneCodeViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        if (mListCountryPhoneCode != null) {
            // A linear scan over the four pinned names for every position.
            String nameCountry = mListCountryPhoneCode.get(position).getCountryNameRu();
            for (int i = 0; i < arrayPinNameCountry.length; i++) {
                if (arrayPinNameCountry[i].equals(nameCountry)) {
                    return VIEW_TYPE_PIN;
                }
            }
        }

        return VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CountryPhoneCodeViewHolder) {
            ((CountryPhoneCodeViewHolder) holder).bind(mListCountryPhoneCode.get(position), mOnItemClickListener);

        }
    }

    @Override
    public int getItemCount() {
        // Size of the displayed list, which is the filtered one after a search.
        return mListCountryPhoneCode.size();
    }

    @Override
    public Filter getFilter() {
        // Created once, holding the list reference current at that moment as the source for every
        // later search.
        if (mFilter == null) {
            mFilter = new CountryPhoneCodeFilter(this, mListCountryPhoneCode);
        }
        return mFilter;
    }

    /**
     * Does not notify the adapter and does not change the filter's source list.
     */
    public void setListCountryPhoneCode(List<CountryPhoneCode> mListCountryPhoneCode) {
        this.mListCountryPhoneCode = mListCountryPhoneCode;
    }

    public interface OnItemClickListener {
        void onItemClick(CountryPhoneCode countryPhoneCode);
    }

    private static class CountryPhoneCodeViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhoneCode;

        public CountryPhoneCodeViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvItemCountryName);
            tvPhoneCode = itemView.findViewById(R.id.tvItemCountryCode);
        }

        public void bind(final CountryPhoneCode item, final OnItemClickListener listener) {
            tvName.setText(item.getCountryNameRu());
            // Shown with a leading "+", the same form the filter matches against.
            tvPhoneCode.setText("+" + item.getCountryPhoneCode());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    private static class CountryPhoneCodeFilter extends Filter {
        CountryPhoneCodeAdapter mAdapter;
        List<CountryPhoneCode> listCountryPhoneCode;

        public CountryPhoneCodeFilter(CountryPhoneCodeAdapter countryPhoneCodeAdapter, List<CountryPhoneCode> listCountryPhoneCode) {
            super();
            this.mAdapter = countryPhoneCodeAdapter;
            this.listCountryPhoneCode = listCountryPhoneCode;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSeq) {
            FilterResults results = new FilterResults();
            // An empty query restores the full source list.
            if (charSeq != null && charSeq.length() == 0) {
                results.count = listCountryPhoneCode.size();
                results.values = listCountryPhoneCode;
            } else if (charSeq != null && charSeq.length() > 0) {
                // Both sides are upper-cased for a case-insensitive prefix match: "бел" matches
                // "Белоруссия" and "+3" matches any code starting with 3.
                CharSequence charsAll = charSeq.toString().toUpperCase();

                List<CountryPhoneCode> list = new ArrayList<>();
                for (CountryPhoneCode item : listCountryPhoneCode) {
                    String countryNameRu = item.getCountryNameRu();
                    String countryPhoneCode = "+" + String.valueOf(item.getCountryPhoneCode());
                    if (countryNameRu.toUpperCase().startsWith(charsAll.toString())
                            || countryPhoneCode.toUpperCase().startsWith(charsAll.toString())) {
                        list.add(item);
                    }
                }
                results.count = list.size();
                results.values = list;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering off the main thread and this method on it, so the list
            // swap and refresh happen on the UI thread.
            mAdapter.mListCountryPhoneCode = (List<CountryPhoneCode>) results.values;
            mAdapter.notifyDataSetChanged();
        }
    }
}
