/*
 * Lists all programs as RecyclerView rows and narrows them by a search text through the Filterable
 * interface. Each row shows a logo, the maximum cashback with its unit, and a like star that
 * reflects the signed-in user's favorites; taps on the row or on the star go to
 * OnItemClickListener. Filtering runs against the list the adapter held when getFilter was first
 * called. Each result replaces the displayed list through setListProgram, which also reports the
 * new row count to OnChangeItemCountListener.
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
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.utils.Utils;

public class ListProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String SYMBOL_VALUT_PERCENT = "%";
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    private List<Program> mListProgram;
    private final OnItemClickListener mOnItemClickListener;
    /**
     * May be null; setListProgram checks it before calling.
     */
    private final OnChangeItemCountListener mOnChangeItemCountListener;
    /**
     * Created on the first getFilter call and then reused, so its source list is fixed at that
     * moment.
     */
    private ListProgramFilter mFilter;

    public interface OnItemClickListener {
        void onItemClick(Program programItem);
        void onLikeClick(Program programItem, View view);
    }

    public interface OnChangeItemCountListener{
        void changeItemCount(int size);
    }

    public ListProgramAdapter(OnItemClickListener itemClickListener, OnChangeItemCountListener itemCountListener, List<Program> programList) {
        this.mOnItemClickListener = itemClickListener;
        this.mListProgram = programList;
        this.mOnChangeItemCountListener = itemCountListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_program, parent, false);
        return new ListProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mListProgram != null) {
            if (holder instanceof ListProgramViewHolder) {
                ((ListProgramViewHolder) holder).bind(mListProgram.get(position), this.mOnItemClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListProgram.size();
    }

    @Override
    public Filter getFilter() {
        // The filter keeps the list reference passed here as its source. Later setListProgram
        // calls change only the adapter's displayed list, so every search runs over this first
        // list and never over a previous result. A list passed to setListProgram after this point
        // is never searched.
        if (mFilter == null) {
            mFilter = new ListProgramFilter(this, mListProgram);
        }
        return mFilter;
    }

    public void setListProgram(List<Program> newListProgram) {

        // A null list is ignored, leaving the current rows and count unchanged. This is the case
        // when publishResults receives the results of a null constraint.
        if (newListProgram != null) {
            mListProgram = newListProgram;
            if (mOnChangeItemCountListener != null){
                mOnChangeItemCountListener.changeItemCount(newListProgram.size());
            }
        }

    }

    private static class ListProgramFilter extends Filter {

        private ListProgramAdapter mAdapter;
        /**
         * Source for every search: the same object the adapter held when this filter was made.
         */
        private List<Program> mListProgram;

        public ListProgramFilter(ListProgramAdapter adapter, List<Program> listProgram) {
            this.mAdapter = adapter;
            this.mListProgram = listProgram;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            // A null constraint returns results whose values are null, which setListProgram then
            // ignores, so the shown list stays as it was.
            if (constraint == null) {
                return filterResults;
            }
            if (constraint.length() == 0) {
                // Empty text restores the whole source list, passing the same object back.
                filterResults.count = mListProgram.size();
                filterResults.values = mListProgram;
            } else {
                List<Program> filteredList = new ArrayList<>();
                for (Program item : mListProgram) {
                    String mNormalName = item.getDisplayName();
                    String mSerachWord = item.getSearchWord();
                    // A non-empty search word matches anywhere in it, ignoring case; without one,
                    // only the start of the display name counts. For the text "sho", a search word
                    // "fashion shop" matches. A program without a search word matches if its
                    // display name is "Shoes", but not if it is "Best Shoes".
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
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread with the list built above or null, which the cast passes
            // through. notifyDataSetChanged then redraws every row, because the list object itself
            // changed.
            mAdapter.setListProgram((List<Program>) results.values);
            mAdapter.notifyDataSetChanged();
        }
    }

    private static class ListProgramViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIVLogoProgram;
        private ImageView mIVLikeProgram;
        private TextView mTVCommission;
        private TextView mTVCommissionValut;

        public ListProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            mIVLogoProgram = (ImageView) itemView.findViewById(R.id.imageViewLogoEvdenix);
            mIVLikeProgram = (ImageView) itemView.findViewById(R.id.imageViewLike);
            mTVCommission = (TextView) itemView.findViewById(R.id.textViewSummaCash);
            mTVCommissionValut = (TextView) itemView.findViewById(R.id.tvItemPromoCurrency);
        }

        public void bind(Program programItem, OnItemClickListener onItemClickListener) {

            // Logo
            bindLogoProgram(programItem);

            // Like Program
            bindLikeProgram(programItem, onItemClickListener);

            // Commission
            bindCommissionProgram(programItem);

            // Commission Currency
            bindCommissionCurrency(programItem);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(programItem);
                }
            });

        }

        private void bindCommissionCurrency(Program program) {
            if (program.isCommissionPercent()) {
                mTVCommissionValut.setText(SYMBOL_VALUT_PERCENT);
            } else {
                mTVCommissionValut.setText(AppData.getCurrencySymbolById(program.getCurrencyId()));
            }
        }

        private void bindCommissionProgram(Program program) {
            String mCashMaxText;
            // Same rule as in the favorites list: "до " marks a maximum when there are several
            // commissions or a rate, and the rate case shows only index 1 of the rate array.
            if (program.getListCommission().size() > 1 || program.isCommissionRate()) {
                if (program.isCommissionRate()) {
                    double rate = program.getCashbackRate()[INDEX_CASH_RATE_MAX];
                    mCashMaxText = "до " + Utils.doubleToStringFormatDecimal(rate);
                } else {
                    mCashMaxText = "до " + Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent());
                }
            } else {
                mCashMaxText = Utils.doubleToStringFormatDecimal(program.getCashbackFixOrPercent()) + " ";
            }
            mTVCommission.setText(mCashMaxText);
        }

        private void bindLikeProgram(Program programItem, OnItemClickListener onItemClickListener) {
            // The star image is set only for a signed-in user: filled when the user's favorite
            // list contains this program's id, empty otherwise. For a guest the image is left as
            // it is. The click handler is attached either way.
            if (App.getInstanceApp().isStateUserAuth()) {
                UserData user = App.getInstanceApp().getUserData();
                if (user != null && user.getListFavorite() != null && user.getListFavorite().size() > 0
                        && user.getListFavorite().contains(programItem.getProgramId())) {
                    mIVLikeProgram.setImageResource(R.drawable.like_true);
                } else {
                    mIVLikeProgram.setImageResource(R.drawable.like_false);
                }
            }
            mIVLikeProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onLikeClick(programItem, view);
                }
            });
        }

        private void bindLogoProgram(Program programItem) {
            // The sixth '/' segment of the logo path gives the name of a bundled drawable, used as
            // placeholder and error image. When getIdentifier returns 0, the generic logo takes
            // its place.
            String mLogoName = programItem.getLogoPath().split("/")[5];
            String mLogoResourceName = "logo_" + mLogoName;
            int id = App.getInstanceApp().getResources().getIdentifier(mLogoResourceName, "drawable", "ru.evdenix.skidkaru");
            if (id == 0) id = R.drawable.load_logo;
            Picasso.with(App.getInstanceApp())
                    .load(Uri.parse(programItem.getLogoPath()))
                    .placeholder(id)
                    .error(id)
                    .into(mIVLogoProgram);
        }

    }
}
