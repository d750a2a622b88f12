/*
 * Loads the user's personal data in the background for each start request. It calls
 * loadUserDataFromApiFast only when the device is online and
 * ContentController.checkAuthUserByObject reports an authorised user, then broadcasts
 * BROADCAST_ACTION with the boolean result under "service_result_load_data". When the device is
 * offline or there is no authorised user, nothing is loaded and nothing is broadcast.
 */
package ru.evdenix.skidkaru.controller.service;

import android.app.IntentService;
import android.content.Intent;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;

// Сервис загрузки личных данных пользователя

public class ServiceLoadUserData extends IntentService {

    /**
     * Used only as the IntentService worker thread name, and it holds the same text as the
     * app-data service's name.
     */
    public static final String SERVICE_NAME = "ServiceLoadAppData";
    /**
     * Both services put their result under the same extra key, so receivers can tell the two
     * broadcasts apart only by this action string.
     */
    public static final String BROADCAST_ACTION = "ru.evdenix.skidkaru.loaduserdata";

    private boolean isUserDataLoading = false;
    private boolean mResult;

    public ServiceLoadUserData() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData: START");

        if (!isUserDataLoading) {
            isUserDataLoading = true;

            if (BaseFunction.isOnline(this)) {
                // Загружаем данные и результат записываем в поле
                // проверка на авторизацию пользователя
                if (ContentController.getInstance().checkAuthUserByObject()) {
                    mResult = ContentController.getInstance().loadUserDataFromApiFast();

                    // После того как обновили данные -- отправляем BroadcastReceiver
                    sendBroadcast(
                            new Intent(BROADCAST_ACTION)
                                    .putExtra("service_result_load_data", mResult)
                    );
                }
            }

            isUserDataLoading = false;
        }

        DebugLog.d("tag_srv_load_user_data", "ServiceLoadUserData: FINISH");
    }

}
