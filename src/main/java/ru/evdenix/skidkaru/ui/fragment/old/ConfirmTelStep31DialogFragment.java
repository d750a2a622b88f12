/*
 * Shows a dialog where the user types a confirmation code sent to a phone, posts it to the
 * server's api_mobile.php endpoint, and reports success to the hosting activity through
 * MyDialogListener. onCreateView reads every request input from the arguments bundle and starts a
 * static MyCountDownTimer for the resend delay; when the timer finishes, the resend link appears.
 * The OK button builds a form-encoded body and runs one of two AsyncTasks, chosen by "metka":
 * changePhone or verifyCurrPhone. The resend link runs ParseTransfer, which replaces phoneToken
 * and restarts the countdown. The timer and the two timer TextViews are static, so they are shared
 * by all instances, which is why each close path cancels the timer and sets it to null.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.content.Context;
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

import androidx.fragment.app.DialogFragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evdenix.skidkaru.R;

public class ConfirmTelStep31DialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText editTextCode;
    /**
     * Static so that the static nested MyCountDownTimer can reach it; each onCreateView overwrites
     * it with the newly inflated view.
     */
    static TextView textSendCodeRepeat;
    static TextView textTimer;
    TextView textMessage;
    String urlAddresChTel;
    String urlAddresChTel2;
    String urlParametersChTel;
    String urlParametersChTel2;
    private MyDialogListener mListener;
    String userId = "";
    String checknum = "";
    String phone = "";
    String phoneToken = "";
    /**
     * Resend delay in seconds as a decimal string; it goes through Integer.parseInt wherever it is
     * used, so non-numeric text throws NumberFormatException at that point.
     */
    static String timeToRepeat = "0";
    private static boolean mIsRunning;
    /**
     * Last millisecond value passed to onTick.
     */
    private static long mRemainMillis;
    /**
     * Also serves as the "countdown already active" marker: onCreateView starts a new timer only
     * while this is null.
     */
    private static ConfirmTelStep31DialogFragment.MyCountDownTimer mCountDownTimer;
    /**
     * Chooses the OK request: true sends changePhone through ParseChangeTelSendTelTrue, false
     * sends verifyCurrPhone through ParseChangeTelSendTelFalse.
     */
    boolean metka;
    String emailtoken = "";
    String phoneChainToken = "";
    /**
     * Activity captured when the view is created, used as the listener when getActivity() returns
     * null inside an AsyncTask callback.
     */
    Activity activity1 = null;
    /**
     * Read from "m_int". Value 2 loads phoneChainToken, and 1 together with metka loads
     * emailtoken; in onClick, 1 sends emailChainToken and any other value sends phoneChainToken.
     */
    int phoneChangeMode = 0;

    /**
     * Complete request body, posted unchanged by ParseTransfer when the user asks for a new code.
     */
    String urlParametersBundle;
    int position;

    static final int COUNTDOWN_START_DELAY = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_confirm_tel_after_reg_code, container);
        // Assumes arguments were set; a missing key yields null for strings, false for booleans
        // and 0 for ints.
        Bundle arguments = getArguments();
        userId = arguments.getString("user_id");
        checknum = arguments.getString("checknum");
        phone = arguments.getString("phone");
        phoneToken = arguments.getString("phoneToken");
        timeToRepeat = arguments.getString("timeToRepeat");
        metka = arguments.getBoolean("metka");
        phoneChangeMode = arguments.getInt("m_int");
        urlParametersBundle = arguments.getString("urlParametersBundle");
        if (phoneChangeMode==2){
            phoneChainToken = arguments.getString("phoneChainToken");
        }
        if (metka&&phoneChangeMode==1){
            emailtoken = arguments.getString("emailtoken");
        }
        editTextCode = v.findViewById(R.id.editTextTel);
        textSendCodeRepeat = v.findViewById(R.id.textSendCodeRepeat);
        textTimer = v.findViewById(R.id.textTimer);
        // Hidden at first; it becomes visible from the delayed runnables below.
        textTimer.setVisibility(View.INVISIBLE);
        textMessage = v.findViewById(R.id.textMessage);

        activity1 = getActivity();

        View buttonOk = v.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
        View buttonBack = v.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        getDialog().setTitle("Введите код");
        getDialog().setCanceledOnTouchOutside(false);

        //Обратный отчет
        if (mCountDownTimer == null) {
            // A countdown starts only when no static timer is alive. Example: timeToRepeat "120"
            // gives 120000 ms with one-second ticks, displayed from 02:00 downwards.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final long currentTimeToRepeat = Integer.parseInt(timeToRepeat) * 1000;
                    mCountDownTimer = new MyCountDownTimer(currentTimeToRepeat, 1 * 1000);
                    textTimer.setVisibility(View.VISIBLE);
                    mCountDownTimer.start();
                    mIsRunning = true;
                }
            }, COUNTDOWN_START_DELAY);

        } else {
            // A timer left from an earlier instance is still running, so the user gets a toast
            // instead. The minutes come from integer division: "300" gives 5 and "90" gives 1.
            Context context = activity1;
            CharSequence text = "Отправка нового сообщения возможна только по истечении"+Integer.parseInt(timeToRepeat)/60+"минут";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        // Makes the timer text visible after 2 s in both branches, so it also shows when an
        // existing timer is reused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textTimer.setVisibility(View.VISIBLE);
            }
        }, 2000);

        // Each tap starts a new ParseTransfer that posts urlParametersBundle; the link itself is
        // hidden only after the server answers with result 10.
        textSendCodeRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmTelStep31DialogFragment.ParseTransfer parse = new ConfirmTelStep31DialogFragment.ParseTransfer();
                parse.execute();
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                // Hides any earlier error before checking the new input.
                textMessage.setVisibility(View.INVISIBLE);
                String code = editTextCode.getText().toString();
                // The only check is for emptiness; the typed code is appended to the body as it
                // is.
                if (code.length() == 0) {
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText("Поле с кодом не должно быть пустым");
                } else {
                    if (metka) {
                        // The base address comes from the R.string.mode resource. The parameters
                        // travel in the POST body, not after the "?".
                        urlAddresChTel = getResources().getString(R.string.mode) + "/ajax/api_mobile.php?";
                        if (phoneChangeMode==1){
                            urlParametersChTel = "action=changePhone&user_id=" + userId + "&checknum=" + checknum + "&pwd=&phone=" + phone + "&emailChainToken=" + emailtoken + "&phoneToken=" + phoneToken + "&phoneTokenCode=" + code;
                        }
                        else {
                            urlParametersChTel = "action=changePhone&user_id=" + userId + "&checknum=" + checknum + "&pwd=&phone=" + phone + "&phoneChainToken=" + phoneChainToken + "&phoneToken=" + phoneToken + "&phoneTokenCode=" + code;
                        }
                        ParseChangeTelSendTelTrue parse = new ConfirmTelStep31DialogFragment.ParseChangeTelSendTelTrue();
                        parse.execute();
                    } else {
                        urlAddresChTel2 = getResources().getString(R.string.mode) + "/ajax/api_mobile.php?";
                        urlParametersChTel2 = "action=verifyCurrPhone&user_id=" + userId + "&checknum=" + checknum + "&pwd=&phoneToken=" + phoneToken + "&phoneTokenCode=" + code;
                        ParseChangeTelSendTelFalse parse = new ConfirmTelStep31DialogFragment.ParseChangeTelSendTelFalse();
                        parse.execute();
                    }

                }

                break;
            case R.id.buttonBack:
                // Cancels before dismiss; because the field is then null, the same cleanup in
                // onDismiss does nothing.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onCancel(dialog);
    }

    /**
     * The host activity must implement this. The one-argument form receives the confirmed phone
     * after changePhone; the two-argument form receives the new phoneToken and an empty string
     * after verifyCurrPhone.
     */
    public interface MyDialogListener {
        void onDialogOkConfirmTelStep3Click(String phone);
        void onDialogOkConfirmTelStep3Click(String phone, String emailtoken);
    }

    /**
     * Static, so it holds no fragment reference and works only through the static fields of the
     * outer class.
     */
    public static class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // Runs only while the static field is set. It clears the running state, hides the
            // countdown and shows the resend link.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
                mIsRunning = false;
                textTimer.setVisibility(View.INVISIBLE);
                textSendCodeRepeat.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Example: 125400 ms gives 125 s, which is 2 min and 5 s, displayed as "02:05". Values
            // of 100 minutes or more print three digits.
            mRemainMillis = millisUntilFinished;
            long mils = millisUntilFinished;
            mils = mils / 1000;
            long mins = mils / 60;
            String sMins = mins + "";
            long sec = mils % 60;
            String ssec = sec + "";
            if (mins < 10) {
                sMins = "0" + mins;
            }
            if (sec < 10) {
                ssec = "0" + sec;
            }
            textTimer.setText(sMins + ":" + ssec);
        }
    }

    /**
     * Posts the changePhone body and returns the raw response. Any exception leaves resultJson as
     * "", so onPostExecute hits a JSONException, prints it and leaves the UI unchanged.
     */
    private class ParseChangeTelSendTelTrue extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {

                URL url = new URL(urlAddresChTel);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // writeBytes writes only the low byte of each char, so the body goes out as single
                // bytes.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParametersChTel);
                wr.flush();
                wr.close();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Lines are joined with no separator, which keeps JSON parseable.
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

            JSONObject mainObject = null;
            try {
                mainObject = new JSONObject(strJson);


                // getInt throws JSONException when "result" is absent; values other than 0 and 1
                // change nothing.
                int result = mainObject.getInt("result");
                if (result == 1) {
                    String result_phone = mainObject.getString("phone");

                    try {
                        // If getActivity() returns null, the cast succeeds but the call throws
                        // NullPointerException, which is caught and retried with activity1. A host
                        // that does not implement the interface causes an uncaught
                        // ClassCastException.
                        mListener = (ConfirmTelStep31DialogFragment.MyDialogListener) getActivity();
                        mListener.onDialogOkConfirmTelStep3Click(result_phone);
                    } catch (NullPointerException ignored) {
                        mListener = (ConfirmTelStep31DialogFragment.MyDialogListener) activity1;
                        mListener.onDialogOkConfirmTelStep3Click(result_phone);
                    }

                    // Stops the countdown before closing, so the static timer does not carry over
                    // to a later dialog.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                    dismiss();

                } else if (result == 0) {
                    // The server message is shown and the dialog stays open so the user can
                    // correct the code.
                    String result_message = mainObject.getString("message");
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(result_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same request and response flow as ParseChangeTelSendTelTrue, but it posts verifyCurrPhone
     * and, on success, passes the returned phoneToken instead of a phone.
     */
    private class ParseChangeTelSendTelFalse extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {

                URL url = new URL(urlAddresChTel2);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParametersChTel2);
                wr.flush();
                wr.close();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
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

            JSONObject mainObject2 = null;
            try {
                mainObject2 = new JSONObject(strJson);

                int result = mainObject2.getInt("result");

                if (result == 1) {
                    String result_phoneToken = mainObject2.getString("phoneToken");
                    try {
                        mListener = (ConfirmTelStep31DialogFragment.MyDialogListener) getActivity();
                        mListener.onDialogOkConfirmTelStep3Click(result_phoneToken, "");
                    } catch (NullPointerException ignored) {
                        mListener = (ConfirmTelStep31DialogFragment.MyDialogListener) activity1;
                        mListener.onDialogOkConfirmTelStep3Click(result_phoneToken, "");
                    }
                    // Here dismiss runs before the cancel; with the null check, either onDismiss
                    // or this block cancels the timer, and the field always ends up null.
                    dismiss();
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }

                } else if (result == 0) {
                    String result_message = mainObject2.getString("message");
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(result_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    //------------------------------- повторная отправка кода ---------------------------------
    private class ParseTransfer extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // Результирующий JSON
        String resultJson = "";


        /**
         * getResources() is called on the worker thread. If it throws because the fragment is
         * detached, the catch returns "", and onPostExecute then only logs a JSONException.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {

                URL url = new URL(getResources().getString(R.string.mode) + "/ajax/api_mobile.php?");

                // Создание соединения
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParametersBundle);
                wr.flush();
                wr.close();

                // Чтение входящего JSON в виде строки
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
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

            JSONObject mainObject = null;
            try {
                mainObject = new JSONObject(strJson);

                int result = mainObject.getInt("result");
                // Result 0 shows the server message. Result 10 means a new code was sent. Any
                // other value does nothing.
                if (result == 0) {
                    String result_message = mainObject.getString("message");
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(result_message);
                } else if (result == 10) {
                    // Replaces the token so that the next OK press verifies against the newly sent
                    // code.
                    phoneToken = mainObject.getString("phoneToken");

                    if (mainObject.has("timeToRepeat")) {
                        timeToRepeat = mainObject.getString("timeToRepeat");

                        // Any value containing "-1" becomes "0"; for example "-1" or "-15" both
                        // give a zero-length countdown that finishes at once and shows the resend
                        // link again.
                        if (timeToRepeat.contains("-1")) {
                            timeToRepeat = "0";
                        }
                    }

                    textTimer.setVisibility(View.VISIBLE);
                    textSendCodeRepeat.setVisibility(View.INVISIBLE);
                    // Preview shown during the one-second start delay: "120" gives "2:00" and "90"
                    // gives "1:00", because seconds are dropped and minutes are not padded. The
                    // first onTick then replaces it with the padded format.
                    textTimer.setText(Integer.parseInt(timeToRepeat)/60 + ":00");
                    // The countdown starts after COUNTDOWN_START_DELAY (1 s), the same delay used
                    // in onCreateView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The static field gets a new timer built from the possibly updated
                            // timeToRepeat; for example "60" gives 60000 ms.
                            final long currentTimeToRepeat = Integer.parseInt(timeToRepeat) * 1000;
                            mCountDownTimer = new MyCountDownTimer(currentTimeToRepeat, 1 * 1000);
                            mCountDownTimer.start();
                            mIsRunning = true;
                        }
                    }, COUNTDOWN_START_DELAY);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
