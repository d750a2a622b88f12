/*
 * Refreshes app data from the network in the background, and user data as well for a logged-in
 * user, then reports a single boolean success flag in an AsyncResult. The flag is cached across
 * starts and cleared on reset.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class UpdateDataLoader extends AsyncTaskLoader<AsyncResult<Boolean>> {

    private AsyncResult<Boolean> mResult;

    public UpdateDataLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> asyncResult = new AsyncResult<>();

        try {
            boolean stateUpdateAppData = false;

            // When the device is offline, no request is made and the result is false.
            if (BaseFunction.isOnline(App.getInstanceApp())) {
                stateUpdateAppData = ContentController.getInstance().loadAppDataFromApiFast();
                // User data is fetched only for a logged-in user, and only after app data
                // succeeded. The flag then reflects the user data load: app true and user false
                // gives false. A logged-out user gets the app data result alone.
                if (App.getInstanceApp().isStateUserAuth() && stateUpdateAppData) {
                    stateUpdateAppData = ContentController.getInstance().loadUserDataFromApiFast();
                }
            }

            asyncResult.setData(stateUpdateAppData);
        } catch (Exception e) {
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<Boolean> data) {
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Обрабатывает запуск Loader'а
     */
    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }

        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    /**
     * Обрабатывает остановку Loader'а
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Обрабатывает сброс состояния загрузчика
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
