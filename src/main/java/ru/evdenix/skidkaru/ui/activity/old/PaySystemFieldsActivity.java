/*
 * Builds a payout form at runtime from the payment-system JSON passed in the intent extra
 * JSON_STR: a ruble balance block, a heading, one label and input per entry of its "fields" array
 * with optional notes, and a submit button. Submit checks the inputs, locks the form and swaps in
 * edit and confirm buttons. Confirm calls onDialogOkConfirmPayDataDialogClick, which turns the
 * inputs into a form-encoded string in urlParameters and, after amount and connectivity checks,
 * runs ParseTransfer. ParseTransfer POSTs that string as a validate request and, on result 1,
 * opens ConfirmPayCodeDialogFragment with the returned token; the dialog's OK callback opens the
 * success screen. The confirm flow reads fieldsArr, editFieldsText, edtText and edtTSumma, so it
 * only works after onCreate has filled them.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.ui.fragment.old.ConfirmPayCodeDialogFragment;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.TextMaskClass;
import ru.evdenix.skidkaru.utils.TextWatcherMask;
import ru.evdenix.skidkaru.utils.TextWatcherMoney;

/**
 * The ConfirmPayCodeDialogFragment listener methods receive the code dialog's OK and back events.
 * The View.OnClickListener method is empty, because every click is handled by an anonymous
 * listener.
 */
@Deprecated
public class PaySystemFieldsActivity extends BaseActivity implements ConfirmPayCodeDialogFragment.MyDialogListener, View.OnClickListener{

    /**
     * Container for every generated view, in the order onCreate adds them; the submit handlers
     * enable and disable children by index, so that order matters.
     */
    private LinearLayout linearLayoutPay;
    private LinearLayout linearLayoutBalance;
    /**
     * Indexed by the field's position in fieldsArr, the amount field included. It is sized
     * fields_count + 3, but only the first fields_count slots are ever filled.
     */
    private EditText[] editFieldsText;
    /**
     * Holds only the non-amount inputs, packed in field order and indexed by editCount. After the
     * amount field its index runs one behind the field position, e.g. fields [phone, amount, card]
     * give edtText = [phone, card].
     */
    private EditText[] edtText;
    private EditText edtTSumma;
    private TextView txtVNewSumm;
    private Button btnConfirm;
    /**
     * Both strings are built in onDialogOkConfirmPayDataDialogClick and read by ParseTransfer on
     * its worker thread; urlParameters is also handed to the code dialog.
     */
    private String urlAddres;
    private String urlParameters;
    /**
     * Commission inputs given to TextWatcherMoney; each stays 0 when its JSON value is null.
     */
    private double percent;
    private double additional;
    private double minimal;
    /**
     * Read from local files as ints and turned into strings; they are sent together as the check
     * parameter, userId + 'C' + checknum.
     */
    private String checknum;
    private String userId;
    private static final String FILECHECKNUM = "checknum.txt";
    private static final String FILEUSERID = "userid.txt";
    private JsonArray fieldsArr = null;
    private String confirmText = "";
    private String commission_note = "";
    private String note = "";
    private TextView txtVcomm;
    /**
     * Currency suffix added to amounts and the balance; onCreate picks the variant by API level.
     */
    private String valut = "P";
    /**
     * Sum limits truncated to int from the JSON doubles, e.g. 99.9 becomes 99. A value of 0 comes
     * from a JSON null; the minimum check is skipped when min_sum is 0.
     */
    private int min_sum = 0;
    private int max_sum = 0;
    private double curr_usd = 0;
    private double curr_eur = 0;
    private int isFromSocNet = 0;
    private int targetId = 0;
    /**
     * 16sp converted to pixels; used as the left and right margin of the generated views.
     */
    private int margin = 0;
    /**
     * Number of generated views after the first child that the submit and edit handlers disable
     * and re-enable. It counts the balance block but not the heading, so indices 1..viewsCount
     * reach from the heading through the last field view.
     */
    private int viewsCount = 0;
    /**
     * Cursor into edtText while building the form; onDialogOkConfirmPayDataDialogClick resets it
     * and walks the array again in the same order.
     */
    private int editCount = 0;
    private int fields_count = 0;
    private int textChange = 0;
    private ProgressBar progressBar;
    private Button btnRed, btnConf;
    private EditText edtTComm;
    /**
     * Mask of the amount field; stays null when the field has no usable mask, and is passed to
     * TextWatcherMoney either way.
     */
    private TextMaskClass.TextMask textMaskSumma;
    private TextView txtVcommConfirm;
    private TextView txtVnote;

