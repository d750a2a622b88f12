/*
 * Shows one notification's title and content in a dialog with no window title bar, which a touch
 * outside does not close. newInstance packs the notification's id, title and content into the
 * arguments bundle, and onCreateView reads them back into fields and the layout's text views. The
 * listener comes from newInstance or, when that left it null, from the host activity in onAttach.
 * Pressing OK dismisses the dialog, stores the id through the app's NotifyManager and then
 * notifies the listener.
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

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.NotifyManager;
import ru.evdenix.skidkaru.model.Notify;

public class NotifyDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Keys shared by newInstance, which writes them, and onCreateView, which reads them; renaming
     * one side alone makes the reads fall back to Bundle defaults (0 for the id, null for the
     * texts).
     */
    private static final String ARGS_NOTIFY_ID = "id";
    private static final String ARGS_NOTIFY_TITLE = "title";
    private static final String ARGS_NOTIFY_CONTENT = "content";

    private TextView mTvDialogNotifyTitle, mTvDialogNotifyContent, mTvDialogNotifyActionOk;
    private String title, content;
    private int mId;

    /**
     * Set by newInstance for this instance only. A dialog recreated by the system takes its host
     * activity instead, in onAttach.
     */
    private OnNotifyListener mCallback;

    public interface OnNotifyListener{
        void onNotifyClickOk();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window's own title bar so the layout's title text view is the only heading.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public static NotifyDialogFragment newInstance(OnNotifyListener myCallback, Notify notify) {
        NotifyDialogFragment dialogFragment = new NotifyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_NOTIFY_ID, notify.getNotifyId());
        args.putString(ARGS_NOTIFY_TITLE, notify.getNotifyTitle());
        args.putString(ARGS_NOTIFY_CONTENT, notify.getNotifyContent());
        dialogFragment.setArguments(args);
        dialogFragment.mCallback = myCallback;
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mCallback == null) {
            // Throws ClassCastException if the host activity does not implement OnNotifyListener.
            mCallback = (OnNotifyListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_notify, container);
        // getArguments() is non-null only for instances built by newInstance.
        mId = getArguments().getInt(ARGS_NOTIFY_ID);
        title = getArguments().getString(ARGS_NOTIFY_TITLE);
        content = getArguments().getString(ARGS_NOTIFY_CONTENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getDialog().setTitle("Уведомление");
        }

        mTvDialogNotifyTitle = view.findViewById(R.id.tvDialogNotifyTitle);
        mTvDialogNotifyTitle.setText(title);
        mTvDialogNotifyContent = view.findViewById(R.id.tvDialogNotifyContent);
        mTvDialogNotifyContent.setText(content);
        mTvDialogNotifyActionOk = view.findViewById(R.id.tvDialogNotifyActionOk);
        mTvDialogNotifyActionOk.setOnClickListener(this);

        // Back still cancels the dialog, but that path skips onClick, so neither the id is stored
        // nor the listener called.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDialogNotifyActionOk) {
            // The id is stored only on this OK path; a null NotifyManager skips storing it, but
            // the listener is still called.
            dismiss();
            NotifyManager notifyManager = App.getInstanceApp().getNotifyManager();
            if (notifyManager != null) notifyManager.addIdToSharedPref(mId);
            if (mCallback != null) mCallback.onNotifyClickOk();
        }

    }
}
