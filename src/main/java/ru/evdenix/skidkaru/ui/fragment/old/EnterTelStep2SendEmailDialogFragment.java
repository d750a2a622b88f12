/*
 * Posts a verifyEmailCode request with blank emailToken and emailTokenCode fields for the user id
 * and checknum passed in the fragment arguments, and reports the reply to the host activity. The
 * OK button starts a background POST and the cancel button only dismisses. The reply is parsed on
 * the main thread: result 10 passes the returned emailToken and timeToRepeat to MyDialogListener
 * and closes the dialog, and result 0 shows the server message in textError. The arguments must
 * hold user_id and checknum before the view is created, and the host must implement
 * MyDialogListener.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class EnterTelStep2SendEmailDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Filled from the arguments in onCreateView and appended to the POST body by
	 * ParseSendMailWithCode.
	 */
	String userId = "";
	String checknum = "";

	TextView  textError;

	/**
	 * Saved in onCreateView so a reply can still reach the host after getActivity() has started
	 * returning null.
	 */
	Activity activity1 = null;

	public EnterTelStep2SendEmailDialogFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_enter_tel_step2_send_email_dialog, container, false);

		// getArguments() must return a bundle here, or the next line throws before any view is
		// returned.
		Bundle bundle = this.getArguments();
		userId = bundle.getString("user_id");
		checknum = bundle.getString("checknum");

		textError = (TextView) v.findViewById(R.id.textError);

		activity1 = getActivity();

		// Кнопки
		View tv = v.findViewById(R.id.buttonOK);
		tv.setOnClickListener(this);
		tv = v.findViewById(R.id.buttonCAN);
		tv.setOnClickListener(this);



		getDialog().setTitle("Отправить письмо");

		// Outside taps do not close the dialog, so it ends through the buttons, the back key or a
		// result of 10.
		getDialog().setCanceledOnTouchOutside(false);
		return v;
	}



	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.buttonCAN:
				dismiss();
				break;
			case R.id.buttonOK:
				// A new task is made per tap because an AsyncTask instance can be executed only
				// once.
				new ParseSendMailWithCode().execute();
				break;
			default:
				break;
		}
	}


	/**
	 * Запрос на отправку письма с проверочным кодом
	 */
	private class ParseSendMailWithCode extends AsyncTask<Void, Void, String> {
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		/**
		 * Stays empty when the request fails, so onPostExecute then receives an empty string.
		 */
		String resultJson = "";

		@Override
		protected String doInBackground(Void... params) {
			// Выполняется в фоновом потоке
			String listHttp =  getResources().getString(R.string.mode)+"/ajax/api_mobile.php?";
			// The form body is built by string concatenation, with userId and checknum inserted as
			// they are.
			String urlParametersChTel  = "action=verifyEmailCode&user_id="+userId+
					"&checknum="+checknum+
					"&emailToken=&emailTokenCode=";
			try {
				URL url = new URL(listHttp);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				// Writing and closing the body before getInputStream() completes the POST that the
				// response is then read from.
				DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream());
				wr.writeBytes(urlParametersChTel);
				wr.flush ();
				wr.close ();

				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer();
				String line;

				// readLine drops line breaks, so a multi-line reply is joined into one string,
				// which JSONObject still parses.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				resultJson = buffer.toString();
				reader.close();
			} catch (Exception e) {
				// Any failure, including an HTTP error status thrown by getInputStream(), is only
				// printed, and whatever resultJson holds is returned.
				e.printStackTrace();
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			String message;
			String emailToken;
			String timeToRepeat;
			JSONObject dataJsonObj = null;
			try {
				// An empty or non-JSON reply throws JSONException here, caught below, so the
				// dialog stays open with no message.
				dataJsonObj = new JSONObject(strJson);

				int result = dataJsonObj.getInt("result");
				// Only results 10 and 0 are handled; any other value leaves the dialog unchanged.
				if (result==10) {
					emailToken = dataJsonObj.getString("emailToken");
					timeToRepeat = dataJsonObj.getString("timeToRepeat"); // время ожидания до возможности повторной отправки
					// When the fragment is detached, getActivity() is null and calling through it
					// throws NullPointerException, so the activity saved in onCreateView receives
					// the values instead.
					try {
                        ((MyDialogListener) getActivity())
                                .onDialogOkEnterTelStep2SendEmail(emailToken,timeToRepeat);
                    } catch (NullPointerException e){
					    ((MyDialogListener) activity1)
					            .onDialogOkEnterTelStep2SendEmail(emailToken,timeToRepeat);
                    }

					dismiss();
				} else if (result==0) {
					message = dataJsonObj.getString("message");

					// The dialog stays open after result 0, so OK can be pressed again.
					textError.setVisibility(View.VISIBLE);
					textError.setText(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}


	/* Container Activity must implement this interface */
	public interface MyDialogListener {
		/**
		 * Receives emailToken and timeToRepeat as the strings from the server reply.
		 */
		void onDialogOkEnterTelStep2SendEmail(String emailToken, String timeToRepeat);
	}
}
