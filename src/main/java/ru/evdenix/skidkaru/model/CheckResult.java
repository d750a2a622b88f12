/*
 * Collects the outcome of a check: a pass flag that starts true, an optional message and a list of
 * exceptions. addException only appends to the list and leaves the flag untouched, so the caller
 * has to call setCheckTrue(false) itself. getListException returns the live list itself.
 */
package ru.evdenix.skidkaru.model;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    private boolean mIsCheckTrue;
    private String mMessage;
    private List<Exception> mListException;

    public CheckResult(){
        mListException = new ArrayList<>();
        mIsCheckTrue = true;
    }

    public boolean isCheckTrue() {
        return mIsCheckTrue;
    }

    public void setCheckTrue(boolean valid) {
        this.mIsCheckTrue = valid;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public List<Exception> getListException() {
        return mListException;
    }

    public void addException(Exception exception) {
        mListException.add(exception);
    }
}
