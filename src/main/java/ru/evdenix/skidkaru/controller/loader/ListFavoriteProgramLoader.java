/*
 * Loads the favourite program list through ContentController in the background and delivers it, or
 * the failure, as an AsyncResult. The result is cached between starts, so it is replayed rather
 * than fetched again unless content changes.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.Program;

public class ListFavoriteProgramLoader extends AsyncTaskLoader<AsyncResult<List<Program>>> {

    private AsyncResult<List<Program>> mResult;

    public ListFavoriteProgramLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<List<Program>> loadInBackground() {
        AsyncResult<List<Program>> asyncResult = new AsyncResult<>();

        try {
            asyncResult.setData(ContentController.getInstance().getListFavoriteProgram());
        } catch (Exception e) {
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<List<Program>> data) {
        // The result is stored even when the loader is not started. The listener receives it only
        // while the loader is started; otherwise it waits for the next start.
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
            // Replays the cached list first so it can be shown immediately, even if a reload
            // follows.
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
