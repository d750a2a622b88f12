/*
 * Asks whether the user liked the app. Back only closes the dialog, while Ok calls onDialogOkClick
 * on the hosting activity and then closes it. It extends the framework android.app.DialogFragment,
 * not the androidx one.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.evdenix.skidkaru.R;

public class DialogFragmentFeedback extends DialogFragment implements View.OnClickListener {

    public DialogFragmentFeedback() {

    }
    public interface MyDialogListener {
        void onDialogOkClick();
    }
    private DialogFragmentFeedback.MyDialogListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_fragment_feedback, container);
        // Watch the button

        view.findViewById(R.id.buttonOk).setOnClickListener(this);
        view.findViewById(R.id.buttonBack).setOnClickListener(this);

        String title = "<font color='#ff000000'><small> <b>Понравилось приложение?</b></small></font>";
        // Html.fromHtml turns the markup into styled text, so the title shows small and bold.
        getDialog().setTitle(Html.fromHtml(title));

        return view;
    }


    @Override
    public void onClick(View view) {

        // Watch the button
        switch (view.getId()) {
            case R.id.buttonBack:
                dismiss();
                break;
            case R.id.buttonOk:
                // The host activity is cast only at click time, so a host that does not implement
                // MyDialogListener throws ClassCastException on Ok rather than when the dialog
                // opens.
                callback = (DialogFragmentFeedback.MyDialogListener) getActivity();
                callback.onDialogOkClick();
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
