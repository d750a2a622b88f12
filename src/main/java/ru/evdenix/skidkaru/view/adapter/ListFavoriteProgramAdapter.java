/*
 * Shows the user's favorite programs as RecyclerView rows, each with a logo, the top cashback
 * figure, its unit (percent or a currency symbol), the promocode count and a filled like star.
 * onCreateViewHolder inflates a row and the holder caches its views. onBindViewHolder hands the
 * program at that position and the shared listener to bind, which fills every view and attaches
 * both click handlers again. Row taps and star taps go to OnItemClickListener; the adapter never
 * edits the list itself, and the owner replaces it through setListProgram.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.utils.Utils;

public class ListFavoriteProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String SYMBOL_VALUT_PERCENT = "%";
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    private List<Program> mListProgram;
    private final OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Program programItem);

        void onLikeClick(Program programItem, View view);

    }

    public ListFavoriteProgramAdapter(OnItemClickListener itemClickListener, List<Program> programList) {
        this.mOnItemClickListener = itemClickListener;
        this.mListProgram = programList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_favor_program, parent, false);
        return new ListFavorProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mListProgram != null) {
            if (holder instanceof ListFavorProgramViewHolder) {
                ((ListFavorProgramViewHolder) holder).bind(mListProgram.get(position), this.mOnItemClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListProgram.size();
    }

    /**
     * Swaps the reference only. Nothing is notified here, so RecyclerView shows the new rows only
     * after the caller calls one of the notify methods.
     */
    public void setListProgram(List<Program> newListProgram) {
        mListProgram = newListProgram;
    }

    private static class ListFavorProgramViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIVLogoProgram;
        private ImageView mIVLike;
        private TextView mTVCurrentCash;
        private TextView mTVCurrentCountPromo;
        private TextView mTVCashCurrency;

        public ListFavorProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            mIVLogoProgram = (ImageView) itemView.findViewById(R.id.ivLogoFavorProgram);
            mIVLike = (ImageView) itemView.findViewById(R.id.ivListFavorProgramLike);
            mTVCurrentCash = (TextView) itemView.findViewById(R.id.tvCurrentCash);
            mTVCurrentCountPromo = (TextView) itemView.findViewById(R.id.tvCurrentPromo);
            mTVCashCurrency = (TextView) itemView.findViewById(R.id.tvItemPromoCurrency);
        }

        /**
         * Runs each time a recycled holder is bound, so every view and both click handlers are set
         * again, replacing what the previous program left behind.
         */
        public void bind(Program programItem, OnItemClickListener itemClickListener) {

            // Logo
            bindLogoProgram(programItem);

            // Commission
            bindCommissionProgram(programItem);

            // Commission Currency
            bindCommissionCurrency(programItem);

            // Count Promo
            bindCountPromo(programItem);

            // Like Program
            bindLikeProgram(programItem, itemClickListener);

            // The anonymous listener captures this programItem, so a tap reports the program most
            // recently bound to this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(programItem);
                }
            });

        }

        private void bindCountPromo(Program program) {
            // With a null promocode list the count is 0.
            if (program.getListPromocode() != null) {
                String mCountPromo = String.valueOf(program.getListPromocode().size());
                mTVCurrentCountPromo.setText(mCountPromo);
            } else {
                mTVCurrentCountPromo.setText("0");
            }
        }

        private void bindLogoProgram(Program programItem) {
            String mLogoName = programItem.getLogoPath().split("/")[5];
            String mLogoResourceName = "logo_" + mLogoName;
            int id = App.getInstanceApp().getResources().getIdentifier(mLogoResourceName, "drawable", "ru.evdenix.skidkaru");
            // getIdentifier returns 0 when no drawable has that name, so the generic loading logo
            // becomes both the placeholder and the error image while Picasso fetches the remote
            // logo.
            if (id == 0) id = R.drawable.load_logo;
            Picasso.with(App.getInstanceApp())
                    .load(Uri.parse(programItem.getLogoPath()))
                    .placeholder(id)
                    .error(id)
                    .into(mIVLogoProgram);
        }

        private void bindCommissionProgram(Program program) {
            String mCashMaxText;
            // Several commissions or a rate-based commission mean the value is a maximum, shown
            // after the "до " prefix. A single fixed commission shows the bare value with a
            // trailing space before the unit. With a rate array of {3.0, 7.5}, the text is "до "
            // plus 7.5 formatted by Utils.
            if (program.getListCommission().size() > 1 || program.isCommissionRate()) {
                if (program.isCommissionRate()) {
                    // Only the upper bound at index 1 is shown, so the rate array needs at least
                    // two entries.
                    double rate = program.getCashbackRate()[INDEX_CASH_RATE_MAX];
                    mCashMaxText = "до " + Utils.doubleToStringFormatDecimal(rate);
                } else {
                    mCashMaxText = "до " + Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent());
                }
            } else {
                mCashMaxText = Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent()) + " ";
            }
            mTVCurrentCash.setText(mCashMaxText);
        }

        private void bindCommissionCurrency(Program program) {
            // A percent commission shows "%"; any other shows the symbol AppData maps to the
            // program's currency id.
            if (program.isCommissionPercent()) {
                mTVCashCurrency.setText(SYMBOL_VALUT_PERCENT);
            } else {
                mTVCashCurrency.setText(AppData.getCurrencySymbolById(program.getCurrencyId()));
            }
        }

        private void bindLikeProgram(Program program, OnItemClickListener onItemClickListener) { // У список избранных всегда полная звезда
            mIVLike.setImageResource(R.drawable.like_true);
            mIVLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onLikeClick(program, view);
                }
            });
        }

    }

}
