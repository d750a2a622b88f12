/*
 * Shows field options in a RecyclerView, one name per row, and reports the tapped option through
 * OnItemClickListener. The adapter always draws whatever list mListFieldOption holds at the time.
 * The nested filter keeps the list it was created with as its source and narrows it by name prefix
 * on Filter's worker thread. It then hands the result back, and the adapter swaps its list and
 * redraws every row. The filter's source is the list held on the first getFilter call, so a list
 * set earlier through setListFieldOption becomes that source.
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
import ru.evdenix.skidkaru.model.FieldOption;

/**
 * Адаптер для RecyclerView со списком опций поля заявки на тикет.
 * <p>
 * Использует вьюхолдер {@link SupportFieldOptionViewHolder}, фильтр
 * {@link SupportFieldOptionFilter}, клик-листнер интерфейса
 * {@link OnItemClickListener}
 */
public class SupportFieldOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The list now on screen; it starts as the constructor's list and is replaced by each filter
     * result.
     */
    private List<FieldOption> mListFieldOption;

    private final OnItemClickListener mOnItemClickListener;

    // Фильтр создаётся при первом обращении к getFilter()
    private SupportFieldOptionFilter mFilter;

    public interface OnItemClickListener {
        void onItemClick(FieldOption fieldOption);
    }

    public SupportFieldOptionAdapter(OnItemClickListener listener, List<FieldOption> listFieldOption) {
        mOnItemClickListener = listener;
        mListFieldOption = listFieldOption;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_field_option, parent, false);
        return new SupportFieldOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates this holder type, so the check always passes and just
        // guards the cast.
        if (holder instanceof SupportFieldOptionViewHolder) {
            ((SupportFieldOptionViewHolder) holder).bind(mListFieldOption.get(position), mOnItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mListFieldOption.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and then kept, so every query searches the same source list captured here,
        // not an already narrowed one. For example, typing "ab" and then deleting back to "a"
        // still finds every option that starts with A.
        if (mFilter == null) {
            mFilter = new SupportFieldOptionFilter(this, mListFieldOption);
        }
        return mFilter;
    }

    static private class SupportFieldOptionViewHolder extends RecyclerView.ViewHolder {

        private TextView mTVName;

        public SupportFieldOptionViewHolder(View itemView) {
            super(itemView);
            mTVName = itemView.findViewById(R.id.tvItemName);
        }

        /**
         * The click listener is set again on every bind because holders are recycled and must
         * report the option now in that row.
         */
        public void bind(final FieldOption fieldOption, final OnItemClickListener onItemClickListener) {
            mTVName.setText(fieldOption.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(fieldOption);
                }
            });
        }
    }

    private static class SupportFieldOptionFilter extends Filter {
        private SupportFieldOptionAdapter mAdapter;
        private List<FieldOption> mListFieldOption;

        public SupportFieldOptionFilter(SupportFieldOptionAdapter adapter, List<FieldOption> listFieldOption) {
            mAdapter = adapter;
            mListFieldOption = listFieldOption;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // A null or empty query returns the source list itself, which restores the full set.
            if (constraint == null || constraint.length() == 0) {

                filterResults.count = mListFieldOption.size();
                filterResults.values = mListFieldOption;
            } else {
                // Query and names are both upper-cased, so the match is a case-insensitive prefix
                // test: "ca" becomes "CA" and matches "Card" but not "Scan".
                String query = constraint.toString().toUpperCase();

                final List<FieldOption> result = new ArrayList<>();

                for (FieldOption fieldOption : mListFieldOption) {

                    if (fieldOption.getName().toUpperCase().startsWith(query.toString())) {
                        result.add(fieldOption);
                    }
                }
                filterResults.count = result.size();
                filterResults.values = result;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the list swap and full refresh happen there. The cast
            // holds because performFiltering only ever stores List<FieldOption> values.
            mAdapter.setListFieldOption((List<FieldOption>) results.values);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the RecyclerView, so the rows change only after a later notify call.
     */
    public void setListFieldOption(List<FieldOption> listFieldOption) {
        this.mListFieldOption = listFieldOption;
    }
}
