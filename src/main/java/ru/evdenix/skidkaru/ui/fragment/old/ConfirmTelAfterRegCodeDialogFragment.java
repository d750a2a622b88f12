/*
 * This dialog takes the confirmation code sent after registration and posts it with the account
 * data as an "action=changeEmail" request. It can also ask the server for a new code once a
 * countdown ends. The arguments bundle supplies the user data, the resend wait in seconds and a
 * prebuilt resend request body. One static MyCountDownTimer shows the remaining wait in textTimer.
 * Back, dismiss, cancel, a successful confirmation and the timer's own finish each cancel it and
 * set it to null. Two AsyncTasks send the requests in the background and read the JSON reply on
 * the main thread: result 1 tells the host activity and closes, result 0 shows the server message,
 * and a resend result of 10 stores a new phone token and restarts the countdown.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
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

public class ConfirmTelAfterRegCodeDialogFragment extends DialogFragment implements View.OnClickListener {

    private MyDialogListener mListener;
    int position;
    EditText editTextCode;
    String urlAddresChEmail;
    String urlParametersChEmail;
    TextView textMessage;
    String phoneToken = "";
    String userId, checknum, nickname, email, password;
    /**
     * The resend wait is kept as a string of whole seconds. It is static, so it is shared with
     * every instance and with the timer callbacks.
     */
    static String timeToRepeat = "0";
    /**
     * These are static because MyCountDownTimer is a static nested class and can reach only static
     * fields. Each onCreateView points them at the newest dialog's views.
     */
    static TextView textSendCodeRepeat, textTimer;
    String urlParametersBundle;
    /**
     * A null value means no countdown is active; onCreateView relies on this to decide whether to
     * start one. mRemainMillis is updated on every tick, and mIsRunning is set on start and
     * cleared on finish.
     */
    private static MyCountDownTimer mCountDownTimer;
    private static boolean mIsRunning;
    private static long mRemainMillis;
    /**
     * This is the delay in milliseconds between building the view and starting a countdown.
     */
    static final int COUNTDOWN_START_DELAY = 1000;
    Activity activity1 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_fragment_confirm_tel_after_reg_code, container);
        // getArguments() must be non-null and must hold "timeToRepeat", because the contains check
        // below dereferences it.
        Bundle args = getArguments();
        phoneToken = args.getString("phone_token");
        userId = args.getString("user_id");
        checknum = args.getString("checknum");
        nickname = args.getString("mCategoryName");
        email = args.getString("email");
        password = args.getString("pwd");
        timeToRepeat = args.getString("timeToRepeat");
        urlParametersBundle = args.getString("urlParametersBundle");

        // Any value containing "-1" means no wait, so it is replaced with "0" and gives a
        // zero-length countdown.
        if (timeToRepeat.contains("-1")) {
            timeToRepeat = "0";
        }
        editTextCode = (EditText) v.findViewById(R.id.editTextTel);
        textSendCodeRepeat = (TextView) v.findViewById(R.id.textSendCodeRepeat);
        textTimer = (TextView) v.findViewById(R.id.textTimer);
        textTimer.setVisibility(View.INVISIBLE);
        textMessage = (TextView) v.findViewById(R.id.textMessage);
        activity1 = getActivity();
        v.findViewById(R.id.buttonOk).setOnClickListener(this);
        v.findViewById(R.id.buttonBack).setOnClickListener(this);

        // Touching outside does not close the dialog, so the timer is cleared only by the Back,
        // dismiss, cancel and success paths.
        getDialog().setTitle("Введите код");
        getDialog().setCanceledOnTouchOutside(false);

        // A countdown starts only when no shared timer exists. Otherwise an earlier one is still
        // running, and the toast gives the wait in whole minutes: "300" shows 5 and "90" shows 1.
        if (mCountDownTimer == null ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, "90" gives 90000 ms with one-second ticks. A non-numeric value
                    // makes parseInt throw inside the posted Runnable.
                    final int millis = Integer.parseInt(timeToRepeat) * 1000;
                    mCountDownTimer = new MyCountDownTimer(millis, 1000);
                    textTimer.setVisibility(View.VISIBLE);
                    mCountDownTimer.start();
                    mIsRunning = true;

                }
            }, COUNTDOWN_START_DELAY);
        } else {
            Toast.makeText(activity1, "Отправка нового сообщения возможна только по истечении" +Integer.parseInt(timeToRepeat)/60 +"минут", Toast.LENGTH_LONG).show();
        }
        // The timer text is made visible after two seconds in both branches, including the one
        // that did not start a new countdown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textTimer.setVisibility(View.VISIBLE);
            }
        }, 2000);

        // The resend link posts the body from the arguments unchanged. ParseTransfer's reply may
        // replace the token and the wait.
        textSendCodeRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ParseTransfer().execute();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                String changeEmailCode = editTextCode.getText().toString();

                // The request is built at click time so that it includes the code just typed. The
                // typed values are URL-encoded, so "+", "&" or "%" in them reach the server as typed.
                urlAddresChEmail = getResources().getString(R.string.mode) + "/ajax/api_mobile.php?";
                urlParametersChEmail = "action=changeEmail" + "&user_id="+ userId +"&checknum=" + checknum + "&mCategoryName="+ Uri.encode(nickname) +"&language_id=0&"
                        + "email="+ Uri.encode(email) +"&pwd="+ Uri.encode(password) +"&phoneToken="+ phoneToken +"&phoneTokenCode="+ Uri.encode(changeEmailCode);

                new ParseChangeEmailSendCode().execute();
                break;
            case R.id.buttonBack:
                // The shared timer is cleared here so it stops writing to this dialog's views, and
                // so the null check in onCreateView lets the next dialog start a fresh countdown.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                dismiss();
                break;
        }
    }

    //реализуем интерфейс, который содержит методы, определенные
    //для нажатия кнопок в диалоге
    public interface MyDialogListener {
        void onDialogOkConfirmTelClick();
        void onDialogBackClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also runs after the dismiss() calls in onClick and onPostExecute. The null check
        // turns their second cleanup into a no-op.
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
     * The timer updates the static views once per interval and, when finished, hands control back
     * to the resend link.
     */
    public static class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The shared timer is set to null so the next onCreateView starts a new countdown. The
            // timer text is then swapped for the resend link.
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
            String ss;
            // For example, 125000 ms gives 125 seconds, so 2 minutes and 5 seconds, shown as
            // "02:05".
            mRemainMillis = millisUntilFinished;
            long seconds = millisUntilFinished / 1000;
            long minutes = (seconds / 60);
            ss = Long.toString(seconds % 60);

            // Minutes and seconds are padded to two digits. Waits of 100 minutes or more show
            // three minute digits, for example 6000 s gives "100:00".
            String tenmm = (minutes < 10 ? "0" + minutes : Long.toString(minutes));
            String tensecond = (seconds % 60 < 10 ? "0" + (seconds % 60) : ss);
            textTimer.setText(tenmm + ":" + tensecond);
        }
    }
    /**
     * This task posts urlParametersChEmail, which onClick fills in just before calling execute().
     * The background thread reads the outer fields directly.
     */
    private class ParseChangeEmailSendCode extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(urlAddresChEmail);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream stream = new DataOutputStream(urlConnection.getOutputStream());

                // The body is sent as UTF-8 form-encoded text in the POST body, even though the
                // URL ends in "?".
                stream.write(urlParametersChEmail.getBytes("UTF-8"));
                stream.flush();
                stream.close();

                // Reply lines are joined with no separators. If any step throws, resultJson keeps
                // the value it had, usually "".
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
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
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);

            try {
                // An empty reply makes this constructor throw JSONException, which is caught and
                // printed. The dialog then stays open with no message, and it does the same for
                // result codes other than 0 and 1.
                JSONObject root = new JSONObject(resultJson);

                int result = root.getInt("result");

                if (result == 1) {
                    // The host activity must implement MyDialogListener, or this cast throws. A
                    // dialog already closed, or left by its activity, has none to tell or close.
                    MyDialogListener activity = (MyDialogListener) getActivity();
                    if (activity != null) {
                        activity.onDialogOkConfirmTelClick();
                    }

                    // The shared timer is cleared before dismissal so it cannot tick into views
                    // that are gone.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                    if (activity != null) {
                        dismiss();
                    }
                } else if (result == 0){
                    String resultMessage = root.getString("message");
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(resultMessage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This task asks the server to send a new code, posting the urlParametersBundle string from
     * the arguments as it came.
     */
    private class ParseTransfer extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The endpoint is the same one ParseChangeEmailSendCode uses: the R.string.mode
                // prefix plus "/ajax/api_mobile.php?".
                URL url = new URL(getResources().getString(R.string.mode) + "/ajax/api_mobile.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream stream = new DataOutputStream(urlConnection.getOutputStream());

                stream.write(urlParametersBundle.getBytes("UTF-8"));
                stream.flush();
                stream.close();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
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
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);
            try {
                JSONObject root = new JSONObject(resultJson);
                int result = root.getInt("result");

                // Result 0 shows the server's message. Result 10 means a new code was sent. Other
                // codes change nothing.
                if (result == 0) {
                    String resultMessage = root.getString("message");
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(resultMessage);
                } else if (result == 10) {
                    // The new token replaces the old one. The next OK click sends it, because
                    // urlParametersChEmail is built when OK is clicked.
                    phoneToken = root.getString("phoneToken");
                    if (root.has("timeToRepeat")) {
                        timeToRepeat = root.getString("timeToRepeat");
                        if (timeToRepeat.contains("-1")) {
                            timeToRepeat = "0";
                        }
                    }
                    textTimer.setVisibility(View.VISIBLE);
                    textSendCodeRepeat.setVisibility(View.INVISIBLE);
                    //refreh timer
                    textTimer.setText(Integer.parseInt(timeToRepeat)/60+":00");
                    // After the start delay, a countdown for the updated wait is stored in the
                    // shared field.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final int millis = Integer.parseInt(timeToRepeat) * 1000;
                            mCountDownTimer = new MyCountDownTimer(millis, 1000);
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
