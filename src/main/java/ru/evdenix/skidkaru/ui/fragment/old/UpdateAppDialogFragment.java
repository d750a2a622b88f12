/*
 * Asks the user to update the app, with a fixed heading, a message from the arguments, and Update
 * and Close actions; a touch outside does not close it. newInstance puts the message into the
 * arguments, but it stores the listener in a static field. That field is shared by every instance,
 * replaced by each newInstance call, and kept when the system recreates the dialog. Each action
 * calls the listener and then dismisses the dialog, and does nothing when no listener is set.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.evdenix.skidkaru.R;

public class UpdateAppDialogFragment extends DialogFragment implements View.OnClickListener{


    /**
     * DIALOG_TITLE fills the layout's title view; DIALOG_TITLE_OLD_ANDROID is used as the window
     * title below Lollipop.
     */
    public static final String DIALOG_TITLE = "Пожалуйста, обратите внимание!";
    public static final String DIALOG_TITLE_OLD_ANDROID = "Уведомление";
    private static final String KEY_MESSAGE_UPDATE_DIALOG = "key_message";

    private TextView mTVDialogTitle, mTVDialogMessage, mTVDialogActionUpdate, mTVDialogActionClose;

    /**
     * Static, so it holds the message of whichever instance last ran onCreateView.
     */
    private static String mMessage;

    private static OnDialogClickListener mCallback;

    public interface OnDialogClickListener{
        void onDialogUpdateAppClickUpdate();
        void onDialogUpdateAppClickClose();
    }

    public static UpdateAppDialogFragment newInstance(OnDialogClickListener myCallback, String message) {
        UpdateAppDialogFragment dialogFragment = new UpdateAppDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE_UPDATE_DIALOG, message);
        dialogFragment.setArguments(args);
        // Written to the class, not to the instance, so this call also changes the listener of any
        // dialog already showing.
        UpdateAppDialogFragment.mCallback = myCallback;
        return dialogFragment;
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
        View view = inflater.inflate(R.layout.fragment_dialog_update_app, container);
        // Read from the arguments, so the message survives recreation even though the field
        // holding it is static.
        mMessage = getArguments().getString(KEY_MESSAGE_UPDATE_DIALOG);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getDialog().setTitle(DIALOG_TITLE_OLD_ANDROID);
        }

        mTVDialogTitle = view.findViewById(R.id.tvDialogUpdateAppTitle);
        mTVDialogTitle.setText(DIALOG_TITLE);

        mTVDialogMessage = view.findViewById(R.id.tvDialogUpdateAppMessage);
        mTVDialogMessage.setText(mMessage);

        mTVDialogActionUpdate = view.findViewById(R.id.tvDialogUpdateAppActionUpdate);
        mTVDialogActionUpdate.setOnClickListener(this);

        mTVDialogActionClose = view.findViewById(R.id.tvDialogUpdateAppActionClose);
        mTVDialogActionClose.setOnClickListener(this);

        // Back still cancels the dialog, and neither listener method runs then.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvDialogUpdateAppActionClose:
                // With no listener set, the click is ignored and the dialog stays open.
                if(mCallback != null) {
                    mCallback.onDialogUpdateAppClickClose();
                    this.dismiss();
                }
                break;
            case R.id.tvDialogUpdateAppActionUpdate:
                if(mCallback != null) {
                    mCallback.onDialogUpdateAppClickUpdate();
                    this.dismiss();
                }
                break;
        }
    }
}
