package ru.evdenix.skidkaru.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.ui.activity.old.StartSplashActivity;

public class BaseActivity extends AppCompatActivity {


    /**
     * True from onSaveInstanceState until the next onStart or onResume.
     */
    private volatile boolean stateLost = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateLost = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateLost = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateLost = false;
//        мы не должны оказаться в этой точке если данные в приложении не определены
//        при возникновении такой ситуации мы должны перезагрузить приложение и подгрузить данные заного
//        для данной цели нам понадобится StartSplashActivity удаляем текущую активити из стэка запускаем новую нужную
        checkDataState();
    }

    /**
     * StartSplashActivity is excluded so the splash never relaunches itself in a loop. Missing
     * data or a null program list always restarts the app. An empty list restarts it only before
     * the splash has run once.
     */
    private void checkDataState() {
//        если данные приложения или список программ == null, или доступных программ нет и splash ещё не запускался,
//        запускаем splash для получения данных из Сети
        if (!(this instanceof StartSplashActivity) && (App.getInstanceApp().getAppData() == null ||
                App.getInstanceApp().getAppData().getListProgram() == null ||
                (!App.getInstanceApp().isSplashScreenStarted() && App.getInstanceApp().getAppData().getListProgram().size() == 0))) {
            startActivity(new Intent(this, StartSplashActivity.class));
            // Finishing removes this screen from the back stack, so Back cannot return to a screen
            // without data.
            finish();
        }
    }

    @SuppressWarnings("unused")
    public boolean isStateLost() {
        return this.stateLost;
    }


    /**
     * A user counts as signed in only when the flag is set, user info exists and its id is
     * non-zero.
     */
    protected boolean isUserAuth() {
        return App.getInstanceApp().isStateUserAuth() &&
                App.getInstanceApp().getUserData() != null &&
                App.getInstanceApp().getUserData().getUserInfo() != null &&
                App.getInstanceApp().getUserData().getUserInfo().getUserId() != 0;
    }


}
