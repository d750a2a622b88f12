/*
 * Runs the user login off the main thread as an Android loader. It wraps the boolean outcome, or
 * any exception thrown, in one AsyncResult, so callers never receive the exception directly. The
 * last result is cached, replayed when the loader starts again and cleared on reset.
 */
package ru.evdenix.skidkaru.controller.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.AsyncResult;

public class AuthUserLoader extends AsyncTaskLoader<AsyncResult<Boolean>> {
    private AsyncResult<Boolean> mResult;
    /**
     * Parameter handed to loginInUser. It is fixed at construction, so logging in with a different
     * value needs a new loader.
     */
    private String mUrlParam;

    public AuthUserLoader(Context context, String urlParam) {
        super(context);
        mUrlParam = urlParam;
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> asyncResult = new AsyncResult<>();

        try {
            asyncResult.setData(ContentController.getInstance().loginInUser(mUrlParam));
        } catch (Exception e) {
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<Boolean> data) {
        // The result is cached before the started check, so a result that arrives while the loader
        // is stopped is still kept and is delivered by the next onStartLoading.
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
