package ru.evdenix.skidkaru.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.model.Notify;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.fragment.old.NotifyDialogFragment;
import ru.evdenix.skidkaru.utils.PreferencesUtil;
import ru.evdenix.skidkaru.utils.PublicConstant;

/**
 * Shows the notices of the app data that the user has not confirmed yet, one at a time, newest
 * first. The ids confirmed with OK are kept in the notify preferences, one boolean key per id.
 */
public class NotifyManager {

    private static final String SP_KEY_NOTIFY_PREFIX = "notify_";

    private final Context mContext;

    public NotifyManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Shows the first unseen notice, unless a notice is already on screen or the activity has
     * saved its state (a dialog shown then would throw).
     */
    public void initShowNotify(MainActivity activity) {
        // Runs a pending dismiss first, so the notice just confirmed with OK no longer counts.
        activity.getSupportFragmentManager().executePendingTransactions();
        if (activity.isStateLost() || App.getInstanceApp().getAppData() == null ||
                activity.getSupportFragmentManager().findFragmentByTag(PublicConstant.FragmentC.TAG_DIALOG_NOTIFY_FRAGMENT) != null) {
            return;
        }
        List<Notify> listNotify = new ArrayList<>(App.getInstanceApp().getAppData().getListNotify());
        Collections.sort(listNotify);
        SharedPreferences sp = PreferencesUtil.getNotifyPreferences(mContext);
        for (Notify notify : listNotify) {
            if (!sp.getBoolean(SP_KEY_NOTIFY_PREFIX + notify.getNotifyId(), false)) {
                NotifyDialogFragment.newInstance(activity, notify)
                        .show(activity.getSupportFragmentManager(), PublicConstant.FragmentC.TAG_DIALOG_NOTIFY_FRAGMENT);
                return;
            }
        }
    }

    public void addIdToSharedPref(int notifyId) {
        PreferencesUtil.getNotifyPreferences(mContext).edit()
                .putBoolean(SP_KEY_NOTIFY_PREFIX + notifyId, true).apply();
    }
}
