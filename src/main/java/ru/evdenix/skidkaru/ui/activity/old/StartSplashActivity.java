/*
 * First screen of the app. It runs two loaders, the init-data loader and the version check (the
 * check is skipped when offline), and moves on only when both are marked true in mIsFinishLoader.
 * Every completion path stores true for its loader id and calls gotoNextActivity, which checks
 * both entries, starts the background data services when online and picks the next screen. On the
 * first run (stored in SharedPreferences) that is WelcomeActivity. When opened by a VIEW intent
 * whose URI matches a program, it is ProgramDescriptionActivity; otherwise it is MainActivity. A
 * failed version check shows UpdateAppDialogFragment, whose buttons either open the store page, so
 * the flow restarts on return, or continue.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.loader.CheckVersionAppLoader;
import ru.evdenix.skidkaru.controller.loader.InitDataLoader;
import ru.evdenix.skidkaru.controller.service.ServiceLoadAppData;
import ru.evdenix.skidkaru.controller.service.ServiceLoadUserData;
import ru.evdenix.skidkaru.model.CheckResult;
import ru.evdenix.skidkaru.model.Country;
import ru.evdenix.skidkaru.model.InitDataResult;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.ui.fragment.old.UpdateAppDialogFragment;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;
import ru.evdenix.skidkaru.utils.PreferencesUtil;

/**
 * Стартовый активити, который запускается первым, ждёт окончания загрузки данных и проверки версии,
 * после чего переходит на следующий экран
 */

