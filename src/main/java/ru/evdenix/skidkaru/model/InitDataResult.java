/*
 * Collects the outcome of one load: an AppData result and a UserData result, each with its own
 * exception slot, plus a general exception slot. Nothing is set on construction, so each getter
 * returns null until its matching setter has been called.
 */
package ru.evdenix.skidkaru.model;

public class InitDataResult {
    private AppData mAppDataLoad;
    private UserData mUserDataLoad;
    private Exception mExceptionUserDataLoad;
    private Exception mExceptionAppDataLoad;
    /**
     * Not tied to either load, unlike the two exception fields above it.
     */
    private Exception mExceptionLoad;

    public AppData getAppDataLoad() {
        return mAppDataLoad;
    }

    public void setAppDataLoad(AppData appDataLoad) {
        mAppDataLoad = appDataLoad;
    }

    public UserData getUserDataLoad() {
        return mUserDataLoad;
    }

    public void setUserDataLoad(UserData userDataLoad) {
        mUserDataLoad = userDataLoad;
    }

    public Exception getExceptionUserDataLoad() {
        return mExceptionUserDataLoad;
    }

    public void setExceptionUserDataLoad(Exception exceptionUserDataLoad) {
        mExceptionUserDataLoad = exceptionUserDataLoad;
    }

    public Exception getExceptionAppDataLoad() {
        return mExceptionAppDataLoad;
    }

    public void setExceptionAppDataLoad(Exception exceptionAppDataLoad) {
        mExceptionAppDataLoad = exceptionAppDataLoad;
    }

    public Exception getExceptionLoad() {
        return mExceptionLoad;
    }

    public void setExceptionLoad(Exception exceptionLoad) {
        mExceptionLoad = exceptionLoad;
    }
}
