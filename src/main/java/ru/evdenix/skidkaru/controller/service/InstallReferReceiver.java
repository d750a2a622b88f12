/*
 * Receives a broadcast carrying a "referrer" string extra. When that extra is present and
 * non-empty, it stores the value in the preferences returned by
 * PreferencesUtil.getInstallReferLink under SP_KEY_INSTALL_REF_LINK, replacing any earlier value.
 */
package ru.evdenix.skidkaru.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ru.evdenix.skidkaru.utils.PreferencesUtil;

public class InstallReferReceiver extends BroadcastReceiver {

    private static final String INTENT_INSTALL_REF_LINK_EXTRA = "referrer";
    public static final String SP_KEY_INSTALL_REF_LINK = "install_ref_link";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            String referLinkValue = intent.getStringExtra(INTENT_INSTALL_REF_LINK_EXTRA);
            if (referLinkValue != null && !referLinkValue.isEmpty()){
                SharedPreferences privateSPRefer = PreferencesUtil.getInstallReferLink(context);
                // apply() writes to disk asynchronously, so onReceive returns without waiting for
                // the write to finish.
                privateSPRefer.edit()
                        .putString(SP_KEY_INSTALL_REF_LINK, referLinkValue)
                        .apply();
            }
        }
    }
}
