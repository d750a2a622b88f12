package ru.evdenix.skidkaru.ui.activity.old;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.Account;
import ru.evdenix.skidkaru.model.PaySystem;
import ru.evdenix.skidkaru.model.PaySystemField;
import ru.evdenix.skidkaru.model.api.ResultGetMoney;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.ui.fragment.old.ConfirmPayCodeDialogFragment;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;
import ru.evdenix.skidkaru.utils.TextMaskClass;
import ru.evdenix.skidkaru.utils.TextWatcherDefault;
import ru.evdenix.skidkaru.utils.Utils;

/**
 * Класс формирует поля в зависимости от данных с сервера для вывода средств
 */

public class PaySystemFieldActivity extends BaseActivity
        implements ConfirmPayCodeDialogFragment.MyDialogListener,
        View.OnClickListener {
    /* Типы полей для ввода */
    private static final int FIELD_TYPE_TEXT = 0;
    private static final int FIELD_TYPE_RADIO_GROUP = 1;
    private static final int FIELD_TYPE_CHECK_BOX = 2;
    private static final int FIELD_TYPE_SELECT = 3;
    /* Типы содержимого полей для ввода */
    private static final String FIELD_CONTENT_TYPE_STRING = "string";
    private static final String FIELD_CONTENT_TYPE_DATE = "date";
    private static final String FIELD_CONTENT_TYPE_PHONE = "phone";
    private static final String FIELD_CONTENT_TYPE_NUMBER = "number";
    /* Наименование полей для ввода */
    private static final String FIELD_NAME_AMOUNT = "amount";
    /* Размер шрифта в полях */
    private static final int FIELD_TEXT_SIZE = 16;
    /* Отступ сверху для поля (dp) */
    private static final int FIELD_TOP_MARGIN = 20;
    /* Результат обработки данных с сервера */
    private static final int FLAG_RESPONSE_FAILED = 0;
    private static final int FLAG_RESPONSE_SUCCESS = 1;
    private static final int FLAG_RESPONSE_FAILD_FIELD = 2;
    /* Параметры запроса для сервера для вывода средств */
    private static final String HTTP_PARAM_VALUE_JSON = "1";
    private static final String HTTP_PARAM_VALUE_ANDROID = "android";
    private static final String HTTP_PARAM_VALUE_VALIDATE = "validate";
    private static final String HTTP_PARAM_VALUE_ISEMPTY = "";
    private static final String HTTP_PARAM_NAME_JSON = "json";
    private static final String HTTP_PARAM_NAME_OPERATOR = "operator";
    private static final String HTTP_PARAM_NAME_DEVICE = "device";
    private static final String HTTP_PARAM_NAME_CHECK = "check";
    private static final String HTTP_PARAM_NAME_REQUEST_TYPE = "requestType";
    private static final String HTTP_PARAM_NAME_TOKEN = "token";
    private static final String HTTP_PARAM_NAME_VERIFY_CODE = "verify_code";
    private static final String HTTP_PARAM_NAME_APP_VERSION = "appVersion";
    private Toolbar mToolbar;
    /* Данные о доступном балансе */
    private TextView mTVAvailBalance;
    /* Поля для вывода описания */
    private TextView mTVPaySysNote;
    private TextView mTVPaySysComNote;
    private TextView mTVPayConfirmInfo;
    /* Лэйаут для полей ввода */
    private LinearLayout mLLDynamicFields;
    /* Прогрессбар вывода средств */
    private ProgressBar mPBGetMoney;
    /* Кнопки для действия */
    private Button mBtnGetMoney;
    private Button mBtnChange;
    private Button mBtnConfirm;
    /* Карты для хранения полей ввода информации (ключ для заполнения нужных параметров) */
    private Map<String, TextInputEditText> mMapEditTextField = new LinkedHashMap<>();
    private Map<String, TextView> mMapTextViewField = new LinkedHashMap<>();
    private Map<String, String> mMapMaskField = new LinkedHashMap<>();
    /* Полученный из интента объект платежной системы */
    private PaySystem mPaySystem;
    /* Параметры для параметров get запроса на вывод средств (Устанавливаются во время обработки данных) */
    private LinkedHashMap<String, String> mMapParamGetMoney;
    /* Пояснение к транзакции */
    private String mPayNote;
    /* Id оператора, передаваемый в параметре запроса */
    private int mTargetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pay_system_field);

        /* Установка toolbar */
        mToolbar = findViewById(R.id.toolbarPaySys);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTVAvailBalance = findViewById(R.id.tvAvailBalance);
        mTVPaySysNote = findViewById(R.id.tvPayTypeNote);
        mTVPaySysComNote = findViewById(R.id.tvPayTypeComNote);
        mTVPayConfirmInfo = findViewById(R.id.tvPayConfirmInfo);
        mLLDynamicFields = findViewById(R.id.llDynamicFields);
        mPBGetMoney = findViewById(R.id.pbGetMoney);
        mBtnGetMoney = findViewById(R.id.btnGetMoney);
        mBtnChange = findViewById(R.id.btnChange);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        /* Установка слушателей событий */
        mBtnGetMoney.setOnClickListener(this);
        mBtnChange.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Получение объекта из интента при переходе в текущую активити
        if (getIntent() != null) {
            mPaySystem = getIntent().getParcelableExtra("OBJ_PAY_SYS");
            // Without the extra, the operator parameter is sent as "0".
            mTargetId = getIntent().getIntExtra("TARGET_ID", 0);
        }

        // Если объект платежной системы не получен, то выводим сообщение и закрываем активити
        if (mPaySystem == null) {
            Toast.makeText(
                    this,
                    R.string.pay_sys_failed,
                    Toast.LENGTH_SHORT
            ).show();
            finish();
            return;
        }

        // Установка баланса
        // Проверка, что пользователь авторизирован в приложении
        if (isUserAuth()) {
            Account account = App.getInstanceApp().getUserData().getAccounts();
            if (account != null) {
                if (account.getRub() != null) {
                    String bonus = BaseFunction.decimalFormat(account.getRub().getBalance()) + " " + Utils.getCurrencyRubStr();
                    mTVAvailBalance.setText(bonus);
                }
            }
        }

        // Установка заголовка
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mPaySystem.getName());
        }

        // Установка описания
        if (mPaySystem.getNote() != null) {
            mTVPaySysNote.setText(mPaySystem.getNote());
            // mPayNote stays null when there is no note, and is passed on as DESCR on success.
            mPayNote = mPaySystem.getNote();
        }
        if (mPaySystem.getCommissionNote() != null) {
            mTVPaySysComNote.setText(mPaySystem.getCommissionNote());
        }

        initDynamicFields();
    }

    /*
     * Метод получает список полей ввода с сервера и добавляет их на форму вывода
     */
    private void initDynamicFields() {
        List<PaySystemField> listPaySystemField = mPaySystem.getListPaySystemField();

        // With no fields, the form stays empty, and checkField then returns false, so btnGetMoney
        // does nothing.
        if (listPaySystemField == null || listPaySystemField.size() == 0) {
            return;
        }

        for (PaySystemField paySystemField : listPaySystemField) {
            // Unknown field types are skipped. Radio, checkbox and select types are rendered as
            // plain text inputs without a mask or note.
            switch (paySystemField.getType()) {
                case FIELD_TYPE_TEXT:
                    addFieldText(paySystemField);
                    break;
                case FIELD_TYPE_RADIO_GROUP:
                    addFieldRadioGroup(paySystemField);
                    break;
                case FIELD_TYPE_CHECK_BOX:
                    addFieldCheckBox(paySystemField);
                    break;
                // Type numbers follow the FIELD_TYPE constants, which must match the server's
                // codes.
                case FIELD_TYPE_SELECT:
                    addFieldSelect(paySystemField);
                    break;
            }
        }
    }

    /*
     * Метод добавляет поле вывода средств типа TextInputEditText
     * paySystemField - Объект, хранящий в себе всю информацию о поле ввода
     */
    private void addFieldText(PaySystemField paySystemField) {
        TextInputEditText textInputEditText = addTextInputEditText(paySystemField.getLabel());
        // Добавляем поле ввода в общий список полей
        mMapEditTextField.put(paySystemField.getName(), textInputEditText);

        setMask(textInputEditText, paySystemField);

        // Заносим маску, которую требуется отображать в данном поле
        mMapMaskField.put(paySystemField.getName(), paySystemField.getMask());

        // Устанавливаем описание к полю
        TextView textView = addTextViewWithInfo(paySystemField.getNote());
        // The note view is stored under the field name so hideTextViewInfoField and
        // showTextViewInfoField can toggle it.
        mMapTextViewField.put(paySystemField.getName(), textView);

        if (paySystemField.getName().equals(FIELD_NAME_AMOUNT)) {
            // The int cast drops any fraction. For example, a minimum of 10.75 is shown as "10".
            String minSum = ((int) mPaySystem.getMinSum()) + " " + Utils.getCurrencyRubStr();
            String maxSum = ((int) mPaySystem.getMaxSum()) + " " + Utils.getCurrencyRubStr();
            String amountInfo = "Укажите сумму от " + minSum + " до " + maxSum;

            // Устанавливаем описание ввода минимальной и максимальной суммы
            textView = addTextViewWithInfo(amountInfo);
            // This replaces the note view stored under the same key. Only the range hint stays
            // tracked here, so later hide and show calls no longer reach the note view added
            // above, while it stays in the layout.
            mMapTextViewField.put(paySystemField.getName(), textView);
        }

        // A switch on a String requires getFieldType to be non-null. Unknown content types keep
        // the default input type.
        switch (paySystemField.getFieldType()) {
            case FIELD_CONTENT_TYPE_STRING:
                textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case FIELD_CONTENT_TYPE_DATE:
                textInputEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            case FIELD_CONTENT_TYPE_PHONE:
                textInputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case FIELD_CONTENT_TYPE_NUMBER:
                // Number fields accept a sign and a decimal point.
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
    }

    /*
     * Задается маска для поля, если маска указана с сервера
     */
    private void setMask(TextInputEditText textInputEditText, PaySystemField paySystemField) {
        if (paySystemField == null || paySystemField.getMask() == null) {
            return;
        }

        // The placeholder must be the same "_" used in checkField. Otherwise the untouched mask
        // text would not match there, and an unfilled field would pass as filled.
        String holder = "_";
        TextMaskClass textMaskClass = new TextMaskClass();
        final TextMaskClass.TextMask textMask = textMaskClass.new TextMask(holder);
        textMask.setMask(paySystemField.getMask(), holder);

        int cursor = textMask.getLastInputPosition();
        textInputEditText.setText(textMask.getTextWithHolder());
        // setText resets the selection, so the caret is placed only after the masked text has been
        // set.
        textInputEditText.setSelection(cursor);
        textInputEditText.addTextChangedListener(new TextWatcherDefault(textMask, textInputEditText));
        textInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMaskClass textMaskClass = new TextMaskClass();
                TextMaskClass.TextMask textMaskClone = textMaskClass.new TextMask("_");
                textMaskClone.setMask(textMask.getMask(), "_");
                int cursor = ((TextInputEditText) v).getSelectionStart();
                // The clone is rebuilt from the bare mask pattern, so it reports the position for
                // an empty mask. A click before that position, or at or after the current input
                // position, snaps the caret back to the current input position.
                if (cursor < textMaskClone.getLastInputPosition() ||
                        cursor >= textMask.getLastInputPosition()) {
                    int position = textMask.getLastInputPosition();
                    textInputEditText.setSelection(position);
                }
            }
        });
    }

    /*
     * Метод добавляющий текстовое описание для полей ввода
     * info - текст с пояснения
     */
    private TextView addTextViewWithInfo(String info) {
        // An empty note gives a detached view that is never added to the layout. Callers can still
        // store it and toggle its visibility without visible effect.
        if (info == null || info.isEmpty()) {
            return new TextView(this);
        }

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        textView.setLayoutParams(params);
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        textView.setText(info);

        mLLDynamicFields.addView(textView);

        return textView;
    }

    /*
     * Добавление полей ввода типа RadioGroup
     * Пока добавляет поле ввода типа TextInputEditText
     * paySystemField - Объект, хранящий в себе всю информацию о поле ввода
     */
    private void addFieldRadioGroup(PaySystemField paySystemField) {
        TextInputEditText textInputEditText = addTextInputEditText(paySystemField.getLabel());
        // Добавляем поле ввода в общий список полей
        mMapEditTextField.put(paySystemField.getName(), textInputEditText);
    }

    /*
     * Добавление полей ввода типа CheckBox
     * Пока добавляет поле ввода типа TextInputEditText
     * paySystemField - Объект, хранящий в себе всю информацию о поле ввода
     */
    private void addFieldCheckBox(PaySystemField paySystemField) {
        TextInputEditText textInputEditText = addTextInputEditText(paySystemField.getLabel());
        // Добавляем поле ввода в общий список полей
        mMapEditTextField.put(paySystemField.getName(), textInputEditText);
    }

    /*
     * Добавление полей ввода типа Select
     * Пока добавляет поле ввода типа TextInputEditText
     * paySystemField - Объект, хранящий в себе всю информацию о поле ввода
     */
    private void addFieldSelect(PaySystemField paySystemField) {
        TextInputEditText textInputEditText = addTextInputEditText(paySystemField.getLabel());
        // Добавляем поле ввода в общий список полей
        mMapEditTextField.put(paySystemField.getName(), textInputEditText);
    }

    /*
     * Добавляет поле для ввода с подсказкой внутри TextInputLayout
     * fieldHint - текст, отображемый в поле ввода
     */
    private TextInputEditText addTextInputEditText(String fieldHint) {
        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setHintEnabled(true);
        // The animation is off, so hints do not move when text is set programmatically, for
        // example mask text.
        textInputLayout.setHintAnimationEnabled(false); // Отключаем анимацию подсказки

        TextInputEditText textInputEditText = new TextInputEditText(this);
        LinearLayout.LayoutParams paramsTextInputLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 20 dp is converted to pixels. At density 2.0 this gives 40 px, and the cast truncates
        // any fraction.
        paramsTextInputLayout.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                FIELD_TOP_MARGIN,
                getResources().getDisplayMetrics()
        );

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        textInputLayout.setLayoutParams(paramsTextInputLayout);
        textInputEditText.setLayoutParams(params);
        textInputEditText.setHint(fieldHint);
        textInputEditText.setTextSize(FIELD_TEXT_SIZE);

        textInputLayout.addView(textInputEditText);
        mLLDynamicFields.addView(textInputLayout);

        return textInputEditText;
    }


    /*
     * Обработка нажатий на пункты меню (кнопка "назад" в toolbar)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAfterTransition needs API 21 or higher. Older devices close with a plain
                // finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Слушатель нажатий на кнопки
     * btnGetMoney - кнопка для вывода средств
     * btnChange - изменить данные
     * btnConfirm - подтвердить заказ
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetMoney:
                if (!BaseFunction.isOnline(this)) {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    return;
                }

                // checkField marks every empty field with an error before returning, so all
                // problems are shown at once.
                if (checkField() == false) {
                    return;
                }

                // Notes and commission text are hidden while the user reviews the entered data.
                hideTextViewInfoField();

                // Блокируем редактирорование полей ввода (но не кнопка можно нажимать)
                for (Map.Entry<String, TextInputEditText> entry : mMapEditTextField.entrySet()) {
                    // setFocusable(false) locks the fields while the buttons stay clickable. The
                    // btnChange branch undoes this with setFocusableInTouchMode(true), which also
                    // makes the view focusable again.
                    entry.getValue().setFocusable(false);
                }

                // Делаем доступной кнопку повторного вызова запроса для проверки
                // Делаем доступной кнопку для ОК
                mBtnGetMoney.setVisibility(View.GONE);
                mBtnChange.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mTVPayConfirmInfo.setVisibility(View.VISIBLE);
                mTVPayConfirmInfo.setText(R.string.pay_confirm_info);
                break;

            case R.id.btnChange:
                // Открываем возможность редактирования полей ввода
                showTextViewInfoField();
                for (Map.Entry<String, TextInputEditText> entry : mMapEditTextField.entrySet()) {
                    entry.getValue().setFocusableInTouchMode(true);
                }

                try {
                    // Focus goes to the first field added, since the map keeps insertion order.
                    TextInputEditText field = mMapEditTextField.entrySet().iterator().next().getValue();
                    field.requestFocus();
                } catch (NullPointerException e) {
                    // Фокус не устанавливается
                }

                mBtnGetMoney.setVisibility(View.VISIBLE);
                mBtnChange.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.GONE);
                mTVPayConfirmInfo.setVisibility(View.GONE);
                break;

            case R.id.btnConfirm:
                // Формируем параметры запроса
                mMapParamGetMoney = new LinkedHashMap<>();
                // Fixed parameters go in first and field values after them. A form field whose
                // name matches a fixed key, for example "token", replaces that value but keeps the
                // key's original position, because LinkedHashMap keeps insertion order.
                mMapParamGetMoney.put(HTTP_PARAM_NAME_JSON, HTTP_PARAM_VALUE_JSON);
                mMapParamGetMoney.put(HTTP_PARAM_NAME_OPERATOR, String.valueOf(mTargetId));
                mMapParamGetMoney.put(HTTP_PARAM_NAME_DEVICE, HTTP_PARAM_VALUE_ANDROID);
                // User info must be present here. The balance code checks authorisation, but this
                // call does not.
                mMapParamGetMoney.put(HTTP_PARAM_NAME_CHECK, App.getInstanceApp().getUserData().getUserInfo().getCheck());
                mMapParamGetMoney.put(HTTP_PARAM_NAME_REQUEST_TYPE, HTTP_PARAM_VALUE_VALIDATE);
                mMapParamGetMoney.put(HTTP_PARAM_NAME_TOKEN, HTTP_PARAM_VALUE_ISEMPTY);
                mMapParamGetMoney.put(HTTP_PARAM_NAME_VERIFY_CODE, HTTP_PARAM_VALUE_ISEMPTY);
                try {
                    // When the package lookup fails, appVersion is left out of the request.
                    mMapParamGetMoney.put(HTTP_PARAM_NAME_APP_VERSION, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    // Версия приложения не добавляется
                }

                // Добавление полей на вывод средств
                for (Map.Entry<String, TextInputEditText> entry : mMapEditTextField.entrySet()) {
                    mMapParamGetMoney.put(entry.getKey(), entry.getValue().getText().toString());
                }

                // The parameter map has already been replaced when this check fails.
                // successResponse later reads whatever map was built last.
                if (!BaseFunction.isOnline(this)) {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hiding Change and Confirm during the request prevents a second submission.
                // hideProgressBar brings both back whatever the outcome.
                showProgressBar();

                Call<ResultGetMoney> call = App.getEvdenixRuApi().getMoney(mMapParamGetMoney);
                call.enqueue(new Callback<ResultGetMoney>() {
                    @Override
                    public void onResponse(Call<ResultGetMoney> call, Response<ResultGetMoney> response) {
                        // Скрываем прогрессбар и возвращаем доступность кнопкам
                        hideProgressBar();

                        if (response.body() != null) {
                            // When the activity state is lost, the response body is dropped and
                            // nothing is shown.
                            if (!isStateLost()) {
                                handleResponseBody(response.body());
                            }

                        } else {
                            Toast.makeText(
                                    PaySystemFieldActivity.this,
                                    "Вывод средств временно недоступен. Попробуйте позже.",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultGetMoney> call, Throwable t) {
                        hideProgressBar();
                        // A transport failure is only logged. The user sees the buttons return but
                        // gets no message.
                        DebugLog.e("GET_MONEY", t.getMessage());
                    }
                });
                break;
        }
    }

    /*
     * Скрывает прогрессбар и возвращает доступность кнопкам
     */
    private void hideProgressBar() {
        mBtnChange.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        // mBtnGetMoney is not touched here, so it stays hidden until Change is pressed.
        mPBGetMoney.setVisibility(View.GONE);
    }

    /*
     * Показываем прогрессбар
     */
    private void showProgressBar() {
        mBtnChange.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.GONE);
        mPBGetMoney.setVisibility(View.VISIBLE);
    }

    /*
     * Делаем описания полей ввода невидимыми
     */
    private void hideTextViewInfoField() {
        for (Map.Entry<String, TextView> entry : mMapTextViewField.entrySet()) {
            entry.getValue().setVisibility(View.GONE);
        }
        mTVPaySysNote.setVisibility(View.GONE);
        mTVPaySysComNote.setVisibility(View.GONE);
    }

    /*
     * Делаем описания полей ввода видимыми
     */
    private void showTextViewInfoField() {
        for (Map.Entry<String, TextView> entry : mMapTextViewField.entrySet()) {
            entry.getValue().setVisibility(View.VISIBLE);
        }
        // Descriptions return together with the note texts when editing resumes.
        mTVPaySysNote.setVisibility(View.VISIBLE);
        mTVPaySysComNote.setVisibility(View.VISIBLE);
    }

    /*
     * Проверяет, есть ли ошибки в проверенных данных полученных от сервера
     * При отсутствии ошибок формируем уведомление о подтверждении операции вывода средств
     * При ошибке - уведомляем пользователя, что есть ошибки и устанавливаем флаг ошибки
     */
    private void handleResponseBody(ResultGetMoney resultGetMoney) {
        // Any result code other than 0, 1 or 2 is ignored without feedback.
        switch (resultGetMoney.getResult()) {
            case FLAG_RESPONSE_FAILED:
                Toast.makeText(
                        this,
                        resultGetMoney.getMessage(),
                        Toast.LENGTH_SHORT
                ).show();
                break;
            case FLAG_RESPONSE_SUCCESS:
                successResponse(resultGetMoney);
                break;
            // Server-rejected fields are marked with field_failed until the next checkField call
            // clears or resets them.
            case FLAG_RESPONSE_FAILD_FIELD:
                showFailedField(resultGetMoney.getListFailedField());
                break;
        }
    }

    /*
     * В случае успешной проверки показываем
     * диалог для ввода кода подтверждения
     */
    private void successResponse(ResultGetMoney resultGetMoney) {
        FragmentManager fMgr = getFragmentManager();
        ConfirmPayCodeDialogFragment alertDialog = new ConfirmPayCodeDialogFragment();
        Bundle args = new Bundle();
        String token = resultGetMoney.getToken();
        // The server value is passed to the dialog after the "-1" adjustment below.
        String timeToRepeat = resultGetMoney.getTimeToRepeat();

        try {
            // A missing value gives "0". contains matches substrings, so any value holding "-1"
            // becomes "0". For example, "-1" gives "0", and "-12" also gives "0".
            if (timeToRepeat == null || timeToRepeat.contains("-1")) {
                timeToRepeat = "0";
            }
        } catch (IllegalStateException e) {
            // Значение времени оставляем как есть
        }

        StringBuilder sbParameters = new StringBuilder();
        for (Map.Entry<String, String> paramsMap : mMapParamGetMoney.entrySet()) {
            // Each pair is prefixed with "&". For example, {json=1, device=android} gives
            // "&json=1&device=android". Values are URL-encoded, so "A & B" gives "A%20%26%20B".
            sbParameters.append("&" + paramsMap.getKey() + "=" + Uri.encode(paramsMap.getValue()));
        }

        String urlParameters = sbParameters.toString();

        args.putString("timeToRepeat", timeToRepeat);
        args.putString("token", token);
        args.putSerializable("urlParameters", urlParameters);
        alertDialog.setArguments(args);

        // The dialog is shown only while state can still be saved. Otherwise the confirmation step
        // is skipped.
        if (!isStateLost()) {
            alertDialog.show(fMgr, "fragment_enter_code");
        }
    }

    /*
     * Отмечает ошибкой поля, которые сервер определил
     * как поля с некорректными данными
     */
    private void showFailedField(List<String> listFailedField) {

        if (listFailedField == null || listFailedField.size() == 0) {
            // A failed result without a field list changes nothing on the form.
            return;
        }

        for (String failedField : listFailedField) {
            TextInputLayout textInputLayout = (TextInputLayout)
                    mMapEditTextField.get(failedField).getParent().getParent();
            textInputLayout.setHintTextAppearance(R.style.AppTheme_TextErrorAppearance);
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getString(R.string.field_failed));
        }
    }

    /*
     * Метод проверяет, что все поля заполнены,
     * то есть не пустые и не совпадают с незаполненной маской
     */
    private boolean checkField() {

        // An empty field map counts as invalid, so an empty form cannot be submitted.
        if (mMapEditTextField == null || mMapEditTextField.size() == 0) {
            return false;
        }

        boolean correct = true;

        for (Map.Entry<String, TextInputEditText> entry : mMapEditTextField.entrySet()) {
            // Получаем поле из массива полей ввода
            TextInputEditText textInputEditText = entry.getValue();

            // Из поля получаем TextInputLayout
            TextInputLayout textInputLayout = (TextInputLayout) textInputEditText.getParent().getParent();

            // Получаем значение в поле ввода
            String fieldValue = textInputEditText.getText().toString();

            if (mMapMaskField.get(entry.getKey()) != null) {
                String holder = "_";
                TextMaskClass textMaskClass = new TextMaskClass();
                TextMaskClass.TextMask textMaskClone = textMaskClass.new TextMask(holder);
                textMaskClone.setMask(mMapMaskField.get(entry.getKey()), "_");

                // A masked field counts as empty when it holds nothing or still equals the bare
                // mask text, placeholders included.
                if (fieldValue.isEmpty() || fieldValue.equals(textMaskClone.getTextWithHolder())) {
                    textInputLayout.setHintTextAppearance(R.style.AppTheme_TextErrorAppearance);
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(getString(R.string.field_is_empty));
                    correct = false;

                } else {
                    // Clearing the error restores the normal hint style after an earlier failed
                    // check.
                    textInputLayout.setErrorEnabled(false);
                    textInputLayout.setHintTextAppearance(R.style.AppTheme_TextFloatLabelAppearance);
                    textInputLayout.setError(null);
                }

            } else {

                if (fieldValue.isEmpty()) {
                    textInputLayout.setHintTextAppearance(R.style.AppTheme_TextErrorAppearance);
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(getString(R.string.field_is_empty));
                    correct = false;

                } else {
                    textInputLayout.setErrorEnabled(false);
                    textInputLayout.setHintTextAppearance(R.style.AppTheme_TextFloatLabelAppearance);
                    textInputLayout.setError(null);
                }
            }
        }
        return correct;
    }

    /*
     * Слушатель нажатий на кнопку да после подтверждения вывода средств
     */
    @Override
    public void onDialogOkConfirmClick() {

        // If state is lost, the OK click has no effect, and the activity neither navigates nor
        // closes.
        if (!isStateLost()) {
            // После успешного подтверждения вывода средств
            // Запускаем активити с уведомлением о выводе денежных средств
            Intent intent = new Intent(PaySystemFieldActivity.this, SuccessReceivingMoneyActivity.class);
            intent.putExtra("TITLE", "Перевод денежных средств успешно осуществлён");
            intent.putExtra("DESCR", mPayNote);
            intent.putExtra("DESCR2", "");
            intent.putExtra("FEEDBACK", 1);
            // Extras are read by SuccessReceivingMoneyActivity under these exact keys.
            startActivity(intent);

            // Закрываем текущую активити
            super.onBackPressed();
        }
    }

    /*
     * Слушатель нажатий на кнопку назад в диалоге подтверждения
     * Пока не используется
     */
    @Override
    public void onDialogBackClick() {
    }
}
