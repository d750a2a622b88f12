/*
 * Dialog fragment that confirms a payment with a code sent to the user. It reads a token, a wait
 * in seconds and request parameters from its arguments, posts the typed code through
 * ParseSendCode, and can ask for a new code through ParseTransfer. A CountDownTimer kept in static
 * fields shows the remaining wait as mm:ss and, when it ends, brings back the resend link. The
 * timer and its views are static and shared by every instance. Back, dismiss, cancel and an
 * accepted code each cancel the timer and null it, so the next onCreateView can start a fresh one.
 * Results reach the host activity through MyDialogListener.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evdenix.skidkaru.R;

public class ConfirmPayCodeDialogFragment extends DialogFragment
        implements View.OnClickListener {

    // поле ввода кода
    EditText editTextCode;
    // сообщение от сервера
    TextView textMessage;
    // время ожидания

    static String timeToRepeat = "0";
    /**
     * These are static so the static MyCountDownTimer can reach them; each new view replaces them,
     * and a running timer writes to whichever views were stored last.
     */
    static TextView textSendCodeRepeat, textTimer;
    private static MyCountDownTimer mCountDownTimer;
    private static long mRemainMillis;

    int position;

    /**
     * Set to true when a countdown starts and to false in onFinish.
     */
    private static boolean mIsRunning;

    /**
     * Session token from the arguments, replaced when ParseTransfer receives a new one.
     */
    String token="";

    private MyDialogListener mListener;

    // Хранение url адреса и параметров запроса
    String urlAddres,urlParameters,urlParametersBundle;
    Map<String, String> mMapParam = new HashMap<>();

    Activity activity1 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // создать контейнер для всех элементов
        View view = inflater.inflate(R.layout.dialog_fragment_confirm_tel_after_reg_code, container);
        // The arguments must hold the string keys token, timeToRepeat and urlParameters;
        // timeToRepeat must be a whole number of seconds, since it is later passed to
        // Integer.parseInt.
        Bundle args = getArguments();
        token = args.getString("token");
        timeToRepeat = args.getString("timeToRepeat");
        urlParameters = args.getString("urlParameters");
        // This body is built once here, and ParseTransfer sends it with the current token
        // appended, so a token received later reaches it too.
        urlParametersBundle = urlParameters + "&requestType=validate&verify_code=" + "&token=";
        // получить ссылку на активити
        activity1 = getActivity();

        // получить ссылку на поле ввода кода
        editTextCode = (EditText)view.findViewById(R.id.editTextTel);
        textSendCodeRepeat = (TextView)view.findViewById(R.id.textSendCodeRepeat);
        textTimer = (TextView)view.findViewById(R.id.textTimer);
        // Stays hidden until one of the delayed tasks below makes it visible.
        textTimer.setVisibility(View.INVISIBLE);
        // получить ссылку на сообщение от сервера
        textMessage = (TextView)view.findViewById(R.id.textMessage);

        // получение ссылок на кнопки для работы с ними
        view.findViewById(R.id.buttonOk).setOnClickListener(this);
        view.findViewById(R.id.buttonBack).setOnClickListener(this);

        getDialog().setTitle("Введите код");

        // Only the buttons and back navigation close the dialog, and each of those paths cancels
        // the timer.
        getDialog().setCanceledOnTouchOutside(false);

        // A countdown starts only if none exists, after COUNTDOWN_START_DELAY (1000 ms). For
        // example, timeToRepeat "120" gives 120000 ms with 1000 ms ticks.
        if( mCountDownTimer == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int time = Integer.parseInt(timeToRepeat);
                    time*=1000;
                    mCountDownTimer = new MyCountDownTimer(time, 1000);
                    textTimer.setVisibility(View.VISIBLE);
                    mCountDownTimer.start();
                    mIsRunning = true;
                }
            }, ConfirmPayCodeDialogFragment.COUNTDOWN_START_DELAY);
        }else{
            // если таймер запущен
            Toast.makeText(
                    activity1,
                    "Отправка нового сообщения возможна только по истечении" +
                            Integer.parseInt(timeToRepeat)/60 + "минут",
                    Toast.LENGTH_LONG).show();
        }

            // Shows the timer text after 2000 ms whether or not a new countdown was started, so a
            // timer kept from an earlier instance is displayed in the new view too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textTimer.setVisibility(View.VISIBLE);
                }
            }, 2000);



        // Each tap on the resend link starts a new ParseTransfer; its result updates the token and
        // restarts the countdown.
        textSendCodeRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // повторная отправка кода
                ConfirmPayCodeDialogFragment.ParseTransfer parseTransfer = new ConfirmPayCodeDialogFragment.ParseTransfer();
                parseTransfer.execute();
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.buttonOk:
                String editTextCodeText = editTextCode.getText().toString();
                // Verification goes to the same pay_request.php endpoint as the resend request,
                // under the base address taken from the mode string resource.
                urlAddres = getResources().getString(R.string.mode) +
                        "/user/pay_request.php?";

                // The verification type, token and typed code are appended to urlParameters and
                // stored back in it, because ParseSendCode reads the request body from that field.
                urlParameters = urlParameters + "&requestType=verifyCode&token=" + token + "&verify_code=" + editTextCodeText;
                new ConfirmPayCodeDialogFragment.ParseSendCode().execute();
                break;

            case R.id.buttonBack:
                // Clearing the static timer lets the next dialog start its own countdown instead
                // of showing the wait toast.
                if(mCountDownTimer!=null){
                    mCountDownTimer.cancel();
                    mCountDownTimer=null;
                }
                ((MyDialogListener) getActivity()).onDialogBackClick();
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the host activity: onDialogOkConfirmClick runs after the server accepts the
     * code, and onDialogBackClick runs when Back is pressed.
     */
    public interface MyDialogListener {
        void onDialogOkConfirmClick();
        void onDialogBackClick();
    }

    /**
     * Delay in milliseconds before a countdown starts, used both when the dialog opens and after a
     * resend.
     */
    static final int COUNTDOWN_START_DELAY = 1000;

    /**
     * Requests a new code by posting urlParametersBundle with the current token, then restarts the
     * countdown with the wait the server returns.
     */
    private class ParseTransfer extends AsyncTask<Void, Void, String> {

        /**
         * These are set in doInBackground. resultJson stays empty if any step throws, and
         * onPostExecute then fails to parse it and only logs the error.
         */
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(getResources().getString(R.string.mode) +
                "/user/pay_request.php?");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                // отправка данных
                DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream ());
                // urlParametersBundle ends with "token=", so appending the field gives that
                // parameter its current value.
                wr.writeBytes (urlParametersBundle + token);
                wr.flush ();
                wr.close ();
                // Получение данных
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Newlines are dropped, which JSON does not need between tokens.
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

                dataJsonObj = new JSONObject(strJson);
                // getInt throws JSONException when result is missing, and the catch then skips
                // every update.
                int resultPreReg = dataJsonObj.getInt("result");

                // показать сообщение сервера
                if( resultPreReg == 0){

                    String message = dataJsonObj.getString("message");
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(message + "");

                }else{
                    // Only result 10 means a new code was sent; any other non-zero value changes
                    // nothing.
                    if( resultPreReg == 10) {

                        token = dataJsonObj.getString("token");
                        if (dataJsonObj.has("timeToRepeat")) {
                            timeToRepeat = dataJsonObj.getString("timeToRepeat");
                            // A wait containing -1 becomes 0, so parseInt below gets a number and
                            // the new countdown finishes at once, bringing the resend link back.
                            if (timeToRepeat.contains("-1")) {
                                timeToRepeat = "0";
                            }
                        }

                        textTimer.setVisibility(View.VISIBLE);
                        textSendCodeRepeat.setVisibility(View.INVISIBLE);
                        String secondStr;
                        // Shows whole minutes until the first tick: "120" gives "2:00" and "90"
                        // gives "1:00".
                        secondStr = Integer.parseInt(timeToRepeat) / 60 + ":00";
                        textTimer.setText(secondStr + "");

                        // After the same one-second delay, a timer for the new wait is created and
                        // stored in the static field, where Back, dismiss and cancel can stop it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int time = Integer.parseInt(timeToRepeat);
                                time *= 1000;
                                mCountDownTimer = new MyCountDownTimer(time, 1000);

                                mCountDownTimer.start();
                                mIsRunning = true;
                            }
                        }, ConfirmPayCodeDialogFragment.COUNTDOWN_START_DELAY);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ParseSendCode extends AsyncTask<Void, Void, String> {

        /**
         * Posts urlParameters, as built by the OK handler, to urlAddres; an exception leaves
         * resultJson empty.
         */
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {

            try {
                URL url = new URL(urlAddres);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // урлу нужен выходной стрим, чтоб отдавать данные серверу
                urlConnection.setDoOutput(true);

                // отправка данных
                DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream ());
                wr.writeBytes (urlParameters);
                wr.flush ();
                wr.close ();
                // Получение данных

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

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
                dataJsonObj = new JSONObject(strJson);
                // 1 means the code was accepted and 0 carries a message to show; other values are
                // ignored.
                int resultSendCode = dataJsonObj.getInt("result");
                // код подтверждён
                if( resultSendCode == 1){

                    // getActivity returns null once the fragment is detached, and then neither the
                    // callback nor dismiss runs.
                    MyDialogListener listener = (MyDialogListener) getActivity();
                    if (listener != null) {
                        listener.onDialogOkConfirmClick();
                    }
                    // выход из диалога; a dialog left by its activity is closed already

                    if(mCountDownTimer!=null){
                        mCountDownTimer.cancel();
                        mCountDownTimer=null;
                    }

                    if (listener != null) {
                        dismiss();
                    }

                }else {

                    if( resultSendCode == 0){
                        // показать сообщение сервера
                        String message = dataJsonObj.getString("message");
                        textMessage.setVisibility(View.VISIBLE);
                        textMessage.setText(message + "");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nulling the timer on dismiss is what lets the next onCreateView start a countdown, and
        // it also makes onFinish skip its view changes.
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
            mCountDownTimer=null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back navigation cancels the dialog through here, so the timer is stopped the same way as
        // on dismiss.
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
            mCountDownTimer=null;
        }
        super.onCancel(dialog);
    }

    /**
     * Being static, it reaches the fragment only through the static fields: it writes the
     * remaining time into textTimer and, at the end, swaps the timer text for the resend link.
     */
    public static class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // The null check skips the swap when Back, dismiss or cancel has already cleared the
            // static timer.
            if(mCountDownTimer!=null){
                mCountDownTimer.cancel();
                mCountDownTimer=null;
                mIsRunning = false;
                textTimer.setVisibility(View.INVISIBLE);
                textSendCodeRepeat.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The remaining time goes out as mm:ss, with parts under 10 padded with a leading
            // zero. For example, 125400 ms gives 125 s, which is 2 min and 5 s, shown as 02:05.
            mRemainMillis = millisUntilFinished;
            long seconds,minutes;
            seconds = millisUntilFinished/1000;
            minutes = seconds / 60;
            String secondStr="" + minutes;
            seconds = seconds % 60;
            secondStr = secondStr + ":";
            String shour="" + seconds;
            if(minutes < 10){
                secondStr = "0" + secondStr;
            }
            if(seconds < 10){
                shour = "0" + shour;
            }
            secondStr = secondStr + shour;

            textTimer.setText(secondStr + "");

        }
    }
}
