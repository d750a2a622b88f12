/*
 * Reads app data from local files in the background and, when a local login is found, user data as
 * well, collecting both outcomes in one InitDataResult. Each missing piece is recorded as its own
 * exception rather than stopping the load. An unexpected exception stops the remaining steps and
 * is stored as the general load error. The result is cached across starts and cleared on reset.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.exception.InitAppDataFromLocalFileException;
import ru.evdenix.skidkaru.exception.InitUserDataFromLocalFileException;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.InitDataResult;
import ru.evdenix.skidkaru.model.UserData;

public class InitDataLoader extends AsyncTaskLoader<InitDataResult> {
    private InitDataResult mInitDataResult;

    public InitDataLoader(Context context) {
        super(context);
    }

    @Override
    public InitDataResult loadInBackground() {
        InitDataResult initDataResult = new InitDataResult();

        try {
            AppData appData = ContentController.getInstance().initAppDataFromLocalFileFast();
            // Null app data does not stop the user data step below; the result then holds the app
            // data exception alongside any user data.
            if (appData != null) {
                initDataResult.setAppDataLoad(appData);
            } else {
                initDataResult.setExceptionAppDataLoad(new InitAppDataFromLocalFileException());
            }

            // When no local login is found, neither user data nor a user data exception is set.
            if (ContentController.getInstance().checkAuthUserByLocalFile()) {
                UserData userData = ContentController.getInstance().initUserDataFromLocalFileFast();
                if (userData != null) {
                    // Marks the user as logged in app-wide, but only when user data actually
                    // loaded from the file.
                    App.getInstanceApp().setStateUserAuth(true);
                    initDataResult.setUserDataLoad(userData);
                } else {
                    initDataResult.setExceptionUserDataLoad(new InitUserDataFromLocalFileException());
                }
            }
        } catch (Exception e) {
            initDataResult.setExceptionLoad(e);
        }

        return initDataResult;
    }

    @Override
    public void deliverResult(InitDataResult data) {
        mInitDataResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Обрабатывает запуск Loader'а
     */
    @Override
    protected void onStartLoading() {
        if (mInitDataResult != null) {
            deliverResult(mInitDataResult);
        }

        if (takeContentChanged() || mInitDataResult == null) {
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
        mInitDataResult = null;
    }
}
