package ru.evdenix.skidkaru.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each PREF_ constant names a separate private preferences file. Renaming one leaves data stored
 * under the old name unread.
 */
public class PreferencesUtil {

    /** Notify shared preferences file name */
    private static final String PREF_NOTIFY = "s_pref_notify";

    /** Upd Date shared preferences file name */
    private static final String PREF_UPDATE_DATE = "s_pref_upd_date";

    /** Version App shared preferences file name */
    private static final String PREF_VERSION_APP = "s_pref_version_app";

    /** Setting List Program shared preferences file name */
    private static final String PREF_SETTING_LIST_PROGRAM = "s_pref_setting_list_program";

    /** Setting List Promo shared preferences file name */
    private static final String PREF_SETTING_LIST_PROMO = "s_pref_setting_list_promo";

    /** Feedback Dialog shared preferences file name */
    private static final String PREF_SHOW_FEEDBACK_DIALOG = "s_pref_feedback";

    /** Install Refer shared preferences file name */
    private static final String PREF_INSTALL_REFER_LINK = "s_pref_install_refer";

    /**
     * Default constructor for PreferencesUtil class
     */
    private PreferencesUtil(){
        /* The constructor does nothing */
    }

    /**
     * Get default shared preferences
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        // This default file is separate from the named files below, and its keys do not mix with
        // theirs.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Get notify shared preferences for {@code PREF_NOTIFY}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getNotifyPreferences(Context context) {
        // The same name always returns the same file, so every caller using this method shares one
        // store.
        return context.getSharedPreferences(PREF_NOTIFY,
                Context.MODE_PRIVATE);
    }

    /**
     * Get date Upd shared preferences for {@code PREF_UPDATE_DATE}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getUpdDatePreferences(Context context) {
        return context.getSharedPreferences(PREF_UPDATE_DATE,
                Context.MODE_PRIVATE);
    }

    /**
     * Get version App shared preferences for {@code PREF_VERSION_APP}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getVersionAppPreferences(Context context) {
        return context.getSharedPreferences(PREF_VERSION_APP,
                Context.MODE_PRIVATE);
    }

    /**
     * Get list program settings for {@code PREF_SETTING_LIST_PROGRAM}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getSettingListProgramPref(Context context) {
        return context.getSharedPreferences(PREF_SETTING_LIST_PROGRAM,
                Context.MODE_PRIVATE);
    }

    /**
     * Get list promo settings for {@code PREF_SETTING_LIST_PROMO}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getSettingListPromoPref(Context context) {
        return context.getSharedPreferences(PREF_SETTING_LIST_PROMO,
                Context.MODE_PRIVATE);
    }

    /**
     * Get feedback dialog shared preferences for {@code PREF_SHOW_FEEDBACK_DIALOG}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getShowFeedbackDialog(Context context) {
        return context.getSharedPreferences(PREF_SHOW_FEEDBACK_DIALOG,
                Context.MODE_PRIVATE);
    }

    /**
     * Get insall refer link for {@code PREF_INSTALL_REFER_LINK}
     *
     * @param context The calling context
     *
     * @return
     */
    public static SharedPreferences getInstallReferLink(Context context) {
        return context.getSharedPreferences(PREF_INSTALL_REFER_LINK,
                Context.MODE_PRIVATE);
    }

    /**
     * Clear data in notify SharedPrefrences file
     *
     * @param context The calling context
     */
    public static void clearNotifyPreferences(Context context) {
        // apply() updates memory at once but writes to disk asynchronously. If the process dies
        // right after, the old data may still be on disk.
        getNotifyPreferences(context).edit().clear().apply();
    }

    /**
     * Clear data in list program SharedPrefrences file
     *
     * @param context The calling context
     */
    public static void clearSettingListProgramPref(Context context) {
        getSettingListProgramPref(context).edit().clear().apply();
    }

    /**
     * Clear data in list promo SharedPrefrences file
     *
     * @param context The calling context
     */
    public static void clearSettingListPromoPref(Context context) {
        getSettingListPromoPref(context).edit().clear().apply();
    }

    /**
     * Clear data in feedback dialog SharedPrefrences file
     *
     * @param context The calling context
     */
    public static void clearShowFeedbackDialog(Context context) {
        getShowFeedbackDialog(context).edit().clear().apply();
    }

    /**
     * Clear data in all SharedPrefrences files
     *
     * @param context The calling context
     */
    public static void clearAllPreferenceData(Context context) {
        // Clears the default file and six named files. The install refer file is not cleared here.
        getDefaultPreferences(context).edit().clear().apply();
        getNotifyPreferences(context).edit().clear().apply();
        getUpdDatePreferences(context).edit().clear().apply();
        getVersionAppPreferences(context).edit().clear().apply();
        getSettingListProgramPref(context).edit().clear().apply();
        getSettingListPromoPref(context).edit().clear().apply();
        getShowFeedbackDialog(context).edit().clear().apply();
    }

}
