/*
 * Asks for two text values and hands them to the host activity together with the mode flag metka.
 * The boolean argument "metka" picks the layout: false inflates the password layout, while true
 * inflates the enter layout and also reads the "phone" argument. Ok passes both field texts and
 * metka to the activity's MyDialogListener before dismissing. Cancel, dismiss and back-cancel all
 * reset metka to false.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.evdenix.skidkaru.R;

public class EnterDialogFragment extends DialogFragment implements  View.OnClickListener{

    private EditText editTextMail;
    private EditText editTextPsw;
    public EnterDialogFragment() {

    }
    public interface MyDialogListener {
        void onDialogOkClick(String a, String b, Boolean metka);
    }
    private MyDialogListener mListener;

    int position;
    String metkaPh = "";
    boolean metka = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Bundle.getBoolean yields false when the key is absent, which selects the password
        // layout.
        metka = b.getBoolean("metka");

        View view;
        if( ! metka) {
            view = inflater.inflate(R.layout.dialog_fragment_enter_password, container);
            metka = false;
        } else {
            view = inflater.inflate(R.layout.dialog_fragment_enter, container);
            // When metka is true a "phone" argument is required, because contains is called on it
            // below.
            metka = true; metkaPh = b.getString("phone");
        }

        // Both layouts must contain these ids; editTextPsw reads the field whose id is
        // editTextTel.
        editTextMail =  (EditText)view.findViewById(R.id.editTextMail);
        editTextPsw = (EditText)view.findViewById(R.id.editTextTel);
        editTextMail.requestFocus();

        // A phone value containing "no" empties the info text and relabels the confirm button to
        // OK.
        if( metka && metkaPh.contains("no") ) {
            TextView textView = (TextView)view.findViewById(R.id.textInfo);
            textView.setText("");
            Button button = (Button)view.findViewById(R.id.buttonOK);
            button.setText("OK");
        }

        // Watch the button
        view.findViewById(R.id.buttonOK).setOnClickListener(this);
        view.findViewById(R.id.buttonCAN).setOnClickListener(this);

        String title = "Изменить";
        getDialog().setTitle(title);
        return view;
    }

    @Override
    public void onClick(View view) {

        // Watch the button
        switch (view.getId()) {
            case R.id.buttonCAN:
                metka = false; dismiss();
                break;
            case R.id.buttonOK:
                EnterDialogFragment.MyDialogListener listener = (EnterDialogFragment.MyDialogListener) getActivity();
                // The listener receives metka before dismiss runs, because onDismiss resets it to
                // false.
                listener.onDialogOkClick(editTextMail.getText().toString(), editTextPsw.getText().toString(), metka);
                dismiss();
                break;
        }
    }
    @Override
    public void onDismiss(final DialogInterface dialog) {
        metka = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        metka = false;
        super.onCancel(dialog);
    }
}
