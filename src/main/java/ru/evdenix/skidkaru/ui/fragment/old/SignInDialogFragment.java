/*
 * Offers three choices in a dialog with no window title bar: sign in, register, or continue. Each
 * choice calls the matching OnSignInListener method and then dismisses the dialog. newInstance
 * keeps the listener directly and, when the listener is a Fragment, also sets it as the target
 * fragment. That lets onAttach recover the listener after the system recreates the dialog. The
 * arguments bundle stays empty.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.evdenix.skidkaru.R;

public class SignInDialogFragment extends DialogFragment implements View.OnClickListener{
    private TextView mTVSingIn,  mTVReg, mTVContinue;

    /**
     * Set by newInstance for this instance only. A dialog recreated by the system takes it again
     * from its target fragment, in onAttach.
     */
    private OnSignInListener mCallback;

    public interface OnSignInListener{
        void onSignInClickSignIn();
        void onSignInClickReg();
        void onSignInClickContinue();
    }

    public static SignInDialogFragment newInstance(OnSignInListener myCallback) {
        SignInDialogFragment dialogFragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        dialogFragment.mCallback = myCallback;
        // Only a Fragment listener can be recovered this way; for any other listener,
        // getTargetFragment() returns null after recreation and mCallback stays null.
        if (myCallback instanceof Fragment) {
            dialogFragment.setTargetFragment((Fragment) myCallback, 0);
        }
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mCallback == null) {
            // Throws ClassCastException if the target fragment does not implement
            // OnSignInListener.
            mCallback = (OnSignInListener) getTargetFragment();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_dialog_signin, container);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getDialog().setTitle("СКИДКА РУ");
        }

        mTVSingIn = view.findViewById(R.id.tvSignActionSignIn);
        mTVReg = view.findViewById(R.id.tvSignActionSignReg);
        mTVContinue = view.findViewById(R.id.tvSignActionCont);

        mTVSingIn.setOnClickListener(this);
        mTVReg.setOnClickListener(this);
        mTVContinue.setOnClickListener(this);

        // A touch outside closes the dialog without calling any listener method.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch notifies the listener before dismissing, so the listener runs while the
        // dialog is still attached.
        switch (v.getId()) {
            case R.id.tvSignActionCont:
                mCallback.onSignInClickContinue();
                dismiss();
                break;
            case R.id.tvSignActionSignIn:
                mCallback.onSignInClickSignIn();
                dismiss();
                break;
            case R.id.tvSignActionSignReg:
                mCallback.onSignInClickReg();
                dismiss();
                break;
        }
    }
}
