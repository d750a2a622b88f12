/*
 * Runs ContentController's program sort on a worker thread and returns the resulting list, or the
 * exception, inside an AsyncResult. The loader caches the last result, replays it on start and
 * drops it on reset.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.Program;

public class SortListProgramLoader extends AsyncTaskLoader<AsyncResult<List<Program>>> {

    private AsyncResult<List<Program>> mResult;

    public SortListProgramLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<List<Program>> loadInBackground() {
        AsyncResult<List<Program>> asyncResult = new AsyncResult<>();

        try {
            asyncResult.setData(ContentController.getInstance().sortListProgram());

        } catch (Exception e) {
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<List<Program>> data) {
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

        // A new sort runs only after onContentChanged has flagged a change or when nothing is
        // cached; otherwise the earlier sorted list is reused.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    /**
     * Обрабатывает остановку Loader'а
     */
    @Override
    protected void onStopLoading() {
        // A sort still running at stop is cancelled and its result is not delivered, so a later
        // start with no cached list sorts again.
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
