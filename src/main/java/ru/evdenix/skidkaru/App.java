package ru.evdenix.skidkaru;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.evdenix.skidkaru.controller.NotifyManager;
import ru.evdenix.skidkaru.controller.api.EvdenixRuApi;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.UserData;

/**
 * The application: holds the app data and the user data in memory (ContentController writes the
 * files), the flags of the current run, and the Retrofit client of the backend at R.string.mode.
 * Loaders and services set the fields from worker threads, so they are volatile. Nothing here is
 * persisted: after the process dies BaseActivity sends the user back to StartSplashActivity.
 */
public class App extends Application {

    private static App sInstanceApp;
    private static EvdenixRuApi sEvdenixRuApi;

    private volatile AppData mAppData;
    private volatile AppData mAppDataReserve;
    private volatile UserData mUserData;
    private volatile boolean mStateUserAuth = false;
    private volatile boolean mShowProgramInBrowser = false;
    private volatile boolean mSplashScreenStarted = false;
    private volatile WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    private volatile NotifyManager mNotifyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstanceApp = this;
    }

    public static App getInstanceApp() {
        return sInstanceApp;
    }

    /**
     * Callbacks run on the main thread, as the screens expect; Retrofit only picks that itself when
     * it recognises Android's VM.
     */
    public static synchronized EvdenixRuApi getEvdenixRuApi() {
        if (sEvdenixRuApi == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sEvdenixRuApi = new Retrofit.Builder()
                    .baseUrl(sInstanceApp.getString(R.string.mode))
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(EvdenixRuApi.class);
        }
        return sEvdenixRuApi;
    }

    /**
     * Null until data is loaded; the reserve stands in while the current data is unset.
     */
    public AppData getAppData() {
        return mAppData != null ? mAppData : mAppDataReserve;
    }

    public void setAppData(AppData appData) {
        mAppData = appData;
    }

    public void setAppDataReserve(AppData appDataReserve) {
        mAppDataReserve = appDataReserve;
    }

    public UserData getUserData() {
        return mUserData;
    }

    /**
     * Ignores null, so a failed load keeps the user; setUserDataNotSafe clears it on logout.
     */
    public void setUserData(UserData userData) {
        if (userData != null) mUserData = userData;
    }

    public void setUserDataNotSafe(UserData userData) {
        mUserData = userData;
    }

    public boolean isStateUserAuth() {
        return mStateUserAuth;
    }

    public void setStateUserAuth(boolean stateUserAuth) {
        mStateUserAuth = stateUserAuth;
    }

    public boolean isShowProgramInBrowser() {
        return mShowProgramInBrowser;
    }

    /**
     * callerClassName only names who changed the flag, for the log.
     */
    public void setShowProgramInBrowser(boolean showProgramInBrowser, String callerClassName) {
        mShowProgramInBrowser = showProgramInBrowser;
        android.util.Log.d("App", "showProgramInBrowser=" + showProgramInBrowser + " by " + callerClassName);
    }

    public boolean isSplashScreenStarted() {
        return mSplashScreenStarted;
    }

    public void setSplashScreenStarted(boolean splashScreenStarted) {
        mSplashScreenStarted = splashScreenStarted;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = new WeakReference<>(currentActivity);
    }

    public NotifyManager getNotifyManager() {
        return mNotifyManager;
    }

    public void initNotifyManager() {
        mNotifyManager = new NotifyManager(this);
    }
}
