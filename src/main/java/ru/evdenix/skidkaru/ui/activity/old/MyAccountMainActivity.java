/*
 * Shows the signed-in user's cashback balance and waiting amounts, refreshes them from the server,
 * and runs the payout flow. Pressing the payout button starts ParseIsUserHavePay. Its reply either
 * opens a chain of phone-entry dialogs or goes straight to ParseGetPaySystem, which fetches the
 * payout tree, builds nested PaySystems through JArrToList and opens PaySystemListActivity. The
 * dialog chain is the continue dialog, then the email step, then the code step, then
 * SetPhoneNumberActivity. userId and checknum are read from files in onCreate and sent with each
 * of the three requests, and the static active flag tells late-arriving replies whether the screen
 * is still visible.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.model.Account;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.model.refactoring.PaySystems;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.ui.fragment.old.DialogFragmentMyAccount;
import ru.evdenix.skidkaru.ui.fragment.old.EnterTelForContinueDialogFragment;
import ru.evdenix.skidkaru.ui.fragment.old.EnterTelStep2SendEmailDialogFragment;
import ru.evdenix.skidkaru.ui.fragment.old.EnterTelStep3EnterCodeFromMailDialogFragment;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.DebugLog;
import ru.evdenix.skidkaru.utils.PublicConstant;

/**
 * Implements all three dialog listener interfaces so each step of the phone-entry chain calls back
 * into this activity, and the navigation listener so drawer clicks arrive in
 * onNavigationItemSelected.
 */
