/*
 * Builds a support-ticket form and sends it to the server. The user picks a theme in another
 * activity, and the fragment then asks the server for that theme's extra fields. For each field of
 * a known type it adds an input box to a container, and on OK it sends theme, description, field
 * values and picked images as one multipart request. Three structures are tied together by field
 * id: mListField from the server, mMapEditTextField holding the box for each id, and
 * mMapValueDinamicField holding the value to send. Select and date fields fill the value map when
 * their picker returns, while input and textarea values are copied from their boxes only at send
 * time.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.TicketField;
import ru.evdenix.skidkaru.model.api.ResultCreateTicket;
import ru.evdenix.skidkaru.model.api.ResultGetTicketFields;
import ru.evdenix.skidkaru.ui.activity.old.SupportActivity;
import ru.evdenix.skidkaru.ui.activity.old.SupportFieldOptionActivity;
import ru.evdenix.skidkaru.ui.activity.old.SupportListTicketThemeActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DateUtils;
import ru.evdenix.skidkaru.utils.FileUtils;

/**
 * Acts as click listener for its buttons and the theme box, and as CalendarDialog's listener so
 * that a chosen date comes back through onOk with the field id it was opened for.
 */
public class NewTicketFragment extends BaseFragment implements View.OnClickListener, CalendarDialog.OnButtonClickListener {
    private Button mBTNCancel, mBTNOk, mBTNAttachFile;
    private TextInputEditText mETTicketTheme, mETTicketDesc;
    private LinearLayout mLLDynamicContent;
    private TextView mTVInfoBlock1, mTVInfoBlock2, mTVInfoBlock3, mTVInfoAttach;
    private ProgressBar mProgressBar;

    /**
     * Fields of the current theme as last returned by the server. It stays empty until a fetch
     * succeeds, and it drives both which boxes are read at send time and which boxes get error
     * marks.
     */
    private List<TicketField> mListField = new ArrayList<>();
    /**
     * Field id to the edit text created for it. It is rebuilt together with the views on each
     * successful field fetch.
     */
    private Map<Integer, TextInputEditText> mMapEditTextField= new HashMap<>();
    /**
     * URIs of the last picker result. It is replaced by onActivityResult, not appended to.
     */
    private List<Uri> mListUriSelectedImage = new ArrayList<>();
    /**
     * File paths resolved from the picked URIs, one per URI. gotoSelectImage clears it before
     * opening the picker, so it holds only the latest selection.
     */
    private List<String> mListPathSelectedImage = new ArrayList<>();
    /**
     * Field id to the string sent as fields[id]. Select fields store the option's value, date
     * fields store the formatted date, and input or textarea fields are added only at send time
     * and only when non-empty.
     */
    private Map<Integer, String> mMapValueDinamicField = new HashMap<>();

    /**
     * Theme id returned by the theme picker. 0 means no theme is chosen, and initDynamicContent
     * then makes no server call.
     */
    private int mCurrentTicketThemeId = 0; // необходимо передавать при отправке запроса

    // перечень типов доп полей
    public final static String TYPE_FIELD_SELECT = "select";
    /**
     * Compared with TicketField.getFieldType in changeDynamicContent and initDataForRequest. A
     * field with any other type gets no box and is never sent.
     */
    public final static String TYPE_FIELD_DATE = "date";
    public final static String TYPE_FIELD_INPUT = "input";
    public final static String TYPE_FIELD_TEXTAREA = "textarea";

    // наименование ключей для post запроса
    public final static String JSON_USER_ID = "user_id";
    /**
     * Keys of the form map sent with the field-list request in initDynamicContent.
     */
    public final static String JSON_CHECKNUM = "checknum";
    public final static String JSON_THEME_ID = "theme_id";
    public final static String DEFAULT_THEME = "Выберите тему";

