package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.ui.fragment.old.FeedbackDialogFragment;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.PreferencesUtil;

// саксесс вывод денег, экран с просьбой написать отзыв
public class SuccessReceivingMoneyActivity extends BaseActivity implements
        FeedbackDialogFragment.OnFeedbackListener, View.OnClickListener {

    private Button mBtnGotoMyAccount;

    private boolean mIsShowFeedbackDialog = false;// показывать или нет диалог Отзыва
    private int mCountPauseFeedback = 1;// счетчик показа запроса на оценку

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_window);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_activity_my_account));

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textViewDescr = (TextView) findViewById(R.id.textViewDescr);
        TextView textViewDescr2 = (TextView) findViewById(R.id.textViewDescr2);
        textViewTitle.setText(getIntent().getStringExtra("TITLE"));
        textViewDescr.setText(getIntent().getStringExtra("DESCR"));
        textViewDescr2.setText(getIntent().getStringExtra("DESCR2"));
        // An empty second description gives way to the support note.
        if (TextUtils.isEmpty(getIntent().getStringExtra("DESCR2")))
            textViewDescr2.setText(Html.fromHtml(getString(R.string.my_account_support_info)));

        mBtnGotoMyAccount = findViewById(R.id.btnGotoMyAccount);
        mBtnGotoMyAccount.setOnClickListener(SuccessReceivingMoneyActivity.this);

        // читаем настройки показа диалога Отзыва и увеличиваем счетчик
        mIsShowFeedbackDialog = PreferencesUtil.getShowFeedbackDialog(SuccessReceivingMoneyActivity.this)
                .getBoolean("sp_show_feedback_dial", false);

        // This is the count for the current visit; the stored value is incremented for the next
        // visit. The default of 1 makes the first visit count as the first showing. For example, a
        // visit reading 4 stores 5.
        mCountPauseFeedback = PreferencesUtil.getShowFeedbackDialog(SuccessReceivingMoneyActivity.this)
                .getInt("sp_count_pause_feedback", 1);

        int countPauseFeedback = mCountPauseFeedback;
        PreferencesUtil.getShowFeedbackDialog(SuccessReceivingMoneyActivity.this)
                .edit()
                .putInt("sp_count_pause_feedback", ++countPauseFeedback)
                .apply();
    }

    @Override
    public void onBackPressed() {
        // While the dialog is showing, the activity stays open; the dialog callbacks do the
        // navigation and the finish.
        if (isShowFeedbackDialog()) {
            showFeedbackDialog();
        } else {
            gotoMyAccountMainActivity();
            finish();
        }
    }

    // проверка условия показа всплывающего окна с просьбой оценить приложение
    private boolean isShowFeedbackDialog() {
        // Both checks must pass: the stored flag, and the count rule. Counts 1, 4, 8 and 12 pass;
        // counts 2, 3 and 5 do not.
        if (!mIsShowFeedbackDialog) {
            return false;
        }
        // показывать диалог на 1 и каждый четвертый раз
        return mCountPauseFeedback == 1 || mCountPauseFeedback % 4 == 0;
    }

    // если в диалоге Отзыв нажата кнопка ОК
    @Override
    public void onFeedbackClickOk() {
        // When offline, this leaves without opening the store. The stored flag stays as it is, so
        // the prompt can return on a later qualifying visit.
        if (!BaseFunction.isOnline(SuccessReceivingMoneyActivity.this)) {
            Toast.makeText(SuccessReceivingMoneyActivity.this, "Отсутствует подключение к интернету", Toast.LENGTH_SHORT).show();
            gotoMyAccountMainActivity();
            finish();
            return;
        }

        try {
            // Больше не показывать запрос на оценку
            PreferencesUtil.getShowFeedbackDialog(SuccessReceivingMoneyActivity.this)
                    .edit()
                    .putBoolean("sp_show_feedback_dial", false)
                    .apply();

            // Переходим на страницу приложения в Google Play
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=ru.evdenix.skidkaru"));
            startActivity(intent);
            finish();
        } catch (Throwable throwable) {
            // если не удалось перейти на страницу с отзывами
            Toast.makeText(SuccessReceivingMoneyActivity.this, "Не удалось перейти на страницу отзывов в Google Play.", Toast.LENGTH_SHORT).show();
            gotoMyAccountMainActivity();
            finish();
        }
    }

    // если в диалоге нажата кнопка ЗАКРЫТЬ
    @Override
    public void onFeedbackClickClose() {
        gotoMyAccountMainActivity();
        finish();
    }

    // Событие ClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGotoMyAccount:
                // Начинаем работу с диалогом
                if (isShowFeedbackDialog()) {
                    // The online check happens only on this path. The back and home paths show the
                    // dialog without it, and onFeedbackClickOk checks again.
                    if (BaseFunction.isOnline(SuccessReceivingMoneyActivity.this)) {
                        // Покажем диалог с просьбой об оценке нашего приложения в Google Play
                        showFeedbackDialog();
                    } else {
                        gotoMyAccountMainActivity();
                        finish();
                    }
                } else {
                    gotoMyAccountMainActivity();
                    finish();
                }
                break;
        }
    }

    // событие нажатия кнопки "Назад" в NavigationBar
    // нам необходимо открыть диалог Отзыва только при закрытии Активити
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The two branches differ only in finishAfterTransition, which is unavailable below
            // Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Начинаем работу с диалогом
                if (isShowFeedbackDialog()) {
                    showFeedbackDialog();
                } else {
                    gotoMyAccountMainActivity();
                    finishAfterTransition();
                }
            } else {
                if (isShowFeedbackDialog()) {
                    showFeedbackDialog();
                } else {
                    gotoMyAccountMainActivity();
                    finish();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // открываем активити "Мой счет"
    private void gotoMyAccountMainActivity() {
        // Starts the activity with no flags; every caller finishes this activity itself.
        Intent intent = new Intent(SuccessReceivingMoneyActivity.this, MyAccountMainActivity.class);
        startActivity(intent);
    }

    // Запрос оценки нашего приложения из Google Play
    private void showFeedbackDialog() {
        // When state is lost, nothing is shown, the activity stays open and the flag is left
        // unchanged.
        if (isStateLost()) {
            return;
        }

        // диалог больше не показываем
        mIsShowFeedbackDialog = false;

        try {
            FeedbackDialogFragment requestFeedbackDialogFragment = FeedbackDialogFragment.newInstance(SuccessReceivingMoneyActivity.this);
            // Not cancelable, so the user must choose OK or Close, and both leave this screen.
            requestFeedbackDialogFragment.setCancelable(false);
            requestFeedbackDialogFragment.show(getSupportFragmentManager(), "tag");
        } catch (Throwable throwable) {
            gotoMyAccountMainActivity();
            finish();
        }
    }

}
