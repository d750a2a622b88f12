/*
 * Shows a feedback prompt with no title bar whose two actions, OK and remind, each call the
 * matching OnFeedbackListener method and then dismiss. The listener comes from newInstance, or
 * from the host activity in onAttach when none is set, so for a dialog recreated by the system the
 * host must implement OnFeedbackListener.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.evdenix.skidkaru.R;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTvDialogFeedbackActionOk;
    private TextView mTvDialogFeedbackActionRemind;
    /**
     * Set by newInstance for this instance only. A dialog recreated by the system takes its host
     * activity instead, in onAttach.
     */
    private OnFeedbackListener mCallback;

    public interface OnFeedbackListener {
        void onFeedbackClickOk();
        void onFeedbackClickClose();
    }

    public static FeedbackDialogFragment newInstance(OnFeedbackListener callback) {
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        Bundle bundle = new Bundle();
        // The argument bundle is empty; the callback is the only thing newInstance configures.
        fragment.setArguments(bundle);
        fragment.mCallback = callback;
        return fragment;
    }

    public FeedbackDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a listener set by newInstance; a host that does not implement the interface makes
        // this cast throw ClassCastException.
        if (mCallback == null) {
            mCallback = (OnFeedbackListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // В диалоге убираем заголовок
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar, so the layout starts at the top of the dialog window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_dialog_feedback, container);

        // On API levels below 21 a title string is also set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getDialog().setTitle("СКИДКА РУ");
        }

        mTvDialogFeedbackActionOk = (TextView) view.findViewById(R.id.tvFeedActionOk);
        mTvDialogFeedbackActionOk.setOnClickListener(this);
        mTvDialogFeedbackActionRemind = (TextView) view.findViewById(R.id.tvFeedActionRemind);
        mTvDialogFeedbackActionRemind.setOnClickListener(this);
        // Outside taps do not dismiss, so the dialog closes through an action or the back key; a
        // back-key close calls neither listener method.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFeedActionOk:
                // The callback comes from newInstance or, for a recreated dialog, from the host
                // activity.
                mCallback.onFeedbackClickOk();
                // Dismissed after the callback, so the listener runs while the dialog is still
                // shown.
                dismiss();
                break;
            case R.id.tvFeedActionRemind:
                // The remind action reports onFeedbackClickClose to the listener.
                mCallback.onFeedbackClickClose();
                dismiss();
                break;
        }
    }
}
