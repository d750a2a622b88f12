/*
 * Asks the user to confirm going on to enter a phone number. OK calls
 * onDialogOkEnterTelForContinue on the hosting activity and closes the dialog, while cancel only
 * closes it.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import ru.evdenix.skidkaru.R;

public class EnterTelForContinueDialogFragment extends DialogFragment implements View.OnClickListener {

    public EnterTelForContinueDialogFragment() {

    }

    public interface MyDialogListener {
        void onDialogOkEnterTelForContinue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the view is not added to container here but returned for the
        // fragment to attach.
        View view = inflater.inflate(R.layout.fragment_enter_tel_for_continue_dialog, container, false);

        view.findViewById(R.id.buttonOK).setOnClickListener(this);
        view.findViewById(R.id.buttonCAN).setOnClickListener(this);

        String title = "Указать номер";
        getDialog().setTitle(title);
        // Taps outside the dialog do not close it, so it ends through its buttons or the back key.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonCAN:
                dismiss();
                break;
            // The activity is cast on each OK click, so it must implement MyDialogListener or the
            // click throws ClassCastException.
            case R.id.buttonOK:
                ((EnterTelForContinueDialogFragment.MyDialogListener) getActivity()).onDialogOkEnterTelForContinue();
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
