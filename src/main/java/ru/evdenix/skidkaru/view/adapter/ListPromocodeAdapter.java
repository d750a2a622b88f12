/*
 * Lists promocodes as RecyclerView rows. Each row's logo, cashback and unit come from the program
 * that AppData returns for the promocode's program id, and the name and end date come from the
 * promocode itself. Search works as in the program list but matches on that program's search word
 * or display name, so a promocode whose program cannot be found never matches a non-empty text.
 * The filter is built once over the list present at the first getFilter call. Each result replaces
 * the displayed list through setListPromocode, which reports the new size to
 * OnChangeItemCountListener.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.Promocode;
import ru.evdenix.skidkaru.utils.Utils;

public class ListPromocodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String SYMBOL_VALUT_PERCENT = "%";
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    private List<Promocode> mListPromocode;
    private final OnItemClickListener mOnItemClickListener;
    /**
     * Called without a null check in setListPromocode, so a listener must be supplied whenever
     * that method can receive a non-null list, filtering included.
     */
    private final OnChangeItemCountListener mOnChangeItemCountListener;
    private ListPromocodeFilter mFilter;


    public interface OnItemClickListener {
        void onItemClick(Promocode promocodeItem);
    }

    public interface OnChangeItemCountListener {
        void changeItemCount(int size);
    }

    public ListPromocodeAdapter(OnItemClickListener itemClickListener, OnChangeItemCountListener itemCountListener, List<Promocode> promocodeList) {
        this.mOnItemClickListener = itemClickListener;
        this.mListPromocode = promocodeList;
        this.mOnChangeItemCountListener = itemCountListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_promocode, parent, false);
        return new ListPromocodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mListPromocode != null) {
            if (holder instanceof ListPromocodeViewHolder) {
                ((ListPromocodeViewHolder) holder).bind(mListPromocode.get(position), this.mOnItemClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListPromocode.size();
    }

    @Override
    public Filter getFilter() {
        // Built once; its source list stays the one passed here, so later searches run over this
        // list rather than over a previous result.
        if (mFilter == null) {
            mFilter = new ListPromocodeFilter(this, mListPromocode);
        }
        return mFilter;
    }

    public void setListPromocode(List<Promocode> newListPromocode) {
        // A null list, which a null filter constraint produces, leaves the list and the count
        // untouched.
        if (newListPromocode != null){
            mListPromocode = newListPromocode;
            mOnChangeItemCountListener.changeItemCount(newListPromocode.size());
        }
    }

    private static class ListPromocodeFilter extends Filter {

        private ListPromocodeAdapter mAdapterFilter;
        private List<Promocode> mListPromocode;

        public ListPromocodeFilter(ListPromocodeAdapter adapter, List<Promocode> listPromocode) {
            this.mAdapterFilter = adapter;
            this.mListPromocode = listPromocode;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            // A null constraint yields results with null values, which setListPromocode ignores.
            if (constraint == null) {
                return filterResults;
            }
            if (constraint.length() == 0) {
                // Empty text brings back the full source list object.
                filterResults.count = mListPromocode.size();
                filterResults.values = mListPromocode;
            } else {
                List<Promocode> filteredList = new ArrayList<>();
                for (Promocode item : mListPromocode) {
                    // Each promocode is matched through its program, looked up once per item on
                    // every search. When no program is found, the promocode is left out of any
                    // non-empty result.
                    Program program = AppData.getProgramById(item.getProgramId());
                    if (program != null) {
                        String mNormalName = program.getDisplayName();
                        String mSerachWord = program.getSearchWord();
                        // A non-empty search word matches by substring, ignoring case; without
                        // one, only a display-name prefix matches. The text "pro" matches a search
                        // word "best promo", or a display name "Profit" when the program has no
                        // search word.
                        if (mSerachWord != null && !mSerachWord.isEmpty()) {
                            if (mSerachWord.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredList.add(item);
                            }
                        } else {
                            if (mNormalName.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread with the list built above or null. notifyDataSetChanged then
            // redraws every row.
            mAdapterFilter.setListPromocode((List<Promocode>) results.values);
            mAdapterFilter.notifyDataSetChanged();
        }
    }

    private static class ListPromocodeViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIVLogo;
        private TextView mTVPromoDescr;
        private TextView mTVPromoDateTo;
        private TextView mTVPromoCasback;
        private TextView mTVPromoCasbackCurrency;

        public ListPromocodeViewHolder(@NonNull View itemView) {
            super(itemView);

            mIVLogo = (ImageView) itemView.findViewById(R.id.ivItemPromoLogoProgram);
            mTVPromoDescr = (TextView) itemView.findViewById(R.id.tvItemPromoDescription);
            mTVPromoCasback = (TextView) itemView.findViewById(R.id.tvItemPromoCashback);
            mTVPromoDateTo = (TextView) itemView.findViewById(R.id.tvItemPromoDataTo);
            mTVPromoCasbackCurrency = (TextView) itemView.findViewById(R.id.tvItemPromoCurrency);

        }

        public void bind(Promocode promocodeItem, OnItemClickListener onItemClickListener) {

            // Looked up on every bind; the program supplies every shown value except the name and
            // end date.
            Program program = AppData.getProgramById(promocodeItem.getProgramId());
            // When the program is unknown, the row shows only this promocode's own texts and the
            // generic logo, and a tap does nothing, so nothing of a recycled row's previous
            // promocode stays.
            if (program != null) {

                // Logo Program
                String mLogoName = program.getLogoPath().split("/")[5];
                String mLogoResourceName = "logo_" + mLogoName;
                int id = App.getInstanceApp().getResources().getIdentifier(mLogoResourceName, "drawable", "ru.evdenix.skidkaru");
                if (id == 0) id = R.drawable.load_logo;
                Picasso.with(App.getInstanceApp())
                        .load(Uri.parse(program.getLogoPath()))
                        .placeholder(id)
                        .error(id)
                        .into(mIVLogo);

                // Description Promo
                mTVPromoDescr.setText(promocodeItem.getName());

                // Cashback
                String mPrefixPromoCashback = "";
                // The "до " prefix marks a maximum: the program has more than one commission or
                // its commission is a rate.
                if (program.getListCommission().size() > 1 || program.isCommissionRate()) {
                    mPrefixPromoCashback = "до ";
                }
                if (program.isCommissionRate()) {
                    // Only the upper bound at index 1 is shown, through String.valueOf rather than
                    // Utils, so a rate of 5.0 appears as "до 5.0".
                    double rate = program.getCashbackRate()[INDEX_CASH_RATE_MAX];
                    mTVPromoCasback.setText(String.format("%s%s", mPrefixPromoCashback, String.valueOf(rate)));
                } else {
                    mTVPromoCasback.setText(String.format("%s%s", mPrefixPromoCashback, Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent())));
                }

                // Commission Currency
                if (program.isCommissionPercent()) {
                    mTVPromoCasbackCurrency.setText(SYMBOL_VALUT_PERCENT);
                } else {
                    mTVPromoCasbackCurrency.setText(AppData.getCurrencySymbolById(program.getCurrencyId()));
                }

                // DataTo Promo
                mTVPromoDateTo.setText(promocodeItem.getDateTo());
                // Set on every bind so that a recycled row never keeps a click handler for another
                // promocode.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(promocodeItem);
                    }
                });

            } else {
                Picasso.with(App.getInstanceApp()).load(R.drawable.load_logo).into(mIVLogo);
                mTVPromoDescr.setText(promocodeItem.getName());
                mTVPromoCasback.setText("");
                mTVPromoCasbackCurrency.setText("");
                mTVPromoDateTo.setText(promocodeItem.getDateTo());
                itemView.setOnClickListener(null);
            }

        }
    }
}
