/*
 * Loads app data on the IntentService worker thread, once per start request. When the device is
 * online it calls ContentController.loadAppDataFromApiFast and broadcasts BROADCAST_ACTION with
 * the boolean result in the "service_result_load_data" extra. When the device is offline the
 * request finishes without a broadcast, so listeners get no signal in that case.
 */
package ru.evdenix.skidkaru.controller.service;

import android.app.IntentService;
import android.content.Intent;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;

// Сервис загрузки данных приложения

public class ServiceLoadAppData extends IntentService {

    /**
     * Passed to IntentService as the name of its worker thread.
     */
    public static final String SERVICE_NAME = "ServiceLoadAppData";
    public static final String BROADCAST_ACTION = "ru.evdenix.skidkaru.loadappdata";

    private boolean isAppDataLoading = false;
    /**
     * Holds the last load result; it is read only when the broadcast below is built.
     */
    private boolean mResult;

    public ServiceLoadAppData() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.d("tag_srv_load_app_data", "ServiceLoadAppData: START");

        if (!isAppDataLoading) {
            isAppDataLoading = true;

            if (BaseFunction.isOnline(this)) {
                // Загружаем данные и результат записываем в поле
                mResult = ContentController.getInstance().loadAppDataFromApiFast();

                // После того как обновили данные -- отправляем BroadcastReceiver
                sendBroadcast(
                        new Intent(BROADCAST_ACTION)
                                .putExtra("service_result_load_data", mResult)
                );
            }

            isAppDataLoading = false;
        }

        DebugLog.d("tag_srv_load_app_data", "ServiceLoadAppData: FINISH");
    }

}
