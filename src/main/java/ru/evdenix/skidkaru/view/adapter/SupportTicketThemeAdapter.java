/*
 * Lists support ticket themes in a RecyclerView and passes the tapped ticket to
 * OnItemClickListener. mListSupportTicket is the list being drawn. The nested filter holds its own
 * reference to the list it was built with and matches ticket names against the query prefix. It
 * then passes the matches back through setListSupportTicket and triggers a full redraw. The filter
 * takes its source from the adapter on the first getFilter call, so whatever list is set before
 * that call is what later searches run over.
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
import ru.evdenix.skidkaru.model.SupportTicket;

/**
 * Адаптер для RecyclerView со списком тем тикета.
 * <p>
 * Использует вьюхолдер {@link SupportTicketThemeViewHolder}, фильтр
 * {@link SupportTicketThemeFilter}, клик-листнер интерфейса
 * {@link OnItemClickListener}
 */
public class SupportTicketThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The list currently drawn; the constructor's list at first, then each filter result in turn.
     */
    private List<SupportTicket> mListSupportTicket;

    private final OnItemClickListener mOnItemClickListener;

    // Фильтр создаётся при первом обращении к getFilter()
    private SupportTicketThemeFilter mFilter;

    public interface OnItemClickListener {
        void onItemClick(SupportTicket supportTicket);
    }

    public SupportTicketThemeAdapter(OnItemClickListener listener, List<SupportTicket> listSupportTicket) {
        mOnItemClickListener = listener;
        mListSupportTicket = listSupportTicket;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_support_ticket_theme, parent, false);
        return new SupportTicketThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The only holder type made is SupportTicketThemeViewHolder, so this test always succeeds
        // and only protects the cast.
        if (holder instanceof SupportTicketThemeViewHolder) {
            ((SupportTicketThemeViewHolder) holder).bind(mListSupportTicket.get(position), mOnItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mListSupportTicket.size();
    }

    @Override
    public Filter getFilter() {
        // Made lazily and reused. Its source list stays the one captured here, so shortening a
        // query widens the results again instead of searching a narrowed list.
        if (mFilter == null) {
            mFilter = new SupportTicketThemeFilter(this, mListSupportTicket);
        }
        return mFilter;
    }

    static private class SupportTicketThemeViewHolder extends RecyclerView.ViewHolder {

        private TextView mTVName;

        public SupportTicketThemeViewHolder(View itemView) {
            super(itemView);
            mTVName = itemView.findViewById(R.id.tvItemTicketTheme);
        }

        /**
         * Rebinding replaces the listener so a recycled row reports the ticket it currently shows,
         * not the one it showed before.
         */
        public void bind(final SupportTicket supportTicket, final OnItemClickListener onItemClickListener) {
            mTVName.setText(supportTicket.getSupportTickedName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(supportTicket);
                }
            });
        }
    }

    private static class SupportTicketThemeFilter extends Filter {
        private SupportTicketThemeAdapter mAdapter;
        private List<SupportTicket> mListSupportTicket;

        public SupportTicketThemeFilter(SupportTicketThemeAdapter adapter, List<SupportTicket> listSupportTicket) {
            mAdapter = adapter;
            mListSupportTicket = listSupportTicket;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // Empty or null input gives back the source list unchanged, which brings back every
            // theme.
            if (constraint == null || constraint.length() == 0) {

                filterResults.count = mListSupportTicket.size();
                filterResults.values = mListSupportTicket;
            } else {
                // Upper-casing both sides makes this a case-insensitive prefix match: "pay"
                // becomes "PAY" and matches "Payment" but not "Repay".
                String query = constraint.toString().toUpperCase();

                final List<SupportTicket> result = new ArrayList<>();

                for (SupportTicket supportTicket : mListSupportTicket) {

                    if (supportTicket.getSupportTickedName().toUpperCase().startsWith(query.toString())) {
                        result.add(supportTicket);
                    }
                }
                filterResults.count = result.size();
                filterResults.values = result;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults is called on the UI thread, so replacing the list and refreshing
            // happen there. The cast is valid because both branches of performFiltering store a
            // List<SupportTicket>.
            mAdapter.setListSupportTicket((List<SupportTicket>) results.values);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only swaps the reference; nothing is redrawn until notifyDataSetChanged or another notify
     * call follows.
     */
    public void setListSupportTicket(List<SupportTicket> listSupportTicket) {
        this.mListSupportTicket = listSupportTicket;
    }
}
