/*
 * Shows the cashback summary and hold terms of one program, with a button that goes back.
 * onCreateView reads the program id from the arguments, looks the program up in AppData and writes
 * a cashback line and a terms line. When AppData or the program is missing, both views keep
 * whatever text the layout gives them.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.utils.Utils;

public class InfoShopAppBarShopsFragment extends Fragment {

    public static final String ARG_SHOP_ID = "ARG_SHOP_ID";

    public static final String SYMBOL_PERCENT = "%";

    private static final int INDEX_CASH_RATE_MIN = 0;
    /**
     * Index into the two-element array from getCashbackRate; the maximum is shown.
     */
    private static final int INDEX_CASH_RATE_MAX = 1;

    public static Fragment newInstance(int productId) {
        Bundle args = new Bundle();
        args.putInt(ARG_SHOP_ID, productId);
        Fragment fragment = new InfoShopAppBarShopsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    TextView textViewCashback, textViewTermOfCh;
    Button buttonOK;
    int program_id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_shop_app_bar_shops, container, false);

        textViewCashback = (TextView)view.findViewById(R.id.tvItemPromoCashback);
        textViewTermOfCh = (TextView)view.findViewById(R.id.textViewTermOfCh);

        buttonOK = (Button)view.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Requires arguments set by newInstance, since getArguments() is used without a null
        // check.
        program_id = getArguments().getInt(ARG_SHOP_ID);


        AppData appData = App.getInstanceApp().getAppData();
        Program program = null;
        if (appData != null) {
            program = AppData.getProgramById(program_id);
        }

        String cashback = getResources().getString(R.string.cashback);
        if (program != null) {
            String predl = "";
            // The "до " prefix is added when the program has more than one commission or a rate
            // range, so the number shown reads as an upper bound.
            if (program.getListCommission().size() > 1 || program.isCommissionRate()) {
                predl = "до ";
            }
            // Percent programs show the maximum of the rate array. For example, rates {2.0, 5.0}
            // give the cashback label, the prefix, 5.0 and "%". Other programs show the fixed
            // value with the currency symbol.
            if (program.isCommissionPercent()) {
                double[] arrayCashbackRate = program.getCashbackRate();
                textViewCashback.setText(cashback + ' ' + predl +' ' + arrayCashbackRate[INDEX_CASH_RATE_MAX] + "  " + SYMBOL_PERCENT);
            }
            else {
                textViewCashback.setText(cashback + ' ' + predl + ' ' + program.getCashbackFixOrPercent()  + "  "
                        + AppData.getCurrencySymbolById(program.getCurrencyId()));
            }

            // The hold terms come from the program's hold-description attribute list, which Utils
            // flattens into text in FLAG_TEXT mode.
            textViewTermOfCh.setText(Utils.listAttrToString(program.getProgramAttribute().getAttrHoldDesc().getListAttr(), Utils.FLAG_TEXT));
        }

        return view;
    }

}
