/*
 * Dialog where the user types the code from the email: OK posts the code with the current token,
 * and a repeat link requests a new email and token. A countdown built from timeToRepeat (in
 * seconds) governs when the repeat link is shown. The timer, its flags and the two views it
 * updates are static, so they outlive one dialog instance; each onCreateView points the views at
 * the new layout, and if a timer is still set, no new one starts. Cancel, dismiss, back-key cancel
 * and a valid code all cancel and clear the timer. Result 1 hands the token to the host through
 * MyDialogListener.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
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
import ru.evdenix.skidkaru.ui.activity.BaseActivity;

public class EnterTelStep3EnterCodeFromMailDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Milliseconds to wait after the view is built, or after a repeat email is confirmed, before
	 * the countdown is started.
	 */
	static final int COUNTDOWN_START_DELAY = 1000;

	private EnterTelStep3EnterCodeFromMailDialogFragment.MyDialogListener mListener;

	/**
	 * Static so the countdown outlives this instance; a non-null value makes onCreateView skip
	 * starting another one.
	 */
	private static MyCountDownTimer mCountDownTimer = null; // Таймер для обратного отсчета времени
	private static boolean mIsRunning = false;            // Запущен ли механизм отсчета таймера
	private static long mRemainMillis = 0;                // Оставшееся количество миллисекунд

	String userId = "";
	String checknum = "";
	String code = "";
	/**
	 * Starts as the token argument, is replaced by the emailToken of a successful repeat request,
	 * and is sent with the typed code.
	 */
	String token = "";

	/**
	 * Static because the static MyCountDownTimer writes to them; each onCreateView repoints them
	 * at the newest dialog's views.
	 */
	static TextView textSendCodeRepeat;
	static TextView textTimer;
	TextView textMessage;
	/**
	 * Kept as the server's string and parsed only when a timer is built; a successful repeat
	 * request overwrites it.
	 */
	static String timeToRepeat = "";

	private EditText editTextCode;
	int isFromSocNet = 0;

	Activity activity1 = null;

	public EnterTelStep3EnterCodeFromMailDialogFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_enter_tel_step3_enter_code, container);

		Bundle bundle = this.getArguments();
		userId = bundle.getString("user_id");
		checknum = bundle.getString("checknum");
		token = bundle.getString("token");
		// token and timeToRepeat must be present, and timeToRepeat must parse as an integer by the
		// time the delayed timer start runs.
		timeToRepeat = bundle.getString("timeToRepeat");

		editTextCode = (EditText) v.findViewById(R.id.editTextTel);
		textMessage = (TextView) v.findViewById(R.id.textMessage);
		textSendCodeRepeat = (TextView) v.findViewById(R.id.textSendCodeRepeat);
		textTimer = (TextView) v.findViewById(R.id.textTimer);
		// Hidden until one of the delayed runnables below makes it visible.
		textTimer.setVisibility(View.INVISIBLE);

		editTextCode.requestFocus();

		activity1 = getActivity();

		// Кнопки
		View tv = v.findViewById(R.id.buttonOK);
		tv.setOnClickListener(this);
		tv = v.findViewById(R.id.buttonCAN);
		tv.setOnClickListener(this);


		getDialog().setTitle("Введите код из письма");

		getDialog().setCanceledOnTouchOutside(false);

		// With no timer, one is started after COUNTDOWN_START_DELAY; otherwise the existing timer
		// keeps running into the repointed static views and a toast is shown instead.
		if (mCountDownTimer==null) {
			new Handler().postDelayed(new Runnable() {
				public void run() {

					// Вывести Таймер обратный отсчет
					int timeToRepeat_ = Integer.parseInt(timeToRepeat)*1000;
					// timeToRepeat is in seconds: "600" gives 600000 ms with a tick each 1000 ms,
					// so the display starts at 10:00.
					mCountDownTimer = new MyCountDownTimer(timeToRepeat_, 1000);
					textTimer.setVisibility(View.VISIBLE);
					mCountDownTimer.start();
					mIsRunning = true;
				}
			}, COUNTDOWN_START_DELAY);
		} else {
			Toast.makeText(activity1,"Отправка нового письма возможна только по истечении 10 минут",Toast.LENGTH_LONG).show();
		}

		// Shows the timer text after 2000 ms in both branches, including the one where no new
		// timer was posted.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// Вывести Таймер обратный отсчет
				textTimer.setVisibility(View.VISIBLE);
			}
		}, 2000);


		// Each tap sends a repeat request; a successful one hides this link until the countdown
		// finishes.
		textSendCodeRepeat.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Отправить письмо повторно
					new ParseSendMailRepeat().execute();

				}
		});

		return v;
	}


	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.buttonCAN:

				// Остановит таймер отсчета
				if (mCountDownTimer!=null){
					// Cleared before dismiss() so onDismiss finds no timer left to cancel.
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				dismiss();
				break;
			case R.id.buttonOK:
				// Сброс предыдущего сообщения с ошибкой вывода на экран
				textMessage.setVisibility(View.INVISIBLE);

				// Проверка, введен ли код
				code = editTextCode.getText().toString();
				// Only an empty code is rejected here; any other text is sent unchanged for the
				// server to judge.
				if (code.length()==0){
					textMessage.setVisibility(View.VISIBLE);
					textMessage.setText("Поле с кодом не должно быть пустым");
				} else {
					new ParseSendMailWithCode().execute();
				}

				break;
			default:
				break;
		}
	}




	/**
	 * Проверка введенного кода из письма
	 */
	private class ParseSendMailWithCode extends AsyncTask<Void, Void, String> {
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		String resultJson = "";

		@Override
		protected String doInBackground(Void... params) {
			// Выполняется в фоновом потоке
			String listHttp =  getResources().getString(R.string.mode)+"/ajax/api_mobile.php?";
			// Same action as the repeat request, but with the current token and the typed code
			// filled in.
			String urlParametersChTel  = "action=verifyEmailCode&user_id="+userId+
					"&checknum="+checknum+
					"&emailToken="+token+
					"&emailTokenCode="+code;
			try {
				URL url = new URL(listHttp);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream());
				wr.writeBytes(urlParametersChTel);
				wr.flush ();
				wr.close ();

				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer();
				String line;

				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				resultJson = buffer.toString();
				reader.close();
			} catch (Exception e) {
				// On failure resultJson stays empty, the parse in onPostExecute throws, and no
				// message is shown.
				e.printStackTrace();
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			String message;

			JSONObject dataJsonObj = null;
			try {
				dataJsonObj = new JSONObject(strJson);

				int result = dataJsonObj.getInt("result");
				if (result==1) { // проверочный код валиден
					// Once the fragment is detached, calling through the null getActivity() throws
					// NullPointerException and the activity saved in onCreateView receives the
					// token.
					try {
                        ((MyDialogListener) getActivity())
                                .onDialogOkEnterTelStep3EnterCodeFromMail(token);
                    } catch (NullPointerException e){
					    ((MyDialogListener) activity1)
					            .onDialogOkEnterTelStep3EnterCodeFromMail(token);
                    }


                    // Закрыть диалог, только если состояние activity не потеряно. A dialog that
                    // has left its activity is closed already.
					if (getActivity() != null && !((BaseActivity) getActivity()).isStateLost()) {
						dismiss();
					}

					// Остановит таймер отсчета
					if (mCountDownTimer!=null){
						// Runs even when dismissal was skipped, so the static timer stops in
						// either case.
						mCountDownTimer.cancel();
						mCountDownTimer = null;
					}

				} else if (result==0) { // проверочный код не валиден
					// The server's message is shown and the dialog stays open for another attempt.
					message = dataJsonObj.getString("message");
					textMessage.setVisibility(View.VISIBLE);
					textMessage.setText(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}





	/**
	 * Запрос на повторную отправку письма с кодом
	 */
	private class ParseSendMailRepeat extends AsyncTask<Void, Void, String> {
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		String resultJson = "";

		@Override
		protected String doInBackground(Void... params) {
			// Выполняется в фоновом потоке
			String listHttp =  getResources().getString(R.string.mode)+"/ajax/api_mobile.php?";
			// Blank emailToken and emailTokenCode fields; result 10 is handled as a new email
			// having been sent, with a new token in the reply.
			String urlParametersChTel  = "action=verifyEmailCode&user_id="+userId+
					"&checknum="+checknum+
					"&emailToken=&emailTokenCode=";
			try {
				URL url = new URL(listHttp);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream());
				wr.writeBytes(urlParametersChTel);
				wr.flush ();
				wr.close ();

				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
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
			String message;
			String emailToken;

			JSONObject dataJsonObj = null;
			try {
				dataJsonObj = new JSONObject(strJson);

				int result = dataJsonObj.getInt("result");
				if (result==10) { // проверочный код отправлен на почту

					// Overwriting token makes the next code check send the token from this reply.
					token = dataJsonObj.getString("emailToken");
					timeToRepeat = dataJsonObj.getString("timeToRepeat"); // время ожидания до возможности повторной отправки


					// Вывести Таймер обратный отсчет
					textTimer.setVisibility(View.VISIBLE);
					// Скрыть  Повторная отправка письма
					textSendCodeRepeat.setVisibility(View.INVISIBLE);

					// Fixed text shown during COUNTDOWN_START_DELAY before the first tick,
					// whatever value timeToRepeat holds.
					textTimer.setText("10:00");

					new Handler().postDelayed(new Runnable() {
						public void run() {

							// Включить таймер обратного отсчета
							int timeToRepeat_ = Integer.parseInt(timeToRepeat)*1000;
							// Built from the updated timeToRepeat, e.g. "300" gives 300000 ms, and
							// stored in the static field so the cancel paths can stop it.
							mCountDownTimer = new MyCountDownTimer(timeToRepeat_, 1000);
							mCountDownTimer.start();
							mIsRunning = true;
						}
					}, COUNTDOWN_START_DELAY);

				} else if (result==0) { // проверочный код не отправлен  повторно
					message = dataJsonObj.getString("message");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Класс CountDownTimer - предусмотрен для планирования временных интервалов.
	 */
	public static class MyCountDownTimer extends CountDownTimer {
		/**
		 * Static nested class, so it updates the dialog only through the static fields of the
		 * outer class.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Обработчик завершения обратного отсчета таймером
		 */
		@Override
		public void onFinish() {
			// Acts only while the static field holds a timer; clearing it and mIsRunning lets the
			// next onCreateView start a fresh countdown.
			if (mCountDownTimer!=null){
				mCountDownTimer.cancel();
				mCountDownTimer = null;
				mIsRunning = false;
				textTimer.setVisibility(View.INVISIBLE);

				// Показать кнопку Повторная отправка письма
				textSendCodeRepeat.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Обработчик тика таймера
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Recorded on each tick before the minutes and seconds are split out.
			mRemainMillis = millisUntilFinished;
			// Example: 125400 ms left gives 125 s, then m = 2 and sec = 5, shown as "02:05".
			long sec = millisUntilFinished / 1000;
			long m = sec / 60; // минуты
			String strM = ""+m;
			sec = sec % 60; // секунды
			String strSec = ""+sec;

			// Each part is padded to two digits when below 10.
			if (m<10)
				strM = "0" + m;
			if (sec<10)
				strSec = "0" + sec;
			textTimer.setText(strM + ":" + strSec);


		}
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Остановит таймер отсчета
		if (mCountDownTimer!=null){
			// Any dismissal ends the countdown, so a later instance starts its own timer.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// Остановит таймер отсчета
		if (mCountDownTimer!=null){
			// A back-key cancel also clears the timer before dismissal completes.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}


	/* Container Activity must implement this interface */
	public interface MyDialogListener {
		/**
		 * Receives the token that was sent with the accepted code.
		 */
		void onDialogOkEnterTelStep3EnterCodeFromMail(String token);
	}
}
