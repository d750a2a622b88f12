/*
 * Shows basket entries in a RecyclerView with one row layout, fills eight text fields from each
 * Basket and forwards a row tap to OnItemBasketClickListener. setListProgram swaps the backing
 * list without notifying the adapter, so the caller triggers the refresh. Every read of items goes
 * through mListBasket, which the constructor and setListProgram set.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.Basket;

public class ListBasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final OnItemClickListener mOnItemBasketClickListener;
    /**
     * Backing list read by getItemCount and onBindViewHolder; replaced as a whole by
     * setListProgram.
     */
    private List<Basket> mListBasket;

    public ListBasketAdapter(OnItemClickListener onItemBasketClickListener, List<Basket> listBasket) {
        mOnItemBasketClickListener = onItemBasketClickListener;
        mListBasket = listBasket;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_basket, parent, false);
        return new ListBasketViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when the list is null or the holder is of another type.
        if (mListBasket != null && holder instanceof ListBasketViewHolder) {

            ((ListBasketViewHolder) holder).bind(mListBasket.get(position), mOnItemBasketClickListener);

        }

    }

    @Override
    public int getItemCount() {
        return mListBasket.size();
    }

    /**
     * Only the reference is replaced; the RecyclerView redraws after notifyDataSetChanged or a
     * similar call.
     */
    public void setListProgram(List<Basket> listProgram) {
        this.mListBasket = listProgram;
    }

    public interface OnItemClickListener {
        void onItemBasketClick(Basket basket);
    }

    /**
     * Looks up the eight text views once per inflated row, so binding does no view searches.
     */
    private static class ListBasketViewHolder extends RecyclerView.ViewHolder {

        private TextView mTVArticle;
        private TextView mTVName;
        private TextView mTVPrice;
        private TextView mTVQuantity;
        private TextView mTVAmount;
        private TextView mTVCashback;
        private TextView mTVCashbackRate;
        private TextView mTVStatus;


        public ListBasketViewHolder(View itemView) {
            super(itemView);

            mTVArticle = itemView.findViewById(R.id.tvItemBasketArticle);
            mTVName = itemView.findViewById(R.id.tvItemBasketName);
            mTVPrice = itemView.findViewById(R.id.tvItemBasketPrice);
            mTVQuantity = itemView.findViewById(R.id.tvItemBasketQuantity);
            mTVAmount = itemView.findViewById(R.id.tvItemBasketAmount);
            mTVCashback = itemView.findViewById(R.id.tvItemBasketCashback);
            mTVCashbackRate = itemView.findViewById(R.id.tvItemBasketCashbackRate);
            mTVStatus = itemView.findViewById(R.id.tvItemBasketStatus);
        }


        /**
         * Every field is overwritten on each bind, so a recycled row shows none of its previous
         * basket's values.
         */
        public void bind(final Basket basket, final OnItemClickListener onItemClickListener) {

            mTVArticle.setText(basket.getArticle());
            mTVName.setText(basket.getName());
            mTVPrice.setText(basket.getPrice());
            mTVQuantity.setText(basket.getQuantity());
            mTVAmount.setText(basket.getAmount());
            mTVCashback.setText(basket.getCashback());
            mTVCashbackRate.setText(basket.getCashbackRate());
            mTVStatus.setText(basket.getStatus());

            // A new listener is set on each bind so the tap reports the basket bound now, not the
            // one the recycled row showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onItemClickListener.onItemBasketClick(basket);
                }
            });
        }
    }

}
