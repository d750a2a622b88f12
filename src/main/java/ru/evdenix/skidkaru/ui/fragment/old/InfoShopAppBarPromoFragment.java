/*
 * Shows the promocodes of one program as a list, with a button that goes back. onCreateView reads
 * the program id from the arguments, fetches that program's promocodes and fills three parallel
 * string lists (description, date, code) with exactly one entry per promocode. It then sets the
 * row count to the number of promocodes, or to 1 when there are none, so that one empty-state row
 * shows. Only after that does it attach the inner adapter, which reads those fields when the
 * ListView asks for rows. Tapping or long-pressing a code in a row copies it to the clipboard and
 * shows a toast.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.Promocode;

public class InfoShopAppBarPromoFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the id and onCreateView reads it back; the value
     * is used as the program id when promocodes are looked up.
     */
    public static final String ARG_SHOP_ID = "ARG_SHOP_ID";

    public static final String SYMBOL_CURRENCY_PERCENT = "%";

    /**
     * Positions in the two-element array returned by getCashbackRate; only the maximum is read in
     * this class.
     */
    private static final int INDEX_CASH_RATE_MIN = 0;
    private static final int INDEX_CASH_RATE_MAX = 1;

    /**
     * The int passed here becomes the program id. The fragment must be built this way, because
     * onCreateView calls getArguments() without a null check.
     */
    public static Fragment newInstance(int productId) {
        Bundle args = new Bundle();
        args.putInt(ARG_SHOP_ID, productId);
        Fragment fragment = new InfoShopAppBarPromoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    ListView listViewPromo;
    Button buttonOK;
    TextView textViewEvdenix, textViewData, textViewPromocode;

    int program_id = 0;
    /**
     * Parallel to evdenixPromoArr and promocodeArr: index i in each list describes the i-th
     * promocode, and getView reads all three at the same position.
     */
    List<String> dateToPromoArr;
    List<String> evdenixPromoArr;
    public MyAdapterPromoShop mAdapter;
    /**
     * Number of promocodes actually loaded; getView uses it to choose between the empty-state row
     * and a promocode row.
     */
    int countPromo = 0;
    List<String> promocodeArr;
    /**
     * Row count reported to the ListView: equal to countPromo, but 1 when countPromo is 0.
     */
    int promoList = 0;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_shop_app_bar_promo, container, false);

        listViewPromo = (ListView) view.findViewById(R.id.listViewPromo);

        textViewEvdenix = (TextView)view.findViewById(R.id.tvItemPromoDescription);
        textViewData = (TextView)view.findViewById(R.id.textViewData);
        textViewPromocode = (TextView)view.findViewById(R.id.textViewPromocode);

        buttonOK = (Button)view.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The adapter is built before the lists exist, which works because it reads them only when
        // rows are requested, after setAdapter at the end of this method.
        mAdapter = new MyAdapterPromoShop(getContext());

        program_id = getArguments().getInt(ARG_SHOP_ID);

        // When AppData is null the list stays empty, so the fragment falls through to the single
        // "no promocodes" row.
        AppData appData = App.getInstanceApp().getAppData();
        List<Promocode> promocodeList = new ArrayList<Promocode>();
        if (appData != null) {
            promocodeList = Promocode.getListPromocodeByProgramId(program_id);
        }

        countPromo = promocodeList.size();
        dateToPromoArr = new ArrayList<>();
        evdenixPromoArr = new ArrayList<>();
        promocodeArr = new ArrayList<>();
        // Заполняем списки дат, промокодов и описаний скидок
        for (Promocode promocode : promocodeList) {
            // The date text is the localized "before" string, a space, then the promocode's end
            // date.
            dateToPromoArr.add(getResources().getString(R.string.before) + ' ' + promocode.getDateTo());
            promocodeArr.add(promocode.getPromocode());

            // The suffix appended to every description built below.
            String cash_back = getResources().getString(R.string.cashback_dcase);
            Program program = AppData.getProgramById(promocode.getProgramId());

            if (program != null) {
                // The description suffix depends on the program. A percent commission with a rate
                // range shows the maximum rate with "%". A percent commission without a range
                // shows getCashbackFixOrPercent with "%". Otherwise it shows that value with the
                // program's currency symbol. For example, a code named "A" with rates {3.0, 7.5}
                // becomes "A + 7.5 % " followed by the cashback string.
                if (program.isCommissionPercent()) {
                    if (program.isCommissionRate()) {
                        double[] arrayCashbackRate = program.getCashbackRate();
                        evdenixPromoArr.add(promocode.getName() + " + "   + arrayCashbackRate[INDEX_CASH_RATE_MAX] + " " +
                                SYMBOL_CURRENCY_PERCENT + " " + cash_back);
                    }
                    else {
                        evdenixPromoArr.add(promocode.getName() + " + "   + program.getCashbackFixOrPercent()  + " " +
                                SYMBOL_CURRENCY_PERCENT + " " + cash_back);
                    }
                }
                else {
                    evdenixPromoArr.add(promocode.getName() + " + "   + program.getCashbackFixOrPercent()
                            + " " + AppData.getCurrencySymbolById(program.getCurrencyId()) + " " + cash_back);
                }
            } else {
                // Without its program the row still gets its name, so every list keeps one entry
                // per promocode.
                evdenixPromoArr.add(promocode.getName());
            }
        }

        // An empty result still reports one row, so the ListView has a row in which to show the
        // empty-state text.
        if(countPromo == 0){
            promoList = 1;
        } else {
            promoList = countPromo;
        }

        // Attached only after every list is filled, so no row is requested while the lists are
        // still incomplete.
        listViewPromo.setAdapter(mAdapter);
        return view;
    }




    /**
     * Inner class, so it reads the fragment's lists and counters directly instead of holding its
     * own data.
     */
    public class MyAdapterPromoShop extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public MyAdapterPromoShop(Context context) {
            //конструктор адаптера
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Returns promoList rather than a list size, so with no promocodes the ListView still asks
         * for position 0.
         */
        @Override
        public int getCount() {
            //возвращаем размер списка
            return promoList;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a promocode; row data comes from the parallel lists
            // by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //метод возвращает отображение отдельного пункта списка, используя метод xml.inflate,
            // который заполняет отображение из файла XML
            View view = convertView;
            // A row view is inflated only when none is recycled. Texts and listeners are set on
            // every call, so a recycled row shows and copies its own position's code.
            if (convertView==null) {
                // The layout depends only on countPromo, which does not change after onCreateView,
                // so a recycled row always has the layout this branch expects.
                if (countPromo == 0) {
                    view = mLayoutInflater.inflate(R.layout.list_favorite_empty, null);
                }
                else {
                    view = mLayoutInflater.inflate(R.layout.list_item_appbar_promo, null);
                }
            }
            // The empty-state row looks up textViewInfo, a view that only list_favorite_empty is
            // used for here.
            if (countPromo == 0) {
                TextView textInfo = (TextView) view.findViewById(R.id.textViewInfo);
                textInfo.setText(getResources().getString(R.string.no_promocodes));
            }
            else {
                TextView textViewEvdenix = (TextView) view.findViewById(R.id.tvItemPromoDescription);

                textViewEvdenix.setText(evdenixPromoArr.get(position));

                TextView textViewData = (TextView)view.findViewById(R.id.textViewData);
                textViewData.setText(dateToPromoArr.get(position));

                TextView textViewPromocode = (TextView)view.findViewById(R.id.textViewPromocode);
                textViewPromocode.setText(promocodeArr.get(position));

                // Captured per call so each listener copies the code of the position this row
                // currently shows, even after recycling.
                final CharSequence promo = promocodeArr.get(position);
                textViewPromocode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gets a handle to the clipboard service.
                        ClipboardManager clipboard = (ClipboardManager)
                                getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText("", promo);
                        // Set the clipboard's primary clip.
                        clipboard.setPrimaryClip(clip);
                        // The copy is confirmed with a short toast using the localized promo_copy
                        // string.
                        String promocode_temp = getResources().getString(R.string.promo_copy);
                        Toast.makeText(getContext(), promocode_temp, Toast.LENGTH_SHORT).show();
                    }
                });
                // A long press does the same copy as a tap.
                textViewPromocode.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Gets a handle to the clipboard service.
                        ClipboardManager clipboard = (ClipboardManager)
                                getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText("", promo);
                        // Set the clipboard's primary clip.
                        clipboard.setPrimaryClip(clip);
                        String promocode_temp = getResources().getString(R.string.promo_copy);
                        Toast.makeText(getContext(), promocode_temp, Toast.LENGTH_SHORT).show();
                        // Returning false leaves the long click unconsumed, so Android may still
                        // run other handling for it.
                        return false;
                    }
                });
            }

            notifyDataSetChanged();
            return view;
        }
    }

}
