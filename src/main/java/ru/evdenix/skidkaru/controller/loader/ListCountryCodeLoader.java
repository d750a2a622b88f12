/*
 * Fetches the list of country phone codes through ContentController on a worker thread. It returns
 * the list, or the exception raised, inside an AsyncResult. The loader keeps the last result, so a
 * restarted screen receives it at once without a new fetch.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.CountryPhoneCode;

public class ListCountryCodeLoader extends AsyncTaskLoader<AsyncResult<List<CountryPhoneCode>>> {

    private AsyncResult<List<CountryPhoneCode>> mResult;

    public ListCountryCodeLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<List<CountryPhoneCode>> loadInBackground() {
        AsyncResult<List<CountryPhoneCode>> asyncResult = new AsyncResult<>();

        try {
            // Any Exception from the fetch is caught and stored, so the loader returns a result
            // object instead of failing.
            asyncResult.setData(ContentController.getInstance().getListCountryCode());
        } catch (Exception e) {
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<List<CountryPhoneCode>> data) {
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
        // Any running load is cancelled before the cache is dropped, so the next start fetches
        // again.
        onStopLoading();
        mResult = null;
    }
}
