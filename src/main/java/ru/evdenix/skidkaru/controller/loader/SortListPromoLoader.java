/*
 * Sorts the promo code list through ContentController in the background and hands back the sorted
 * list, or the exception, in an AsyncResult. The last result is cached between starts and
 * discarded on reset, so a reset loader sorts anew on its next start.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.Promocode;

public class SortListPromoLoader extends AsyncTaskLoader<AsyncResult<List<Promocode>>> {

    private AsyncResult<List<Promocode>> mResult;

    public SortListPromoLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<List<Promocode>> loadInBackground() {
        AsyncResult<List<Promocode>> asyncResult = new AsyncResult<>();

        try {
            asyncResult.setData(ContentController.getInstance().sortListPromocode());

        } catch (Exception e) {
            // The exception is stored rather than thrown, so the callback has to check the result
            // for an error before using the list.
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<List<Promocode>> data) {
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
        // A running sort is stopped first so it cannot fill the cache again after the cache is
        // cleared.
        onStopLoading();
        mResult = null;
    }
}
