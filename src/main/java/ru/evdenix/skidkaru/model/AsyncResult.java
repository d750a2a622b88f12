/*
 * Holds the outcome of background work, either a value of type D or the Exception that stopped it;
 * both stay null until set.
 */
package ru.evdenix.skidkaru.model;

public class AsyncResult<D> {

    private Exception mException;
    private D mData;

    public AsyncResult() {
    }

    public void setException(Exception mException) {
        this.mException = mException;
    }

    public Exception getException() {
        return mException;
    }

    public void setData(D mData) {
        this.mData = mData;
    }

    public D getData() {
        return mData;
    }
}