    // константы для физик разрешений
    private static final int REQUEST_CODE_PERM_READ_EXTERNAL = 3;
    // константы для intetnc
    private static final int REQUEST_CODE_THEME_SELECT = 1;
    /**
     * Request codes told apart in onActivityResult. Code 3 is used only for the permission
     * callback.
     */
    private static final int REQUEST_CODE_OTHER_SELECT = 2;
    private static final int REQUEST_CODE_PICK_IMAGE_MULTIPLE = 4;


    public NewTicketFragment() {
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static NewTicketFragment newInstance() {
        NewTicketFragment fragment = new NewTicketFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_new_ticket, container, false);
        mETTicketTheme = (TextInputEditText) view.findViewById(R.id.etNewTicketTheme);
        // Focus and click both open the theme list. A tap that gives the box focus goes to this
        // listener, while taps on an already focused box reach onClick.
        mETTicketTheme.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    Intent intentThemes = new Intent(getActivity(), SupportListTicketThemeActivity.class);
                    startActivityForResult(intentThemes, REQUEST_CODE_THEME_SELECT);
                }
            }
        });
        // Without a keyboard, the box text can only be set from the theme picker result.
        mETTicketTheme.setInputType(InputType.TYPE_NULL); // не появляется клавиатура
        mETTicketTheme.setOnClickListener(this); // открыть список тем для инициализации доп полей
        mETTicketDesc = (TextInputEditText) view.findViewById(R.id.etNewTicketDescription);
        mBTNCancel = (Button) view.findViewById(R.id.btnNewTicketCancel);
        mBTNOk = (Button) view.findViewById(R.id.btnNewTicketOk);
        mBTNAttachFile = (Button) view.findViewById(R.id.btnNewTicketAddFile);
        mTVInfoAttach = (TextView) view.findViewById(R.id.tvNewTicketAttachInfo);
        mTVInfoBlock1 = (TextView) view.findViewById(R.id.tvTicketInfoBlock1);
        mTVInfoBlock2 = (TextView) view.findViewById(R.id.tvTicketInfoBlock2);
        mTVInfoBlock3 = (TextView) view.findViewById(R.id.tvTicketInfoBlock3);
        // Block 1 is filled from an HTML string resource; blocks 2 and 3 are looked up but their
        // text is left as the layout sets it.
        mTVInfoBlock1.setText(Html.fromHtml(App.getInstanceApp().getResources().getString(R.string.ticket_info_block1)));
        mProgressBar = (ProgressBar) view.findViewById(R.id.pbNewTicket);

        mLLDynamicContent = (LinearLayout) view.findViewById(R.id.llNewTicketDynamicContent);

        // All three buttons go to the shared onClick, which switches on the view id.
        mBTNOk.setOnClickListener(this);
        mBTNCancel.setOnClickListener(this);
        mBTNAttachFile.setOnClickListener(this);
        // если список тем не пуст то делаем его доступным для выбора
        if(App.getInstanceApp().getAppData().getListSupportTicket() != null &&
                App.getInstanceApp().getAppData().getListSupportTicket().size() > 0) {
            mETTicketTheme.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Only RESULT_OK results are handled, so a cancelled picker leaves the theme, field values
        // and attachments as they were.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_THEME_SELECT: // активити возвращает ID выбранной темы
                    // A missing extra gives 0, and initDynamicContent then skips the server call.
                    mCurrentTicketThemeId = dataIntent.getIntExtra("ticket_id", 0);
                    String ticketName = dataIntent.getStringExtra("ticket_name");
                    mETTicketTheme.setText(ticketName);
                    // The old theme's boxes stay on screen until the server answers with a new
                    // field list.
                    initDynamicContent(mCurrentTicketThemeId);
                    break;
                case REQUEST_CODE_OTHER_SELECT: // активити возвращает значения выбранного ticket_field_option
                    // A missing field id gives -1, and then the result is ignored.
                    int ticketFieldId = dataIntent.getIntExtra("ticket_field_id", -1);
                    int fieldOptionValue = dataIntent.getIntExtra("field_option_value", -1);
                    String fieldOptionName = dataIntent.getStringExtra("field_option_name");
                    if(ticketFieldId != -1) {
                        // The id must belong to a box of the currently shown theme. Box and value
                        // are set together, so for option value 5 named "Moscow" the box shows
                        // Moscow and fields[id] is sent as "5".
                        mMapEditTextField.get(ticketFieldId).setText(fieldOptionName);
                        mMapValueDinamicField.put(ticketFieldId, String.valueOf(fieldOptionValue));
                    }
                    break;
                case REQUEST_CODE_PICK_IMAGE_MULTIPLE:
                    // Matisse returns the URIs chosen in the picker opened by gotoSelectImage.
                    mListUriSelectedImage = Matisse.obtainResult(dataIntent);
                    for(Uri uri : mListUriSelectedImage) {
                        // Each URI is turned into a file path, because the send step builds its
                        // file parts from paths.
                        mListPathSelectedImage.add(FileUtils.getRealPathFromURI(App.getInstanceApp(), uri));
                    }
                    // The label shows the count, so three picked images give "Прикреплено
                    // файл(а/ов): 3"; with none it is hidden.
                    if(mListPathSelectedImage.size() == 0) {
                        mTVInfoAttach.setText("");
                        mTVInfoAttach.setVisibility(View.GONE);
                    }
                    else {
                        mTVInfoAttach.setVisibility(View.VISIBLE);
                        String str = "Прикреплено файл(а/ов): " + mListPathSelectedImage.size();
                        mTVInfoAttach.setText(str);
                    }
                    break;
            }
        }
    }

    // запрос на сервер для получения списка полей темы
    private void initDynamicContent(int ticketId) {
        // The request is made only for a logged-in user with a chosen theme.
        if(App.getInstanceApp().isStateUserAuth() && ticketId != 0) {
            Map<String, String> map = new HashMap<>();
            // User id and checknum come from the App's user data and are sent as strings next to
            // the theme id.
            int usrId = App.getInstanceApp().getUserData().getUserInfo().getUserId();
            int usrCheckNum = App.getInstanceApp().getUserData().getUserInfo().getUserChecknum();
            map.put(JSON_USER_ID, String.valueOf(usrId));
            map.put(JSON_CHECKNUM, String.valueOf(usrCheckNum));
            map.put(JSON_THEME_ID, String.valueOf(ticketId));
            // вызываем запрос на сервер для получения списка полей
            getListTicketField(map);
        }
    }

    // запрос на сервер
    private void getListTicketField(Map<String, String> map) {
            // Retrofit runs the call asynchronously and delivers the callback on the main thread,
            // so views can be changed in onResponse. A failure is ignored and the form keeps its
            // current fields.
            App.getEvdenixRuApi().getTicketFields(map).enqueue(new retrofit2.Callback<ResultGetTicketFields>() {
                @Override
                public void onResponse(Call<ResultGetTicketFields> call, Response<ResultGetTicketFields> response) {
                    if (response.body() != null) {
                        ResultGetTicketFields ticketFields = response.body();
                        // Only result 1 replaces the fields; any other value leaves the form
                        // unchanged.
                        if (ticketFields != null && ticketFields.getResult() == 1) { // запрос удачный
                            // The list is stored so that sending and error marking walk the same
                            // fields whose boxes are built next.
                            mListField = ticketFields.getListTicketField();
                            changeDynamicContent(mListField);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultGetTicketFields> call, Throwable t) {
                }
            });
    }

    // обрабатываем список веменых полей полученных от сервера
    private void changeDynamicContent(List<TicketField> list) {
        // A null list leaves the current boxes and values in place.
        if(list != null) {
            // The maps are cleared together with the old views, so an id maps only to an edit text
            // that is currently shown, and no value of the previous theme's fields is sent.
            mMapEditTextField.clear(); // ввод пльзователя в данные поля
            mMapValueDinamicField.clear();
            mLLDynamicContent.removeAllViews(); // удаляем старые данные
            mLLDynamicContent.setVisibility(View.VISIBLE); // делаем данные видимыми
            for(final TicketField ticketField : list) {
                // Boxes are appended in list order; an unmatched type adds nothing.
                switch (ticketField.getFieldType()) { //добалвяем различного вида поля, в зависимости от типа поля
                    case TYPE_FIELD_INPUT:
                        addFieldInput(ticketField);
                        break;
                    case TYPE_FIELD_SELECT:
                        addFieldSelect(ticketField);
                        break;
                    case TYPE_FIELD_DATE:
                        addFieldDate(ticketField);
                        break;
                    case TYPE_FIELD_TEXTAREA:
                        addFieldTextArea(ticketField);
                        break;
                }
            }
        }
    }

    /**
     * Textarea and input boxes are built the same way as plain editable boxes, and their text is
     * read in initDataForRequest.
     */
    private void addFieldTextArea(final TicketField ticketField) {
        TextInputEditText textInputEditText = addTextInputEditText(ticketField.getFieldLabel());
        mMapEditTextField.put(ticketField.getFieldId(), textInputEditText);
    }

    private void addFieldInput(final TicketField ticketField) {
        TextInputEditText textInputEditText = addTextInputEditText(ticketField.getFieldLabel());
        mMapEditTextField.put(ticketField.getFieldId(), textInputEditText);
    }

    /**
     * A date box has no keyboard. Focus or click opens a CalendarDialog carrying the field id, and
     * onOk writes the date back into the box and the value map.
     */
    private void addFieldDate(final TicketField ticketField) {
        TextInputEditText textInputEditText = addTextInputEditText(ticketField.getFieldLabel());
        mMapEditTextField.put(ticketField.getFieldId(), textInputEditText);
        textInputEditText.setInputType(InputType.TYPE_NULL);
        textInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    gotoSelectDate(ticketField.getFieldId());
                }
            }
        });
        textInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSelectDate(ticketField.getFieldId());
            }
        });
    }

    /**
     * A select box has no keyboard and opens the option list only when the field has options, so a
     * select field without options cannot be filled.
     */
    private void addFieldSelect(final TicketField ticketField) {
        TextInputEditText textInputEditText = addTextInputEditText(ticketField.getFieldLabel());
        mMapEditTextField.put(ticketField.getFieldId(), textInputEditText);
        textInputEditText.setInputType(InputType.TYPE_NULL); // не появляется клавиатура
        textInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(ticketField.getListFieldOption() != null && ticketField.getListFieldOption().size() > 0) {
                        gotoSupportFieldOption(ticketField);
                    }
                }
            }
        });
        textInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ticketField.getListFieldOption() != null && ticketField.getListFieldOption().size() > 0) {
                    gotoSupportFieldOption(ticketField);
                }
            }
        });
    }

    /**
     * Wraps a new edit text in a TextInputLayout, gives the wrapper a top margin of 10 dp
     * converted to pixels (20 px at density 2.0), and appends it to the dynamic container. The
     * edit text is returned so the caller can register it under its field id. setTextSize takes
     * the value in sp.
     */
    private TextInputEditText addTextInputEditText(String label) {

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        TextInputEditText textInputEditText = new TextInputEditText(getActivity());
        LinearLayout.LayoutParams lParamsTextInputLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsTextInputLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lParamsTextInputEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textInputLayout.setLayoutParams(lParamsTextInputLayout);
        textInputEditText.setLayoutParams(lParamsTextInputEditText);
        textInputEditText.setHint(label);
        textInputEditText.setTextSize(16);
        textInputLayout.addView(textInputEditText);
        mLLDynamicContent.addView(textInputLayout);
        return textInputEditText;
    }

    /************************************************************
    * Переход к выбору перечня значений ticket_field_option
    ************************************************************/
    private void gotoSupportFieldOption(TicketField ticketField) {
        // The whole TicketField goes to the option activity, which returns ticket_field_id,
        // field_option_value and field_option_name with request code 2.
        Bundle bundle = new Bundle();
        bundle.putParcelable("field_option_value", ticketField);
        Intent intentFieldOption = new Intent(getActivity(), SupportFieldOptionActivity.class);
        intentFieldOption.putExtras(bundle);
        startActivityForResult(intentFieldOption, REQUEST_CODE_OTHER_SELECT);
    }

    private void gotoSelectDate(int fieldId) {
        // The field id given here is passed back to onOk as its id argument.
        CalendarDialog calendarDialog = new CalendarDialog(getActivity(), this, fieldId);
        calendarDialog.show();
    }

    private void gotoSelectImage() {
        // The previous selection and label are cleared first, so a new pick replaces the
        // attachments rather than adding to them, and a cancelled pick leaves none.
        mListPathSelectedImage.clear();
        mListUriSelectedImage.clear();
        mTVInfoAttach.setText("");
        mTVInfoAttach.setVisibility(View.GONE);
        // Only JPEG and PNG files can be picked, up to 9 with numbered selection. The result comes
        // back to onActivityResult with request code 4.
        Matisse.from(NewTicketFragment.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(9)
                .imageEngine(new PicassoEngine())
                .thumbnailScale(0.85f)
                .forResult(REQUEST_CODE_PICK_IMAGE_MULTIPLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNewTicketAddFile:
                // Runtime permission checks apply from API 23; older versions open the picker
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // если версия андроида >= 6
                    if ((ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) && // не получено системное разрешение читать файл
                            (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)) { // не получено системное разрешение записывать файл
                        // The outcome arrives in onRequestPermissionsResult, which opens the
                        // picker only if the first requested permission was granted.
                        requestPermissions(
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_PERM_READ_EXTERNAL);
                    }
                    else {
                        gotoSelectImage(); // если разрешения получены - открываем диалоговое окно
                    }
                } else {
                    gotoSelectImage(); // если версия андроида < 6 - открываем диалоговое окно
                }
                break;
            case R.id.btnNewTicketOk:
                // This check runs before the spinner is shown, so the buttons stay visible when
                // offline.
                if (!BaseFunction.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // если интернет доступен - отправляем запрос
                showProgressBar();
                // initDataForRequest hides the spinner itself when validation fails or the network
                // is gone; otherwise the sendRequest callbacks hide it.
                initDataForRequest(); // создаем multipart запрос. Какие поля обязательные - определяем на сервере.
                break;
            case R.id.etNewTicketTheme: // переходим на активити (фрагмент) со списком тем
                Intent intentThemes = new Intent(getActivity(), SupportListTicketThemeActivity.class);
                startActivityForResult(intentThemes, REQUEST_CODE_THEME_SELECT);
                break;
            case R.id.btnNewTicketCancel:
                // Cancel returns to SupportActivity and finishes the host activity.
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }



    // формируем multipart запрос для сервера
    private void initDataForRequest() {
        // Only theme and description are checked here; the server reports any other unfilled
        // fields by id.
        if(checkStandardField()) {
            Map<String, RequestBody> map = new HashMap<>();
            List<MultipartBody.Part> listImages = new ArrayList<>();

            // The check value joins user id and checknum with "C", so id 42 and checknum 7 give
            // "42C7".
            String strUser = String.valueOf(App.getInstanceApp().getUserData().getUserInfo().getUserId()) + "C"
                    + String.valueOf(App.getInstanceApp().getUserData().getUserInfo().getUserChecknum());
            String strTheme = String.valueOf(mCurrentTicketThemeId);
            String strDesc = mETTicketDesc.getText().toString();


            map.put("check", RequestBody.create(MediaType.parse("text/plain"), strUser));
            map.put("theme_id", RequestBody.create(MediaType.parse("text/plain"), strTheme));
            map.put("message", RequestBody.create(MediaType.parse("text/plain"), strDesc));
            // добавляем динамические поля INPUT и TEXTAREA
            for (TicketField ticketField : mListField) {
                if (ticketField.getFieldType().equals(TYPE_FIELD_INPUT) ||
                        ticketField.getFieldType().equals(TYPE_FIELD_TEXTAREA)) {
                    String str = mMapEditTextField.get(ticketField.getFieldId()).getText().toString();
                    if(!str.isEmpty()) {
                        mMapValueDinamicField.put(ticketField.getFieldId(), str);
                    }
                }
            }
            // Each stored value becomes a text part named by its id, so id 12 with value "abc" is
            // sent as fields[12]=abc.
            for(Map.Entry<Integer, String> entry : mMapValueDinamicField.entrySet()) {
                map.put("fields[" + entry.getKey() + "]", RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
            }

            // добавляем файлы
            for (String str : mListPathSelectedImage) {
                File file = new File(str);
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                MultipartBody.Part fileForRequest = MultipartBody.Part.createFormData("attach[]", file.getName(), requestBody);
                listImages.add(fileForRequest);
            }
            // вызываем метод отправки запроса
            if (!BaseFunction.isOnline(getActivity())) {
                Toast.makeText(getActivity(), "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                hidePrograssBar();
                return;
            }
            sendRequest(map, listImages);
        }
        else {
            hidePrograssBar();
        }
    }

    // проверка основных полей (тема и описание)
    private boolean checkStandardField() {
        boolean state = true;
        // The TextInputLayout is expected two parents above the edit text.
        TextInputLayout textInputLayoutTheme = (TextInputLayout) mETTicketTheme.getParent().getParent();
        TextInputLayout textInputLayoutDesc = (TextInputLayout) mETTicketDesc.getParent().getParent();
        String strTheme = mETTicketTheme.getText().toString();
        String strDesc = mETTicketDesc.getText().toString();
        // Both fields are checked on every call, so both errors can show at once. A filled field
        // gets its normal hint style back and its error removed.
        if(strTheme.isEmpty()) {
            textInputLayoutTheme.setHintTextAppearance(R.style.AppTheme_TextErrorAppearance);
            textInputLayoutTheme.setErrorEnabled(true);
            textInputLayoutTheme.setError("Пожалуйста, заполните поле");
            state = false;
        }
        else {
            textInputLayoutTheme.setErrorEnabled(false);
            textInputLayoutTheme.setHintTextAppearance(R.style.AppTheme_TextFloatLabelAppearance);
            textInputLayoutTheme.setError(null);
        }
        if(strDesc.isEmpty()) {
            textInputLayoutDesc.setHintTextAppearance(R.style.AppTheme_TextErrorAppearance);
            textInputLayoutDesc.setErrorEnabled(true);
            textInputLayoutDesc.setError("Пожалуйста, заполните поле");
            state = false;
        }
        else {
            textInputLayoutDesc.setErrorEnabled(false);
            textInputLayoutDesc.setHintTextAppearance(R.style.AppTheme_TextFloatLabelAppearance);
            textInputLayoutDesc.setError(null);
        }
        return state;
    }

    // отправляем запрос на создание обращения
    private void sendRequest(Map<String, RequestBody> map, List<MultipartBody.Part> listImages) {
            // The text parts and file parts go in one multipart call.
            App.getEvdenixRuApi().createTicket(map, listImages).enqueue(new retrofit2.Callback<ResultCreateTicket>() {
                @Override
                public void onResponse(Call<ResultCreateTicket> call, Response<ResultCreateTicket> response) {
                    // The user may have left the screen while the request ran; there is nothing to
                    // show then.
                    if (getActivity() == null) return;
                    hidePrograssBar();
                    String strOut;
                    ResultCreateTicket resultCreateTicket = response.body();
                    if (resultCreateTicket != null) {
                        // On result 1, a toast is shown and SupportActivity is opened with page 1
                        // before the host activity finishes.
                        if (resultCreateTicket.getResult() == 1) {
                            strOut = "Ваше обращение отправлено";
                            Toast.makeText(getActivity(), strOut, Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(getActivity(), SupportActivity.class);
                            intent.putExtra("page", 1);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // Fields are marked only for result 0 with a non-empty message and a
                            // non-empty failed-id list. The message text itself is not shown, and
                            // any other reply only hides the spinner.
                            if (resultCreateTicket.getResult() == 0
                                    && resultCreateTicket.getMessage() != null
                                    && !resultCreateTicket.getMessage().isEmpty()
                                    && resultCreateTicket.getListFailedFieldId() != null
                                    && resultCreateTicket.getListFailedFieldId().size() > 0) {
                                List<Integer> listFailedFieldIdId = resultCreateTicket.getListFailedFieldId();
                                // Every field of the current theme is either marked or cleared, so
                                // marks left from an earlier attempt go away once the field is
                                // accepted.
                                for (TicketField ticketField : mListField) {
                                    if (listFailedFieldIdId.contains(ticketField.getFieldId())) {
                                        // если внутри полей пометить поле как ошибочное
                                        if (mMapEditTextField.get(ticketField.getFieldId()).getParent().getParent() instanceof TextInputLayout) {
                                            TextInputLayout textInputLayout = (TextInputLayout) mMapEditTextField.get(ticketField.getFieldId()).getParent().getParent();

                                            textInputLayout.setHintTextAppearance(R.style.AppTheme_TextErrorAppearance);
                                            textInputLayout.setErrorEnabled(true);
                                            textInputLayout.setError("Пожалуйста, заполните поле");
                                        }
                                    } else { // проверяемое поле не найдено в списке незаполненных
                                        // если внутри полей пометить ошибку как исчезнувшую
                                        TextInputLayout textInputLayout = (TextInputLayout) mMapEditTextField.get(ticketField.getFieldId()).getParent().getParent();
                                        textInputLayout.setErrorEnabled(false);
                                        textInputLayout.setHintTextAppearance(R.style.AppTheme_TextFloatLabelAppearance);
                                        textInputLayout.setError(null);
                                    }

                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultCreateTicket> call, Throwable t) {
                    // On a network failure, only the buttons are restored and no message is shown.
                    hidePrograssBar();
                }
            });
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first entry of the requested
            // array.
            case REQUEST_CODE_PERM_READ_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoSelectImage();
                }
            }
        }
    }

    @Override
    public void onOk(long timeInMillis, int id) {
        // The id is the field id the dialog was opened with. The same formatted date is shown in
        // the box and stored for sending.
        TextInputEditText textInputEditText = mMapEditTextField.get(id);
        String strDate = DateUtils.convertMillisToDate(timeInMillis);
        textInputEditText.setText(strDate);
        mMapValueDinamicField.put(id, strDate);
    }

    private void showProgressBar() {
        // The OK and Cancel buttons are hidden while the request runs, so the ticket cannot be
        // sent again until a result or failure brings them back.
        mProgressBar.setIndeterminate(true);
        mProgressBar.setProgress(100);
        mProgressBar.setVisibility(View.VISIBLE);
        mBTNOk.setVisibility(View.GONE);
        mBTNCancel.setVisibility(View.GONE);
    }

    /**
     * Called on every path that ends a send attempt, so the buttons always return.
     */
    private void hidePrograssBar() {
        mProgressBar.setVisibility(View.GONE);
        mBTNOk.setVisibility(View.VISIBLE);
        mBTNCancel.setVisibility(View.VISIBLE);
    }
}