public class MyAccountMainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        EnterTelForContinueDialogFragment.MyDialogListener, EnterTelStep2SendEmailDialogFragment.MyDialogListener,
        EnterTelStep3EnterCodeFromMailDialogFragment.MyDialogListener{

    public static String LOG_TAG = "my_account";
    Button buttonGetMoney;
    DrawerLayout drawer;
    TextView  textBalanceTotal, textWaitingRub, textWaitingUsd, textWaitingEur;
    TextView textWaitingText;
    ImageView imageQuestion;
    /**
     * Static, so it is shared by every instance of this activity. It is true between onStart and
     * onStop, and the async tasks check it before showing dialogs or starting activities because
     * their replies can arrive after the screen has gone to the background.
     */
    static boolean active;
    /**
     * Both files are read with BaseFunction.openFileInt in onCreate. Their two numbers are sent
     * with every request, joined as userId + "C" + checknum in two of them.
     */
    private final static String FILEUSERID = "userid.txt";
    private final static String FILECHECKNUM = "checknum.txt";
    CircleImageView imageViewAvatar;
    TextView textViewNickUser, textViewEmailUser;
    Button textViewExit;
    EnterTelStep2SendEmailDialogFragment enterTelStep2;
    EnterTelForContinueDialogFragment enterTelDialogFragment;
    EnterTelStep3EnterCodeFromMailDialogFragment enterTelStep3;
    UserData userData;
    /**
     * userData_pay_histories_size stays 0 when the user data or its history list is missing, and
     * only ParseIsUserHavePay's fallback branch reads it.
     */
    int userId =0, checknum = 0, userData_pay_histories_size = 0;
    /**
     * valut is the suffix appended to rouble amounts, and onCreate always replaces the initial "P"
     * before update() runs. appVersion stays empty if the package lookup fails.
     */
    String valut = "P", appVersion = "";
    /**
     * A value of 1 makes onDialogOkEnterTelForContinue skip the email confirmation steps and go
     * straight to phone entry.
     */
    int isFromSocNet = 0;
    /**
     * An empty telNum means no phone is known, and the payout flow then has to show the phone
     * dialog. emailtoken holds the code confirmed in the third dialog step.
     */
    String telNum ="", emailtoken = "";
    /**
     * Token types for gotoChangePhoneActivity. They decide which extra key carries the token and
     * which "metka" value is sent to SetPhoneNumberActivity.
     */
    private static final int CODE_TOKEN_EMAIL = 0;
    private static final int CODE_TOKEN_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            // versionName is sent as appVersion in the payout-tree request. If the lookup throws,
            // the empty default is sent instead.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }  textBalanceTotal = (TextView) findViewById(R.id.textBalanceTotal);
        textWaitingRub = (TextView) findViewById(R.id.textWaitingRubRub);
        textWaitingUsd = (TextView) findViewById(R.id.textWaitingUsd);
        textWaitingEur = (TextView) findViewById(R.id.textWaitingEur);
        textWaitingText = (TextView) findViewById(R.id.textWaitingText);
        buttonGetMoney = (Button) findViewById(R.id.buttonGetMoney);
        imageQuestion = (ImageView) findViewById(R.id.imageQuestion);

        // Html.fromHtml underlines the label so it reads as a link. Tapping it opens
        // HistoryMainActivity with history_waiting_cash set to 1.
        textWaitingText.setText(Html.fromHtml("<u>В ожидании</u>"));
        textWaitingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyAccountMainActivity.this, HistoryMainActivity.class);
                intent.putExtra("history_waiting_cash", 1);
                startActivity(intent);
            }
        });

        imageQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                // The question icon only shows an informational dialog. It has no effect on the
                // balances or the payout flow.
                DialogFragmentMyAccount dialogFragmentAttention = new DialogFragmentMyAccount();
                dialogFragmentAttention.show(fm, "fragment_attention");
            }
        });

        // The app-wide user data may be null or incomplete here, which is why the reads below sit
        // in a try block.
        userData = App.getInstanceApp().getUserData();
        // Both ids are read before update() and before any task starts, because every request
        // built later embeds them.
        userId   = BaseFunction.openFileInt(FILEUSERID, this);
        checknum = BaseFunction.openFileInt(FILECHECKNUM, this);

        // Versions above KitKat get the rouble sign, and older ones get a plain letter P. Both
        // suffixes start with a space, so an amount is written as, for example, the formatted
        // number followed by " ₽".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            valut = " ₽";
        } else {
            valut = " P";
        }

        // A null anywhere along this chain throws NullPointerException, which is swallowed. Fields
        // assigned before the throw keep their values: for example, a null history list leaves
        // telNum and isFromSocNet set but the history size at 0.
        try {
            telNum = userData.getPhone();
            isFromSocNet = userData.getIsFromSocNet();
            userData_pay_histories_size = userData.getListPayHistory().size();
        } catch (NullPointerException e1){}

        // Draws the cached balances at once, before the ParseUserData refresh below has a chance
        // to replace them.
        update();

        buttonGetMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseFunction.isOnline(MyAccountMainActivity.this)) {
                    // The button is disabled to block a second check while this one runs. It is
                    // re-enabled in ParseGetPaySystem's reply handling or when the phone dialog is
                    // shown.
                    buttonGetMoney.setEnabled(false);
                    // THREAD_POOL_EXECUTOR lets this task run alongside ParseUserData instead of
                    // queueing behind it on AsyncTask's default serial executor.
                    new ParseIsUserHavePay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else{
                    Toast.makeText(getApplicationContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Balances are refreshed from the server only when online. Otherwise the cached values
        // drawn by update() stay on screen.
        if (BaseFunction.isOnline(this))
            new ParseUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // установка кнопки назад в toolbar и инициализация NavigationView
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();



        //установка полей в NavigationView и настройки кнопки входа/ифхода
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Добавление заголовка в НавБар
        View headerLayout = LayoutInflater.from(this).inflate(R.layout.nav_header_shop_main, null);
        // The header is inflated and added in code, so its views are looked up on headerLayout
        // rather than on the activity.
        navigationView.addHeaderView(headerLayout);
        imageViewAvatar = (CircleImageView) headerLayout.findViewById(R.id.imageViewAvatar);
        textViewNickUser = (TextView) headerLayout.findViewById(R.id.textViewNickUser);
        textViewEmailUser = (TextView) headerLayout.findViewById(R.id.textViewEmailUser);
        textViewExit = (Button) headerLayout.findViewById(R.id.textViewExit);

        ImageView imageViewShare = (ImageView) headerLayout.findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                try {
                    // The chooser lists every app that accepts plain text. If no app can handle
                    // the share intent, a toast is shown instead of crashing.
                    startActivity(Intent.createChooser(intent, "Порекомендовать приложение через:"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Произошла ошибка", Toast.LENGTH_SHORT).show();
                }
            }
        });


        textViewExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout first clears the user through ContentController. It then returns to
                // MainActivity with CLEAR_TOP, which removes the activities above it, and finishes
                // this screen.
                ContentController.getInstance().loginOutUser();
                Intent intent = new Intent(MyAccountMainActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Fills the drawer header from userData, which was already loaded above.
        UpdateNavigationFields();
        navigationView.setNavigationItemSelectedListener(this);



    }//..onCreate


    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the current activity in App. The equality checks in onPause and
        // onDestroy clear that reference only while it still points here, so they never wipe
        // another activity's registration.
        App.getInstanceApp().setCurrentActivity(this);
        // Redraws balances from the cached accounts every time the screen returns to the front,
        // including any that ParseUserData stored while the screen was hidden.
        update();
    }



    @Override
    protected void onPause()
    {
        if(this.equals(App.getInstanceApp().getCurrentActivity()))
            App.getInstanceApp().setCurrentActivity(null);
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy()
    {
        if(this.equals(App.getInstanceApp().getCurrentActivity()))
            App.getInstanceApp().setCurrentActivity(null);
        super.onDestroy();
    }

    /**
     * A null in the user info or avatar path throws and is swallowed, leaving the remaining header
     * views at their layout defaults. Both NO_CACHE policies make Picasso fetch the avatar again
     * each time instead of reusing a cached copy, and the image is resized to 70 by 70 before
     * display.
     */
    private void UpdateNavigationFields(){
        try {
            textViewNickUser.setText(getResources().getString(R.string.hello) + ", " + userData.getUserInfo().getNickname() + "!");
            textViewEmailUser.setText(userData.getUserInfo().getEmail());
            Picasso.with(this)
                    .load(Uri.parse(userData.getAvatarPath()))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.icon_logo_empty)
                    .resize(70, 70)
                    .noFade()
                    .into(imageViewAvatar);
        } catch (NullPointerException e){ }

    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void onSuperBackPressed(){
        super.onBackPressed();
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Обработка кликов по пунктам из navigation view
        int id = item.getItemId();

        if (id == R.id.nav_shops) {
            Intent intent = new Intent(MyAccountMainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_person_data) {
            Intent intent = new Intent(MyAccountMainActivity.this, PersonalDataMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_my_account) {

        } else if (id == R.id.nav__hystory) {
            Intent intent = new Intent(MyAccountMainActivity.this, HistoryMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_not_accrued_cashback) {
            Intent intent = new Intent(MyAccountMainActivity.this, SupportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_about_company) {
            if (BaseFunction.isOnline(this)) {
                Intent intent = new Intent(MyAccountMainActivity.this, HelpWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The page address is the R.string.mode base that the network tasks also use,
                // followed by a fixed path.
                intent.putExtra("URL", getResources().getString(R.string.mode) + "/about/");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_how_to_buy_on_ali) {
            if (BaseFunction.isOnline(this)) {
                Intent intent = new Intent(MyAccountMainActivity.this, HelpWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL", getResources().getString(R.string.mode) + "/mobile_info/?android");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_questions) {
            if (BaseFunction.isOnline(this)) {
                Intent intent = new Intent(MyAccountMainActivity.this, HelpWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL", getResources().getString(R.string.mode) + "/help/");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_start_page) {
            Intent intent = new Intent(MyAccountMainActivity.this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Does nothing unless the app reports an authenticated user. It shows the rouble balance plus
     * the rouble, dollar and euro waiting amounts, each passed through BaseFunction.decimalFormat
     * and followed by its currency sign.
     */
    public void update() {
        if (App.getInstanceApp().isStateUserAuth()) {
            Account accounts = App.getInstanceApp().getUserData().getAccounts();
            textBalanceTotal.setText(BaseFunction.decimalFormat(accounts.getRub().getBalance()) + valut);
            textWaitingRub.setText(BaseFunction.decimalFormat(accounts.getRub().getWaiting()) + valut);
            textWaitingUsd.setText(BaseFunction.decimalFormat(accounts.getUsd().getWaiting()) + " $");
            textWaitingEur.setText(BaseFunction.decimalFormat(accounts.getEur().getWaiting()) + " €");
        }
    }

    /**
     * The ids are sent as strings. An email token goes under "emailtoken" with metka 1, and a
     * phone token goes under "phoneToken" with metka 0. The new number comes back through
     * onActivityResult under the same request code.
     */
    private void gotoChangePhoneActivity(String token, int tokenType){
        Intent intent = new Intent(this, SetPhoneNumberActivity.class);
        intent.putExtra("user_id", String.valueOf(userId));
        intent.putExtra("checknum", String.valueOf(checknum));

        switch (tokenType){
            case CODE_TOKEN_EMAIL:
                intent.putExtra("emailtoken", token);
                intent.putExtra("metka", 1);
                break;
            case CODE_TOKEN_PHONE:
                intent.putExtra("phoneToken", token);
                intent.putExtra("metka", 0);
                break;
        }
        startActivityForResult(intent, PublicConstant.ActivityC.REQUEST_CODE_ACTIVITY_SET_PHONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the phone-setting screen is handled. Cancelled results and
        // other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == PublicConstant.ActivityC.REQUEST_CODE_ACTIVITY_SET_PHONE) {
            String newPhone = data.getStringExtra("newPhone");
            if (userData != null){
                // The new number is stored both in the shared userData and in telNum, so the next
                // payout check skips the phone dialog. The dialogs of the chain are then
                // dismissed, and ParseGetPaySystem continues the payout the user started.
                userData.setPhone(newPhone);
                Toast.makeText(getApplicationContext(), "Ваш номер установлен. Теперь вы можете выводить деньги, изменять email и номер телефона.", Toast.LENGTH_LONG).show();
                if (enterTelDialogFragment != null)
                    enterTelDialogFragment.dismiss();
                if (enterTelStep2 != null)
                    enterTelStep2.dismiss();
                telNum = newPhone;
                new ParseGetPaySystem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onDialogOkEnterTelForContinue() {
        // Users with isFromSocNet equal to 1 skip email confirmation and go straight to phone
        // entry with an empty email token. All other users get the email step dialog, which
        // receives the ids as string arguments.
        if (isFromSocNet==1){
            emailtoken = "";
            gotoChangePhoneActivity(emailtoken, CODE_TOKEN_EMAIL);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            enterTelStep2 = new EnterTelStep2SendEmailDialogFragment();
            Bundle args = new Bundle();
            args.putString("user_id", String.valueOf(userId));
            args.putString("checknum", String.valueOf(checknum));
            enterTelStep2.setArguments(args);
            enterTelStep2.show(fm, "fragment_enter_tel2");
        }
    }

    @Override
    public void onDialogOkEnterTelStep2SendEmail(String token, String timeToRepeat) {
        // The toast text is fixed. The timeToRepeat value from step 2 is passed to step 3 only as
        // an argument.
        Toast.makeText(getApplicationContext(), "Письмо отправлено. Повторная отправка письма возможна через 10 минут", Toast.LENGTH_LONG).show();
        FragmentManager fm = getSupportFragmentManager();
        enterTelStep3 = new EnterTelStep3EnterCodeFromMailDialogFragment();
        Bundle args = new Bundle();
        args.putString("user_id", String.valueOf(userId));
        args.putString("checknum", String.valueOf(checknum));
        args.putString("token", token);
        args.putString("timeToRepeat", timeToRepeat);
        enterTelStep3.setArguments(args);
        // The step 3 dialog is shown only when isStateLost() returns false. Otherwise the token
        // received from step 2 is not shown to the user in a dialog.
        if (!isStateLost())
            enterTelStep3.show(fm, "fragment_enter_tel3");
    }

    @Override
    public void onDialogOkEnterTelStep3EnterCodeFromMail(String emailtoken) {
        // The code confirmed in step 3 is kept in the field and forwarded as an email-type token
        // to the phone-setting screen.
        this.emailtoken = emailtoken;
        gotoChangePhoneActivity(this.emailtoken, CODE_TOKEN_EMAIL);
    }


    /**
     * Requests the tree of payout methods. doInBackground returns the raw body, or an empty string
     * when anything fails. onPostExecute parses that body on the main thread and either reports a
     * server error or opens PaySystemListActivity.
     */
    private class ParseGetPaySystem extends AsyncTask<Void, Void, String> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            // Делаем запрос
            try {
                DebugLog.d(LOG_TAG, "ParseGetPaySystem_start");
                android.os.Process.setThreadPriority(9);
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                URL url = new URL(getResources().getString(R.string.mode)+"/user/pay_request.php?");

                // Создаем урловое подключение и опредеояем тип запроса
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // The connection must open within 1 second and each read must finish within 5. A
                // timeout or any other exception leaves resultJson empty, and onPostExecute then
                // fails to parse it and re-enables the button.
                urlConnection.setConnectTimeout(1000);
                urlConnection.setReadTimeout(5000);
                // Если POST, то делаем так
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // For userId 42, checknum 7 and version 1.0, the body is
                // json=1&check=42C7&requestType=getTree&device=android&appVersion=1.0.
                String params1 = "json="+1+"&check="+userId+"C"+checknum+"&requestType=getTree&device="+"android"+"&appVersion="+appVersion;

                wr.writeBytes(params1);
                wr.flush();
                wr.close();

                // Читаем ответ
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                // readLine strips line breaks, so a multi-line reply is joined into one string.
                // JSON parsing is not affected by this.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            DebugLog.d(LOG_TAG, "ParseGetPaySystem_stop");
            String strPaySystemTitle = "", strItemTitle = "";
            PaySystems paySystem;
            JSONArray paySystemArray = null;
            JSONObject dataJsonObj = null;
            String typeId;

            try {
                // A reply with a "result" key is an error reply: it re-enables the button, and
                // result 0 also shows the server message. A reply without that key is the root of
                // the payout tree.
                dataJsonObj = new JSONObject(strJson);
                if (dataJsonObj.has("result")) {
                    buttonGetMoney.setEnabled(true);
                    if (dataJsonObj.getInt("result") == 0) {
                        Toast.makeText(getApplicationContext(), dataJsonObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Each entry of the root's "nodes" becomes a PaySystems built from parent_id,
                    // target_id, label, title and name. A missing title becomes an empty string,
                    // and the entry's subtree comes from JArrToList, or is null when it has no
                    // "nodes". A missing required key throws JSONException, which re-enables the
                    // button and opens nothing.
                    List<PaySystems> paySystemsList = new ArrayList<>();
                    typeId = dataJsonObj.getString("label");
                    paySystemArray = dataJsonObj.getJSONArray("nodes");
                    if (paySystemArray != null){
                        int arrSize = paySystemArray.length();
                        for (int j = 0; j < arrSize; j++) {
                            if (paySystemArray.getJSONObject(j).has("title")) {
                                strItemTitle = paySystemArray.getJSONObject(j).getString("title");
                            } else {strItemTitle = "";}
                            if (paySystemArray.getJSONObject(j).has("nodes")){
                                paySystemsList.add(new PaySystems(paySystemArray.getJSONObject(j).getInt("parent_id"),
                                        paySystemArray.getJSONObject(j).getString("target_id"),
                                        paySystemArray.getJSONObject(j).getString("label"),
                                        strItemTitle,
                                        paySystemArray.getJSONObject(j).getString("name"),
                                        JArrToList(paySystemArray.getJSONObject(j).getJSONArray("nodes"))));
                            } else {
                                paySystemsList.add(new PaySystems(paySystemArray.getJSONObject(j).getInt("parent_id"),
                                        paySystemArray.getJSONObject(j).getString("target_id"),
                                        paySystemArray.getJSONObject(j).getString("label"),
                                        strItemTitle,
                                        paySystemArray.getJSONObject(j).getString("name"),
                                        null));
                            }
                        }
                    }
                    buttonGetMoney.setEnabled(true);
                    if (dataJsonObj.has("title")) {
                        strPaySystemTitle = dataJsonObj.getString("title");
                    } else {strPaySystemTitle = "";}


                    // The root node is built the same way as its children and holds the list
                    // gathered above. That list is empty rather than null when "nodes" is an empty
                    // array.
                    paySystem = new PaySystems(dataJsonObj.getInt("parent_id"),
                            dataJsonObj.getString("target_id"),
                            dataJsonObj.getString("label"),
                            strPaySystemTitle,
                            dataJsonObj.getString("name"),paySystemsList);

                    // The list screen opens only while this screen is visible. Otherwise the
                    // parsed tree is dropped, although the button has already been re-enabled.
                    if (active) {
                        DebugLog.d(LOG_TAG, "Intent intentPay");
                        Intent intentPay = new Intent(getApplicationContext(), PaySystemListActivity.class);
                        // PAY_SYSTEM carries the whole tree, LABEL carries the root label, and
                        // INDEX starts at 0.
                        intentPay.putExtra("PAY_SYSTEM", paySystem);
                        intentPay.putExtra("LABEL", typeId);
                        intentPay.putExtra("INDEX", 0);
                        startActivity(intentPay);
                    }
                }
            } catch (JSONException e) {
                // An empty or unreadable reply lets the user try again.
                buttonGetMoney.setEnabled(true);
                e.printStackTrace();
            } catch (IllegalStateException ex){
            }
        }// onPostExecute
    }

    /**
     * Builds one level of the tree and recurses into each entry's "nodes", so the recursion depth
     * equals the tree depth. A null array gives an empty list. Because the catch wraps the whole
     * loop, a JSONException ends the level and returns the entries built so far, while a bad
     * grandchild shortens only its own nested list. For example, [A with nodes [B], C] gives A
     * holding [B with null children] followed by C with null children.
     */
    public List<PaySystems> JArrToList(JSONArray jsonArray){
        List<PaySystems> paySystemsList = new ArrayList<>();
        if (jsonArray != null){
            try {
                int arrSize = jsonArray.length();
                for (int j = 0; j < arrSize; j++) {
                    String itemTitle = "";
                    if (jsonArray.getJSONObject(j).has("title")) {
                        itemTitle = jsonArray.getJSONObject(j).getString("title");
                    }
                    if (jsonArray.getJSONObject(j).has("nodes")){
                        paySystemsList.add(new PaySystems(jsonArray.getJSONObject(j).getInt("parent_id"),
                                jsonArray.getJSONObject(j).getString("target_id"),
                                jsonArray.getJSONObject(j).getString("label"),
                                itemTitle,
                                jsonArray.getJSONObject(j).getString("name"),
                                JArrToList(jsonArray.getJSONObject(j).getJSONArray("nodes"))));
                    } else {
                        paySystemsList.add(new PaySystems(jsonArray.getJSONObject(j).getInt("parent_id"),
                                jsonArray.getJSONObject(j).getString("target_id"),
                                jsonArray.getJSONObject(j).getString("label"),
                                itemTitle,
                                jsonArray.getJSONObject(j).getString("name"),
                                null));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return paySystemsList;
    }


    /**
     * Asks the server whether the user has made a payout request before, then decides whether a
     * phone number must be collected before the payout tree is requested.
     */
    private class ParseIsUserHavePay extends AsyncTask<Void, Void, String> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            // Делаем запрос
            try {
                DebugLog.d(LOG_TAG, "ParseIsUserHavePay_start");
                android.os.Process.setThreadPriority(9);
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                URL url = new URL(getResources().getString(R.string.mode)+"/ajax/api_mobile.php?");

                // Создаем урловое подключение и опредеояем тип запроса
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Uses the same timeouts as the payout-tree request. Any failure returns an empty
                // string, which sends onPostExecute into its fallback branch.
                urlConnection.setConnectTimeout(1000);
                urlConnection.setReadTimeout(5000);
                // Если POST, то делаем так
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // For userId 42 and checknum 7, the body is action=getIsUserHavePay&chk=42C7.
                String params1 = "action="+"getIsUserHavePay"+"&chk="+userId+"C"+checknum;

                wr.writeBytes(params1);
                wr.flush();
                wr.close();

                // Читаем ответ
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            JSONObject dataJsonObj = null;
            try {
                DebugLog.d(LOG_TAG, "ParseIsUserHavePay_stop");
                dataJsonObj = new JSONObject(strJson);
                // When result is 1 and no phone is known, the phone dialog opens and the button is
                // re-enabled, because no request follows. When result is 1 with a phone, or any
                // other value, the flow goes on to ParseGetPaySystem. Each of these steps happens
                // only while active is true.
                int isHasDoneRequest = dataJsonObj.getInt("result");
                    if (isHasDoneRequest == 1) {
                        if (telNum.length() == 0) {
                            if (active) {
                                FragmentManager fm = getSupportFragmentManager();
                                enterTelDialogFragment = new EnterTelForContinueDialogFragment();
                                enterTelDialogFragment.show(fm, "fragment_enter_tel");
                                buttonGetMoney.setEnabled(true);
                            }
                        } else {
                            if (active)
                                new ParseGetPaySystem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        if (active)
                            new ParseGetPaySystem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply, including the empty string left by a network failure, falls
                // back to local data. With no payment history the flow goes straight to the payout
                // tree. Otherwise the phone check above is repeated, with the dialog gated by
                // isStateLost() instead of active.
                if (userData_pay_histories_size == 0) {
                        new ParseGetPaySystem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                        if (telNum.length() == 0) {
                            if (!isStateLost()) {
                                FragmentManager fm = getSupportFragmentManager();
                                enterTelDialogFragment = new EnterTelForContinueDialogFragment();
                                enterTelDialogFragment.show(fm, "fragment_enter_tel");
                                buttonGetMoney.setEnabled(true);
                            }
                        } else {
                            new ParseGetPaySystem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                }
            }catch (IllegalStateException ex){
            }
        }// onPostExecute
    }


    /**
     * Fetches the current balances in the background and stores them in the app-wide user data.
     * The screen is redrawn only if it is still visible.
     */
    private class ParseUserData extends AsyncTask<Void, Void, String> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            // Делаем запрос
            try {
                android.os.Process.setThreadPriority(9);
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                URL url = new URL(getResources().getString(R.string.mode)+"/ajax/api_mobile.php?");

                // Создаем урловое подключение и опредеояем тип запроса
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // Unlike the other two tasks, this one sets no read timeout. It also catches
                // OutOfMemoryError while reading, returning whatever resultJson holds at that
                // point.
                urlConnection.setConnectTimeout(1000);
                // Если POST, то делаем так
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // The ids go as separate fields here rather than joined with "C". For userId 42
                // and checknum 7, the body is action=getBalance&user_id=42&checknum=7.
                String params1 = "action="+"getBalance"+"&user_id="+userId+"&checknum="+checknum;
                wr.writeBytes(params1);
                wr.flush();
                wr.close();

                // Читаем ответ
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ex){
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            try{
                Account accounts;
                // A null result or a malformed reply leaves the cached accounts unchanged. New
                // accounts are stored even when the screen is hidden, and onResume draws them
                // later through update().
                accounts = UserData.parseAccountsFromJsonFile(strJson);
                if (accounts != null) {
                    App.getInstanceApp().getUserData().setAccounts(accounts);
                    if (active) {
                        update();
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (NullPointerException ex){}

        } // onPostExecute
    }




}
