/*
 * Checks the app version in the background through ContentController and hands the CheckResult to
 * the loader's callbacks. The result is cached, so a restart replays it instead of checking again.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.CheckResult;

public class CheckVersionAppLoader extends AsyncTaskLoader<CheckResult> {

    private CheckResult mResult;

    public CheckVersionAppLoader(Context context) {
        super(context);
    }

    @Override
    public CheckResult loadInBackground() {
        // This object is used only when checkVersionApp throws, and it then carries the exception;
        // on success the returned object replaces it.
        CheckResult checkResult = new CheckResult();

        try {
            checkResult = ContentController.getInstance().checkVersionApp();
        } catch (Exception e) {
            checkResult.addException(e);
        }

        return checkResult;
    }

    @Override
    public void deliverResult(CheckResult data) {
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

        // Reloads when content was flagged as changed or nothing is cached yet; with a cached
        // result and no change, only the replay above happens.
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