    /**
     * Balance line refreshed by update(); it is null until onCreate reaches the balance block.
     */
    private TextView tvBalance;
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_system_fields);

        linearLayoutPay = (LinearLayout) findViewById(R.id.content_pay_system_fields);

        // Fixed to portrait, so no rotation rebuilds this dynamically built form.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //отступ для всех вьюшек

        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  16, getResources().getDisplayMetrics());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton imageButton = null;
        try {
            // Reads the toolbar's private navigation button by reflection and gives it a listener
            // that calls the superclass back behaviour directly.
            Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            imageButton = (ImageButton) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            PaySystemFieldsActivity.super.onBackPressed();
            }
        });

        // Shows the ruble sign above KitKat and a Latin " P" at KitKat and below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            valut = " ₽";
        }else{
            valut = " P";
        }

        userData = ((App) PaySystemFieldsActivity.this.getApplicationContext()).getUserData();

        // The stored ints are used only as strings, for the check parameter of the request.
        userId = String.valueOf(BaseFunction.openFileInt(FILEUSERID, this));
        checknum = String.valueOf(BaseFunction.openFileInt(FILECHECKNUM, this));

        // If userData is null, the exception is swallowed and isFromSocNet stays 0.
        try {
            isFromSocNet = userData.getIsFromSocNet();
        }catch (NullPointerException e){}

        int btnWeight = 1;

        //параметры разметки для разных вьюшек формы
        LinearLayout.LayoutParams viewParamsReq = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams viewParamsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams viewParamsView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams viewParamsBtnConfirm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams viewParamsBtnRed = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams viewParamsBtnConf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        viewParamsReq.setMargins(margin, 0, margin, 0);
        viewParamsView.setMargins(margin, 0, margin, 0);
        // These top and bottom margins (16, 32) are raw pixels, unlike the side margin.
        viewParamsText.setMargins(margin, 16, margin, 0);
        viewParamsBtnConfirm.setMargins(margin, 32, margin, 16);
        viewParamsBtnRed.weight = btnWeight;
        viewParamsBtnConf.weight = btnWeight;
        viewParamsBtnRed.setMargins(margin, 32, margin, 16);
        viewParamsBtnConf.setMargins(margin, 32, margin, 16);


        String json = getIntent().getStringExtra("JSON_STR");

        try {
            Gson gson = new Gson();
            // The checks below catch only explicit JSON nulls. An absent key yields Java null and
            // the next call throws NullPointerException, which ends setup in the catch at the
            // bottom and leaves the views built up to that point. A missing extra does the same,
            // because obj is then null.
            JsonObject obj  = gson.fromJson(json, JsonObject.class);
            setTitle(obj.get("name").getAsString());

            targetId = getIntent().getIntExtra("TARGET_ID", 0);


            double minSum = 0;
            if(obj.get("min_sum") != JsonNull.INSTANCE){
                minSum = obj.get("min_sum").getAsDouble();
            }
            // The cast drops the fraction, e.g. a min_sum of 100.5 is shown and checked as 100.
            min_sum = (int) minSum;

            double maxSum = 0;
            if(obj.get("max_sum") != JsonNull.INSTANCE){
                maxSum = obj.get("max_sum").getAsDouble();
            }
            max_sum = (int) maxSum;

            percent = 0;
            if(obj.get("percent") != JsonNull.INSTANCE){
                percent = obj.get("percent").getAsDouble();
            }

            additional = 0;
            if(obj.get("additional") != JsonNull.INSTANCE){
                additional = obj.get("additional").getAsDouble();
            }

            minimal = 0;
            if(obj.get("minimal") != JsonNull.INSTANCE){
                minimal = obj.get("minimal").getAsDouble();
            }


            note = "";
            if(obj.get("note") != JsonNull.INSTANCE){
                note = obj.get("note").getAsString();
            }

            // Each element needs name, label or holder, mask, note and max_len entries; the loop
            // below reads them without a has() check.
            fieldsArr = obj.get("fields").getAsJsonArray();


            fields_count = fieldsArr.size();
            if(isFromSocNet == 0) {
                editFieldsText = new EditText[fields_count + 3];
            }else{
                editFieldsText = new EditText[fields_count + 3];
            }

            edtText = new EditText[fields_count];

            // Balance block; submit later collapses it to zero height and edit restores it.
            linearLayoutBalance = new LinearLayout(this);
            linearLayoutBalance.setOrientation(LinearLayout.VERTICAL);
            linearLayoutBalance.setBackgroundResource(R.color.background_material_light);

            LinearLayout.LayoutParams lpBalance = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView txtV = new TextView(this);
            txtV.setText("Доступно для вывода");
            txtV.setTextSize(18);
            txtV.setTextColor(Color.parseColor("#565656"));
            txtV.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // 32sp above the caption, converted to pixels like the side margin.
            lp.setMargins(margin, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,  getResources().getDisplayMetrics()), margin, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0,  getResources().getDisplayMetrics()));
            txtV.setLayoutParams(lp);
            linearLayoutBalance.addView(txtV);
            tvBalance = new TextView(this);

            // Reads the ruble account balance; a null userData or account throws here and stops
            // setup in the catch below.
            String balanceStr = BaseFunction.decimalFormat(userData.getAccounts().getRub().getBalance()) + valut;
            tvBalance.setText(balanceStr);
            tvBalance.setTextSize(22);
            tvBalance.setTypeface(Typeface.DEFAULT_BOLD);
            tvBalance.setTextColor(Color.parseColor("#575757"));
            tvBalance.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams layoutBalance = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layoutBalance.setMargins(margin, 0, margin, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,  getResources().getDisplayMetrics()));
            tvBalance.setLayoutParams(layoutBalance);
            linearLayoutBalance.addView(tvBalance);
            linearLayoutBalance.setLayoutParams(lpBalance);
            linearLayoutPay.addView(linearLayoutBalance);
            // The balance block is counted, but the heading added next is not, which lines
            // viewsCount up with the getChildAt(i + 1) loops.
            viewsCount++;

            txtVcomm = new TextView(this);
            confirmText = note;

            // Read with has(), so an absent commission_note leaves the empty default instead of
            // throwing.
            if(obj.has("commission_note")){
                commission_note = obj.get("commission_note").getAsString();
            }

            // Heading: note, commission note, then the range, e.g. min 100 and max 15000 give
            // "Укажите сумму от 100 до 15000 ₽".
            txtVcomm.setText(confirmText+"\n"+commission_note+"\nУкажите сумму от "+min_sum+" до "+max_sum+valut+"\n");
            txtVcomm.setLayoutParams(viewParamsText);
            txtVcomm.setTextColor(Color.BLACK);
            txtVcomm.setTextSize(14);
            linearLayoutPay.addView(txtVcomm);






            // For each field this adds a label, one input and an optional note, and counts each of
            // them in viewsCount.
            for (int i = 0; i < fieldsArr.size(); i++){

                JsonObject objField = fieldsArr.get(i).getAsJsonObject();
                TextView textView = new TextView(this);
                // A field is the amount field whenever its name contains "amount"; its label shows
                // the sum range instead of the JSON label.
                if (objField.get("name").getAsString().contains("amount")){
                    textView.setText("Укажите сумму от "+min_sum+" до "+max_sum+valut);
                } else {
                    textView.setText(objField.get("label").getAsString());
                }

                textView.setTextColor(getResources().getColor(R.color.text_color));
                textView.setLayoutParams(viewParamsText);
                linearLayoutPay.addView(textView);
                viewsCount++;


                if (objField.get("name").getAsString().contains("amount")) {
                    edtTSumma = new EditText(this);
                    // Number, decimal and signed flags, so the keyboard allows a point and a
                    // minus.
                    edtTSumma.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

                    // The sum mask is applied only when the mask is not JSON null and its text
                    // does not contain "null". It uses a space as its placeholder, whereas other
                    // fields use "_".
                    if (objField.get("mask") != JsonNull.INSTANCE && !objField.get("mask").getAsString().contains("null")) {
                        TextMaskClass textMaskClass = new TextMaskClass();
                        textMaskSumma = textMaskClass.new TextMask(" ");
                        textMaskSumma.setMask(objField.get("mask").getAsString(), " ");
                        edtTSumma.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                EditText edt = (EditText) view;
                                // Strips a leading "+7" and every non-digit, e.g. "+7 (9__)"
                                // becomes "9"; an empty result means the user entered nothing.
                                String text = edt.getText().toString().replaceAll("^(\\+7)|\\D+", "");

                                if (hasFocus) {
                                    // On gaining focus with no digits, the mask with its
                                    // placeholders is shown and the cursor goes to the start. On
                                    // losing focus with no digits, the field is cleared so the
                                    // hint shows again.
                                    if (text.length() == 0) {
                                        edt.setText(textMaskSumma.getTextWithHolder());
                                        edt.setSelection(0);
                                    }
                                } else {
                                    if (text.length() == 0) {
                                        edt.setText("");
                                    }
                                }
                            }
                        });
                    }
                    // The input's hint is the field's "holder" value.
                    edtTSumma.setHint(objField.get("holder").getAsString());
                    edtTSumma.setBackgroundResource(R.drawable.edit_border);
                    LinearLayout.LayoutParams viewParamsEdtS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
                    viewParamsEdtS.setMargins(margin, 16, margin, 16);
                    edtTSumma.setTextSize(14);
                    edtTSumma.setPadding(16, 16, 16, 16);
                    edtTSumma.setLayoutParams(viewParamsEdtS);
                    edtTSumma.setTextColor(getResources().getColor(R.color.text_color));
                    edtTSumma.setMaxLines(1);
                    // setMaxWidth takes pixels, so max_len limits the view width, not the number
                    // of characters.
                    edtTSumma.setMaxWidth(objField.get("max_len").getAsInt());
                    linearLayoutPay.addView(edtTSumma);
                    // Stored at the field's own position so the submit check can reach it by
                    // index.
                    editFieldsText[i] = edtTSumma;
                    viewsCount++;
                    // When commission_payer is 1, a read-only total line is added for
                    // TextWatcherMoney to fill. Otherwise edtTComm stays null and the watcher
                    // receives null.
                    if (obj.get("commission_payer").getAsInt() == 1) {
                        txtVNewSumm = new TextView(this);
                        txtVNewSumm.setText(" Итого, с учётом комиссии," + valut);
                        txtVNewSumm.setTextColor(getResources().getColor(R.color.text_color));
                        txtVNewSumm.setLayoutParams(viewParamsText);
                        linearLayoutPay.addView(txtVNewSumm);
                        viewsCount++;
                        edtTComm = new EditText(this);
                        edtTComm.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // Not clickable, not focusable and disabled, so only the watcher writes
                        // the total.
                        edtTComm.setClickable(false);
                        edtTComm.setTextColor(getResources().getColor(R.color.text_color));
                        edtTComm.setFocusable(false);
                        edtTComm.setEnabled(false);
                        edtTComm.setHint("0.00");
                        edtTComm.setLayoutParams(viewParamsView);
                        linearLayoutPay.addView(edtTComm);
                        viewsCount++;

                        percent = 0;
                        if(obj.get("percent") != JsonNull.INSTANCE){
                            percent = obj.get("percent").getAsDouble();
                        }

                        additional = 0;
                        if(obj.get("additional") != JsonNull.INSTANCE){
                            additional = obj.get("additional").getAsDouble();
                        }

                        minimal = 0;
                        if(obj.get("minimal") != JsonNull.INSTANCE){
                            minimal = obj.get("minimal").getAsDouble();
                        }

                    }



                    // The commission values and limits are passed as primitives, so later changes
                    // to these fields do not reach the watcher.
                    edtTSumma.addTextChangedListener(new TextWatcherMoney(edtTSumma, edtTComm, textMaskSumma, percent, additional, minimal, min_sum, max_sum, valut));

                } else{
                    edtText[editCount] = new EditText(this);
                    String maskStr = null;
                    // A JSON-null mask leaves maskStr null, which selects the unmasked branch
                    // below.
                    if(objField.get("mask") != JsonNull.INSTANCE){
                        maskStr = objField.get("mask").getAsString();
                    }
                    if (maskStr != null) {
                        // The input type comes from substrings of the name: "phone" gives the
                        // phone keypad, "card" gives digits, and anything else gets a raw numeric
                        // type.
                        if(objField.get("name").getAsString().contains("phone")) {
                            edtText[editCount].setInputType(InputType.TYPE_CLASS_PHONE);
                        }else if(objField.get("name").getAsString().contains("card")) {
                            edtText[editCount].setInputType(InputType.TYPE_CLASS_NUMBER);
                        }else{
                            edtText[editCount].setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        final TextMaskClass textMaskClass = new TextMaskClass();
                        // Non-amount masks use "_" as the placeholder, and the field starts out
                        // showing the mask.
                        final TextMaskClass.TextMask textMask = textMaskClass.new TextMask("_");
                        textMask.setMask(objField.get("mask").getAsString(), "_");

                        edtText[editCount].setText(textMask.getTextWithHolder());

                        edtText[editCount].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                EditText edt = (EditText) view;
                                String text = edt.getText().toString().replaceAll("^(\\+7)|\\D+", "");

                                if (hasFocus) {

                                    if (text.length() == 0) {
                                        edt.setText(textMask.getTextWithHolder());

                                        // Puts the cursor on the first "_" placeholder of the
                                        // restored mask.
                                        edt.setSelection(edt.getText().toString().indexOf("_"));
                                    }
                                } else {
                                    if (text.length() == 0) {
                                        edt.setText("");
                                    }
                                }
                            }
                        });



                        // Tells TextWatcherMask to use its phone handling only when the input type
                        // is exactly TYPE_CLASS_PHONE.
                        int maskedForPhone = 0;
                        if (edtText[editCount].getInputType() == InputType.TYPE_CLASS_PHONE){
                            maskedForPhone = 1;
                        }
                        final TextWatcherMask textWatcherMask = new TextWatcherMask(edtText[editCount], textMask, maskedForPhone);

                        edtText[editCount].addTextChangedListener(textWatcherMask);
                    }else{
                        // Unmasked fields get the same name-based types, except that the fallback
                        // is plain text.
                        edtText[editCount].setMaxWidth(objField.get("max_len").getAsInt());
                        if(objField.get("name").getAsString().contains("phone")){
                            edtText[editCount].setInputType(InputType.TYPE_CLASS_PHONE);
                        }else if(objField.get("name").getAsString().contains("card")){
                            edtText[editCount].setInputType(InputType.TYPE_CLASS_NUMBER);
                        }else{
                            edtText[editCount].setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }
                    edtText[editCount].setHint(objField.get("holder").getAsString());
                    edtText[editCount].setBackgroundResource(R.drawable.edit_border);
                    LinearLayout.LayoutParams viewParamsEdt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
                    viewParamsEdt.setMargins(margin, 16, margin, 16);
                    edtText[editCount].setTextSize(14);
                    edtText[editCount].setPadding(16, 16, 16, 16);

                    edtText[editCount].setTextColor(getResources().getColor(R.color.text_color));
                    edtText[editCount].setLayoutParams(viewParamsEdt);
                    edtText[editCount].setMaxLines(1);
                    linearLayoutPay.addView(edtText[editCount]);
                    // The same view goes into editFieldsText at the field position and into
                    // edtText at editCount, which then advances.
                    editFieldsText[i] = edtText[editCount];
                    editCount++;
                    viewsCount++;
                }




                // An optional blue note under the field; a JSON-null note adds nothing.
                String noteStr = null;
                if(objField.get("note") != JsonNull.INSTANCE){
                    noteStr = objField.get("note").getAsString();
                }
                if(noteStr != null) {
                    TextView txtVnote = new TextView(this);
                    txtVnote.setText(objField.get("note").getAsString());
                    txtVnote.setTextColor(Color.parseColor("#247ebf"));
                    txtVnote.setTextSize(14);
                    txtVnote.setLayoutParams(viewParamsReq);
                    linearLayoutPay.addView(txtVnote);
                    viewsCount++;
                }

            }


            //кнока отпарвки формы
            btnConfirm = new Button(this);
            // The submit button is added after the field loop and is not counted in viewsCount.
            btnConfirm.setText("Получить деньги");

            btnConfirm.setLayoutParams(viewParamsBtnConfirm);
            btnConfirm.setBackgroundColor(Color.parseColor("#247ebf"));
            btnConfirm.setTextColor(Color.WHITE);
            linearLayoutPay.addView(btnConfirm);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Masked fields count as empty when they hold no digits after the
                    // "+7"/non-digit strip. Unmasked fields count as empty only when their text is
                    // empty. Each field is checked by its own rule wherever the amount field stands;
                    // the amount is checked below.
                    boolean error = false; //наличие пустых полей
                    for(int i = 0; i < fieldsArr.size(); i++){
                        JsonObject objField = fieldsArr.get(i).getAsJsonObject();
                        if (objField.get("name").getAsString().contains("amount")) continue;
                        String maskStr = null;
                        if(objField.get("mask") != JsonNull.INSTANCE){
                            maskStr = objField.get("mask").getAsString();
                        }
                        if (maskStr != null) {
                            // Example: a phone mask showing "+7 (___) ___-__-__" strips to "" and
                            // is marked as empty.
                            if (editFieldsText[i].getText().toString().replaceAll("^(\\+7)|\\D+", "").length() == 0) {
                                error = true;
                                editFieldsText[i].setBackgroundResource(R.drawable.edit_border_error);
                            }
                        } else {
                            if (editFieldsText[i].getText().toString().length() == 0) {
                                error = true;
                                editFieldsText[i].setBackgroundResource(R.drawable.edit_border_error);
                            }
                        }
                    }

                    // An amount without digits is cleared so its hint shows, and it gets the error
                    // border.
                    if (edtTSumma.getText().toString().replaceAll("^(\\+7)|\\D+", "").length() == 0) {
                        error = true;
                        edtTSumma.setText("");
                        edtTSumma.setBackgroundResource(R.drawable.edit_border_error);
                    }

                    if (!error){
                        // With no errors, the form switches to confirm mode: the balance block
                        // collapses to zero height, submit is removed, the views are disabled and
                        // the heading asks the user to check the data.
                        LinearLayout.LayoutParams lpBalance0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        linearLayoutBalance.setLayoutParams(lpBalance0);
                        linearLayoutPay.removeView(btnConfirm);
                        try{
                        txtVnote.setTextColor(Color.GRAY);
                    }catch (NullPointerException e){}
                        for(int i = 0; i < viewsCount; i++ ) {
                            // Skips child 0, the balance block, and disables the heading and every
                            // field view.
                            linearLayoutPay.getChildAt(i + 1).setEnabled(false);
                        }
                        txtVcomm.setText("Подтвердите правильность введённых данных");
                        txtVcomm.setTypeface(Typeface.DEFAULT_BOLD);
                        txtVcomm.setTextSize(18);

                        //добавление кнопок
                        final LinearLayout linLayoutBtn = new LinearLayout(PaySystemFieldsActivity.this);
                        linLayoutBtn.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        linLayoutBtn.setLayoutParams(linParams);
                        linearLayoutPay.addView(linLayoutBtn);

                        btnRed = new Button(PaySystemFieldsActivity.this);
                        btnRed.setText("Изменить");

                        btnRed.setLayoutParams(viewParamsBtnRed);
                        btnRed.setBackgroundColor(Color.parseColor("#247ebf"));
                        btnRed.setTextColor(Color.WHITE);
                        linLayoutBtn.addView(btnRed);

                        btnConf = new Button(PaySystemFieldsActivity.this);
                        btnConf.setText("Подтвердить");

                        btnConf.setLayoutParams(viewParamsBtnConf);
                        btnConf.setBackgroundColor(Color.parseColor("#247ebf"));
                        btnConf.setTextColor(Color.WHITE);
                        linLayoutBtn.addView(btnConf);

                        // Shares the confirm button's layout so it takes that button's place while
                        // the request runs.
                        progressBar =new ProgressBar(PaySystemFieldsActivity.this);
                        progressBar.setLayoutParams(viewParamsBtnConf);
                        linLayoutBtn.addView(progressBar);
                        progressBar.setVisibility(View.GONE);
                        progressBar.setIndeterminate(true);

                        //обработчики для кнопок
                        btnConf.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // The spinner is shown first; every failure path in the request
                                // code hides it again.
                                enableProgressBar();
                                onDialogOkConfirmPayDataDialogClick();
                            }
                        });
                        btnRed.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view){
                                // Undoes confirm mode: restores the balance height, removes the
                                // button row, re-enables the views, restores the heading and
                                // re-adds submit at the end.
                                LinearLayout.LayoutParams lpBalance0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                linearLayoutBalance.setLayoutParams(lpBalance0);
                                linearLayoutPay.removeView(linLayoutBtn);
                                try{
                                txtVnote.setTextColor(Color.parseColor("#247ebf"));
                            }catch (NullPointerException e){}

                                for(int i = 0; i < viewsCount; i++ ) {
                                    linearLayoutPay.getChildAt(i+1).setEnabled(true);
                                }
                                // The loop above re-enabled every view, so the commission total is
                                // made read-only again.
                                if(edtTComm != null){
                                    edtTComm.setEnabled(false);
                                }
                                linearLayoutPay.removeView(txtVcommConfirm);
                                txtVcomm.setText(confirmText+"\n"+commission_note+"\nУкажите сумму от "+min_sum+" до "+max_sum+valut+"\n");
                                txtVcomm.setTypeface(Typeface.DEFAULT);
                                txtVcomm.setTextSize(14);
                                linearLayoutPay.addView(btnConfirm);
                            }
                        });
                    }else{
                        Toast.makeText(PaySystemFieldsActivity.this, "Пожалуйста, заполните пустые поля", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch ( NullPointerException e){
            e.printStackTrace();
        } catch (JsonSyntaxException e){
            setTitle("Ошибка");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity and refreshes the balance each time
        // it returns to the foreground.
        App.getInstanceApp().setCurrentActivity(this);
        update();
    }

    @Override
    protected void onPause() {
        // Clears the registration only if this screen is still current, so one registered later is
        // left alone.
        if(equals(App.getInstanceApp().getCurrentActivity())){
            App.getInstanceApp().setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(equals(App.getInstanceApp().getCurrentActivity())){
            App.getInstanceApp().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    private void enableProgressBar(){
        // Does nothing until submit has created the button row and spinner.
        if(btnConf != null && btnRed != null && progressBar != null){
            btnConf.setVisibility(View.GONE);
            btnRed.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The spinner is indeterminate, so this progress value is not shown.
            progressBar.setProgress(100);
        }
    }

    private void disableProgressBar(){
        if(btnConf != null && btnRed != null && progressBar != null){
            progressBar.setVisibility(View.GONE);
            btnConf.setVisibility(View.VISIBLE);
            btnRed.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDialogOkConfirmClick() {
        // Called when the code dialog succeeds: opens the success screen with the system note as
        // its description and feedback enabled, then leaves this screen.
        Intent intent = new Intent(this, SuccessReceivingMoneyActivity.class);
        intent.putExtra("TITLE", "Перевод денежных средств успешно осуществлён");
        intent.putExtra("DESCR", note);
        intent.putExtra("DESCR2", "");
        intent.putExtra("FEEDBACK", 1);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onDialogBackClick() {

    }

    /**
     * Rebuilds urlParameters from the current inputs on every confirm tap, so edits made after
     * "Изменить" are sent.
     */
    public void onDialogOkConfirmPayDataDialogClick() {
        urlAddres = getResources().getString(R.string.mode)+"/user/pay_request.php?";
        // Example: userId "15", checknum "3" and targetId 7 give "json=1&check=15C3&operator=7".
        urlParameters = "json=1&check="+userId+'C'+checknum+"&operator="+targetId;

        // Resets the cursor so edtText is read in the same order onCreate filled it.
        editCount = 0;
        int hasEmptyField = 0; // наличие пустых полей
        try {

            for(int i = 0; i < fieldsArr.size(); i++) {
                JsonObject objField = fieldsArr.get(i).getAsJsonObject();
                // Each field adds "&name=" with the JSON name used unencoded as the key, followed
                // by the encoded value.
                urlParameters += "&" + objField.get("name").getAsString() + "=";
                String maskStr = null;
                if(objField.get("mask") != JsonNull.INSTANCE){
                    maskStr = objField.get("mask").getAsString();
                }
                if (maskStr != null) {
                    if (objField.get("name").getAsString().contains("phone")) {
                        // Values are URL-encoded, so a "+" is sent as %2B and not read as a space.
                        urlParameters += Uri.encode(edtText[editCount].getText().toString());
                        editCount++;
                    } else if(objField.get("name").getAsString().contains("card")) {
                        urlParameters += Uri.encode(edtText[editCount].getText().toString());
                        editCount++;
                    }else if (objField.get("name").getAsString().contains("amount")) {
                        // The amount is read from edtTSumma, with any "_" removed.
                        urlParameters += Uri.encode(edtTSumma.getText().toString().replaceAll("_", ""));
                    }else {
                        // Other masked fields are sent with their "_" placeholders removed, e.g.
                        // "12__" is sent as "12".
                        urlParameters += Uri.encode(edtText[editCount].getText().toString().replaceAll("_", ""));
                        editCount++;
                    }
                } else {
                    // Only unmasked fields can mark the form as incomplete here. Masked fields
                    // were already checked by the confirm button. An unmasked amount field is read
                    // by its position and does not advance editCount.
                    urlParameters += Uri.encode(editFieldsText[i].getText().toString());
                    if(editFieldsText[i].getText().toString().length() == 0){
                        hasEmptyField = 1;
                    }
                    if (!objField.get("name").getAsString().contains("amount")) editCount++;
                }
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        if(BaseFunction.isOnline(this)) {
            String sum = "0";
            try {
                // An empty amount counts as "0"; a null edtTSumma only hides the spinner and keeps
                // "0".
                String sumText = edtTSumma.getText().toString();
                if(sumText.length() >= 1)   sum = sumText;
            }catch (NullPointerException e){
                disableProgressBar();
            }
            // Only the minimum is checked here, e.g. with min_sum 100 an amount of 50 shows the
            // toast and restores the buttons; when min_sum is 0 the check is skipped.
            if (Double.parseDouble(sum) < min_sum && min_sum > 0) {
                Toast.makeText(this.getApplicationContext(), "Указанная сумма меньше минимальной", Toast.LENGTH_SHORT).show();
                disableProgressBar();
            }else{
                if(hasEmptyField == 1){
                    Toast.makeText(this.getApplicationContext(), "Все поля должны быть заполнены", Toast.LENGTH_SHORT).show();
                    disableProgressBar();
                }else {
                    // Connectivity is checked again just before the request starts.
                    if (BaseFunction.isOnline(this)) {
                        new ParseTransfer().execute();
                    } else {
                        Toast.makeText(this, "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                        disableProgressBar();
                    }
                }
            }
        }else{
            Toast.makeText(PaySystemFieldsActivity.this.getApplicationContext(), "Отсутствует интернет-соединение!", Toast.LENGTH_SHORT).show();
            disableProgressBar();
        }
    }

    /**
     * Runs the validate request off the main thread and handles the reply on it.
     */
    private class ParseTransfer extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        /**
         * Stays "" when the request fails; onPostExecute then fails to parse it and shows the
         * transfer error toast.
         */
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            // получаем данные с внешнего ресурса
            try {

                URL url = new URL(urlAddres);
                // соединяемся
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(
                        urlConnection.getOutputStream());
                // Sends the built parameters plus requestType=validate and an empty token and
                // verify_code; the dialog gets urlParameters without these three.
                wr.writeBytes(urlParameters+"&requestType=validate&token=&verify_code=");
                wr.flush();
                wr.close();

                // читаем данные в поток
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                StringBuffer buffer = new StringBuffer();
                // Joins the response lines without separators, which a single JSON object
                // tolerates.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                // Выводим в переменную resultJson
                resultJson = buffer.toString();

                // закрываем поток
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            // преобразуем результат в объект JSONObject

            try {
                JSONObject dataJsonObj = new JSONObject(strJson);


                // Result 0 shows the server message; result 1 opens the code dialog; any other
                // value only hides the spinner below.
                int success = dataJsonObj.getInt("result");
                if(success == 0) {
                    String errorMsg = dataJsonObj.getString("message");
                    Toast.makeText(PaySystemFieldsActivity.this.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                } else if(success == 1){
                    FragmentManager fragmentManager = getFragmentManager();
                    ConfirmPayCodeDialogFragment fragment = new ConfirmPayCodeDialogFragment();
                    Bundle bundle = new Bundle();

                    String token = dataJsonObj.getString("token");
                    String timeToRepeat = "0";
                    // timeToRepeat is optional and defaults to "0". Any value containing "-1" is
                    // also turned into "0", e.g. "-1" becomes "0".
                    boolean isTimeToRepeat = dataJsonObj.has("timeToRepeat");
                    if(isTimeToRepeat){
                        timeToRepeat = dataJsonObj.getString("timeToRepeat");
                        try {
                            if(timeToRepeat.contains("-1")){
                                timeToRepeat = "0";
                            }
                        } catch (IllegalStateException e){
                        }
                    }

                    bundle.putString("timeToRepeat", timeToRepeat);
                    bundle.putString("token", token);
                    // The dialog receives the token, the resend delay and the parameters for its
                    // own request.
                    bundle.putString("urlParameters", urlParameters);
                    fragment.setArguments(bundle);

                    // The dialog is skipped when isStateLost() reports true.
                    if(!PaySystemFieldsActivity.this.isStateLost())
                        fragment.show(fragmentManager, "fragment_enter_code");

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Also reached when strJson is "" after a failed request.
                Toast.makeText(PaySystemFieldsActivity.this.getApplicationContext(), "Ошибка перевода", Toast.LENGTH_LONG).show();
                disableProgressBar();
            }
            // Runs after every reply, so the edit and confirm buttons come back even while the
            // code dialog is open.
            disableProgressBar();
        }
    }

    /**
     * Refreshes the balance text from userData; any exception leaves the previous text, and the
     * call does nothing until tvBalance exists.
     */
    public void update() {
        try {
            if(tvBalance != null) {
                String balanceStr = BaseFunction.decimalFormat(userData.getAccounts().getRub().getBalance()) + valut;
                tvBalance.setText(balanceStr);
            }
        }catch (Exception e){}
    }
}