public class StartSplashActivity extends BaseActivity
        implements
        LoaderManager.LoaderCallbacks,
        UpdateAppDialogFragment.OnDialogClickListener
{
    /**
     * Tag under which the update dialog is added to the fragment manager.
     */
    public static final String TAG_DIALOG_UPDATE_APP = "tag_dialog_update_app";

    /**
     * Preferences file and key holding the first-run marker: 0 (the default) means the first run,
     * and saveFirst(1) stores that it has happened.
     */
    private static final String APP_PREFERENCES = "first_start";
    private static final String APP_PREFERENCES_START_INT = "start_int";

    /**
     * Store page for this app, opened from the update dialog.
     */
    public static final String URI_MARKET_SKIDKARU_APP = "market://details?id=ru.evdenix.skidkaru";

    /**
     * These ids also serve as keys in mIsFinishLoader, so gotoNextActivity can look each one up.
     */
    private static final int LOADER_ID_INIT_DATA = 1;
    private static final int LOADER_ID_CHECK_VERSION_APP = 2;

    /**
     * Set in onCreate only for an ACTION_VIEW intent carrying data, together with that URI in
     * mUriProgramFromSyte.
     */
    private boolean mIsOpenFromSite = false;

    private Uri mUriProgramFromSyte;

    /**
     * First-run marker read once in onCreate via loadFirst. Both gotoNextActivity and onConnected
     * branch on it.
     */
    private int mIsFirstRunApp;

    // Заполняется при завершении работы каждого загрузчика. Проверяется при каждом завершении загрузчика
    private Map<Integer, Boolean> mIsFinishLoader = new HashMap<Integer, Boolean>();

    /**
     * Set when the user chooses to update. onResume then recreates the activity so the checks run
     * again.
     */
    private boolean mIsGotoGooglePlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Tells the App singleton that the splash screen has started.
        App.getInstanceApp().setSplashScreenStarted(true);

        // Проверка флага на то, что вызов произошел из сайта
        Intent checkIntent = getIntent();
        if(checkIntent != null)
        {
            if(checkIntent.getAction() != null)
            {
                if(checkIntent.getAction().equals(Intent.ACTION_VIEW))
                {
                    if(checkIntent.getData() != null)
                    {
                        mIsOpenFromSite = true;
                        mUriProgramFromSyte = checkIntent.getData();
                    }
                }
            }
        }

        DebugLog.d("tag_start_app", "onCreate");

        // Проверка на поключение к интернету, если соединения нет то, пропускаем (ставим статус, что загрузчик закончил загрузку)
        if(BaseFunction.isOnline(this))
            getSupportLoaderManager().initLoader(LOADER_ID_CHECK_VERSION_APP, null, this);
        else
            mIsFinishLoader.put(LOADER_ID_CHECK_VERSION_APP, true);

        // On creation, onCreateLoader stores false for this id, so the map holds both keys and
        // waits until this loader stores true.
        getSupportLoaderManager().initLoader(LOADER_ID_INIT_DATA, null, this);

        mIsFirstRunApp = loadFirst();

        // Если флаг ещё не сохранён, то разрешаем показывать диалоговое окно. Значение TRUE
        if(! PreferencesUtil.getShowFeedbackDialog(this).contains("sp_show_feedback_dial"))
            PreferencesUtil.getShowFeedbackDialog(this).edit().putBoolean("sp_show_feedback_dial", true).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After returning from the store, recreate runs onCreate again, and with it both loaders
        // and the version check.
        if(mIsGotoGooglePlay)
        {
            recreate();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        switch (id)
        {
            case LOADER_ID_INIT_DATA:
            {
                DebugLog.d("tag_start_app", "START LOADER: LOADER_ID_INIT_DATA");
                // The false entry makes gotoNextActivity wait for this loader even though the map
                // already has two keys.
                mIsFinishLoader.put(LOADER_ID_INIT_DATA, false);
                return new InitDataLoader(this);
            }

            case LOADER_ID_CHECK_VERSION_APP:
            {
                DebugLog.d("tag_start_app", "START LOADER: LOADER_ID_CHECK_VERSION_APP");
                mIsFinishLoader.put(LOADER_ID_CHECK_VERSION_APP, false);
                return new CheckVersionAppLoader(this);
            }
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();

        switch (id)
        {
            case LOADER_ID_INIT_DATA:
            {
                DebugLog.d("tag_start_app", "FINISH LOADER: LOADER_ID_INIT_DATA");
                handleInitData(data);
                break;
            }

            case LOADER_ID_CHECK_VERSION_APP:
            {
                DebugLog.d("tag_start_app", "FINISH LOADER: LOADER_ID_CHECK_VERSION_APP");
                handleCheckVersion(data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Reset only logs; mIsFinishLoader is left as it is.
        int id = loader.getId();

        switch (id)
        {
            case LOADER_ID_INIT_DATA:
            {
                DebugLog.d("tag_start_app", "RESET LOADER: LOADER_ID_INIT_DATA");
                break;
            }

            case LOADER_ID_CHECK_VERSION_APP:
            {
                DebugLog.d("tag_start_app", "RESET LOADER: LOADER_ID_CHECK_VERSION_APP");
                break;
            }
        }
    }

    /**
     * Copies loaded data into the App singleton without overwriting data that is already there.
     * Loader errors go to the exception handlers. The init-data entry is then marked finished in
     * every case, including null data, and the transition is attempted.
     */
    private void handleInitData(Object data)
    {
        if(data != null)
        {
            InitDataResult initData = (InitDataResult) data;

            if(initData.getAppDataLoad() != null)
            {
                // Проверка на то, что данные ещё не заданы, чтобы не перебить данные, которые уже находятся в App
                if(App.getInstanceApp().getAppData() == null)
                {
                    App.getInstanceApp().setAppData(initData.getAppDataLoad());
                    // The same loaded object is stored both as the main and as the reserve app
                    // data.
                    App.getInstanceApp().setAppDataReserve(initData.getAppDataLoad());
                }
            }
            else // Если AppDataLoad == null, то данных о программах нет, смотрим исключения
            {
                // The app-data-specific exception takes precedence over the general load
                // exception.
                if(initData.getExceptionAppDataLoad() != null)
                {
                    handleExceptionInitAppData(initData.getExceptionAppDataLoad());
                }
                else if(initData.getExceptionLoad() != null)
                {
                    handleExceptionInitAppData(initData.getExceptionLoad());
                }
            }

            // Весь блок по работе с данными о юзере завернут в проверку, если сидим залогинены
            if(App.getInstanceApp().isStateUserAuth())
            {
                // User data is considered only while the user is logged in. Otherwise any loaded
                // user data is ignored.
                if(initData.getUserDataLoad() != null)
                {
                    // Не перезаписываем уже заданные данные о пользователе
                    if(App.getInstanceApp().getUserData() == null)
                    {
                        App.getInstanceApp().setUserData(initData.getUserDataLoad());
                    }
                }
                else // Если UserDataLoad == null, то данных о пользователе нет, смотрим исключения
                {
                    if(initData.getExceptionUserDataLoad() != null)
                    {
                        handleExceptionInitUserData(initData.getExceptionUserDataLoad());
                    }
                    else if(initData.getExceptionLoad() != null)
                    {
                        handleExceptionInitUserData(initData.getExceptionLoad());
                    }
                }
            }
        }

        // Отмечаем, что загрузчик данных завершил работу
        mIsFinishLoader.put(LOADER_ID_INIT_DATA, true);
        gotoNextActivity();
    }

    /**
     * The flow continues at once unless the check failed and carries a message. In that case the
     * dialog is shown and the check stays unfinished until the user closes it. Example:
     * isCheckTrue false with a null message still continues.
     */
    private void handleCheckVersion(Object data)
    {
        if(data != null)
        {
            final CheckResult checkResult = (CheckResult) data;

            if(checkResult.isCheckTrue() == false && checkResult.getMessage() != null)
            {
                // Если в данный момент активити не находится в состоянии LOST, то показываем диалоговое окно
                if(!isStateLost())
                {
                    // Showing the dialog is posted to the main looper instead of run inside
                    // onLoadFinished, where the support library does not allow fragment
                    // transactions.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            switch (msg.what)
                            {
                                case 1:
                                    showDialog(checkResult);
                                    break;

                            }
                        }
                    };
                    handler.sendEmptyMessage(1);
                }
                else
                {
                    // The state is lost, so no dialog can be shown. The check counts as finished
                    // and the flow continues.
                    mIsFinishLoader.put(LOADER_ID_CHECK_VERSION_APP, true);
                    gotoNextActivity();
                }
            }
            else {
                mIsFinishLoader.put(LOADER_ID_CHECK_VERSION_APP, true);
                gotoNextActivity();
            }
        }
        // Результата нет — считаем проверку версии завершённой
        else
        {
            mIsFinishLoader.put(LOADER_ID_CHECK_VERSION_APP, true);
            gotoNextActivity();
        }
    }

    private void handleExceptionInitAppData(Exception initAppDataException)
    {

    }

    private void handleExceptionInitUserData(Exception initUserDataException)
    {

    }

    private void handleCheckVersionException()
    {

    }

    private void showDialog(CheckResult checkResult)
    {
        // The activity is passed as the listener, so the dialog's buttons call back into
        // onDialogUpdateAppClickUpdate and onDialogUpdateAppClickClose.
        UpdateAppDialogFragment dial = UpdateAppDialogFragment.newInstance(this, checkResult.getMessage());
        dial.show(getSupportFragmentManager(), TAG_DIALOG_UPDATE_APP);
    }

    private void gotoNextActivity()
    {
        // Переходим на следующий экран, когда оба загрузчика завершили работу
        if( (mIsFinishLoader != null) && (mIsFinishLoader.size() == 2 ))
        {
            // A size of 2 only shows that both ids are known. A false entry, meaning a loader that
            // was created but has not finished, keeps this waiting for a later call.
            if ((mIsFinishLoader.get(LOADER_ID_INIT_DATA) == true)
                    && (mIsFinishLoader.get(LOADER_ID_CHECK_VERSION_APP) == true))
                    {
                // Запускаем сервис загрузки данных, если есть доступ к сети
                if(BaseFunction.isOnline(App.getInstanceApp()))
                {
                    Intent serviceLoadAppDataIntent = new Intent(this, ServiceLoadAppData.class);
                    startService(serviceLoadAppDataIntent);

                    // The user data service starts only for a logged-in user, and only together
                    // with the app data service.
                    if(App.getInstanceApp().isStateUserAuth())
                    {
                        Intent serviceLoadUserDataIntent = new Intent(this, ServiceLoadUserData.class);
                        startService(serviceLoadUserDataIntent);
                    }
                }

                // 0 means no program or no coupon, and the next screens receive it as such.
                int programId = 0;
                int couponId = 0;

                if(mIsOpenFromSite)
                {
                    // The program is looked up by the incoming URI. If none matches, or no app data
                    // was loaded, programId stays 0 and no coupon is read.
                    Program program = App.getInstanceApp().getAppData() == null ? null
                            : App.getInstanceApp().getAppData().getProgramByUriCode(mUriProgramFromSyte);

                    if(program != null)
                    {
                        programId = program.getProgramId();

                        // For "?promo=abc&promo=15", "abc" is skipped and couponId ends as 15.
                        List<String> couponIds = mUriProgramFromSyte.getQueryParameters("promo");
                        // A "promo" value that is not a number is skipped. When several are
                        // present, the last number is used.
                        for(String coupon : couponIds){
                            try {
                                couponId = Integer.valueOf(coupon);
                            } catch (NumberFormatException e) {
                                // Купон не открывается
                            }
                        }
                    }
                }

                // On the first run the marker is saved before navigating, so the next launch takes
                // the other branch. The location lookup runs synchronously before WelcomeActivity
                // starts, and any program and coupon are passed on to it.
                if (mIsFirstRunApp==0)
                {
                    saveFirst(1);

                    // После получения списка программ определяем местоположение пользователя, если это первый запуск приложения
                    onConnected();

                    startStartFirstViewPagerActivity(programId, couponId);
                }
                else
                {
                    // A later launch from a URI goes to the program description. Any other start
                    // goes to the main screen.
                    if (mIsOpenFromSite)
                        startShopDescActivity(programId, couponId);
                    else
                        startShopMainActivity();
                }
            }
        }
    }

    private void startShopDescActivity(int porgramId, int couponId)
    {
        // programId 0 means the URI matched no program, so the user sees program_disabled and the
        // main screen opens.
        if(porgramId != 0)
        {
            Intent intent = new Intent(this, ProgramDescriptionActivity.class);
            intent.putExtra("PR_ID", porgramId);
            intent.putExtra("COUPONID", couponId);
            startActivity(intent);
            finish();
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.program_disabled), Toast.LENGTH_LONG).show();
            startShopMainActivity();
        }
    }

    /**
     * Runs only when both location permissions are granted. Takes the last known location of the
     * first enabled provider and geocodes it to at most one address. On the first run it compares
     * the country code with each country's short alias, ignoring case. The matching id is written
     * to countryid.txt, or 0 when none matches. If several aliases match, each is written and the
     * last one stays. A null country code or missing app data ends in the catch, which only prints
     * the stack trace.
     */
    private void onConnected() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Address address;

            Geocoder geocoder;
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            // Only the first provider in the returned list is tried. No provider, or no known
            // location, saves nothing.
            if (providers.size() > 0) {
                Location location = locationManager.getLastKnownLocation(providers.get(0));
                if (location != null) {
                    String Text = "GPS is turned on! " + String.valueOf(location.getLatitude()) + " " + String.valueOf(location.getLongitude());
                    Double lat = location.getLatitude();
                    Double lng = location.getLongitude();
                    geocoder = new Geocoder(this, Locale.getDefault());
                    // Запрашиваем не более одного адреса
                    try {
                        List<Address> locations = geocoder.getFromLocation(lat, lng, 1);
                        if (locations != null && locations.size() > 0) {
                            address = locations.get(0);
                            String countryCode = address.getCountryCode();

                            // При первом запуске сохраняем страну пользователя, если она есть в списке, иначе 0
                            if (mIsFirstRunApp == 0)
                            {
                                boolean isCountryFound = false;

                                for (Country coun : App.getInstanceApp().getAppData().getListCountry())
                                {
                                    if (countryCode.equalsIgnoreCase(coun.getCountryAliasShort()))
                                    {
                                        BaseFunction.saveFile(coun.getCountryId(), "countryid.txt", this);
                                        isCountryFound = true;
                                    }
                                }
                                if (!isCountryFound)
                                {
                                    BaseFunction.saveFile(0, "countryid.txt", this);
                                }
                            }
                        }

                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();

                    }

                }
            }
        }
    }

    private void saveFirst(int i)
    {
        SharedPreferences mSettings;
        // apply writes asynchronously; the value in memory is updated at once.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mSettings.edit();
        ed.putInt(APP_PREFERENCES_START_INT, i);
        ed.apply();

    }

    private int loadFirst()
    {
        SharedPreferences mSettings;
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 when the key has never been saved, which is how a first run is detected.
        return mSettings.getInt(APP_PREFERENCES_START_INT, 0);

    }

    private void startShopMainActivity()
    {
        Intent startShopMainActivity = new Intent(this, MainActivity.class);
        startActivity(startShopMainActivity);
        // Finishing keeps Back from returning to the splash screen. The same holds for the other
        // navigation methods.
        finish();
    }

    private void startStartFirstViewPagerActivity(int programId, int couponId)
    {
        Intent startFirstViewPagerActivity = new Intent(this, WelcomeActivity.class);
        startFirstViewPagerActivity.putExtra("PR_ID", programId);
        startFirstViewPagerActivity.putExtra("COUPONID", couponId);
        // Marks that WelcomeActivity was started from this screen, next to the program and coupon
        // ids.
        startFirstViewPagerActivity.putExtra("IS_FROM_SPLASH_SCREEN", true);
        startActivity(startFirstViewPagerActivity);
        finish();
    }

    @Override
    public void onDialogUpdateAppClickUpdate()
    {
        // The version check is not marked finished here. The flow continues after the user
        // returns, through onResume and recreate.
        mIsGotoGooglePlay = true;

        final Intent goto_market = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(URI_MARKET_SKIDKARU_APP));
        startActivity(goto_market);
    }

    @Override
    public void onDialogUpdateAppClickClose()
    {
        // Closing the dialog counts as the end of the check. If init data is still loading,
        // gotoNextActivity keeps waiting until that loader finishes.
        mIsFinishLoader.put(LOADER_ID_CHECK_VERSION_APP, true);
        gotoNextActivity();
    }
}
