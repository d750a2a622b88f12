/*
 * Collects a phone number through a masked field and an optional country code picked in
 * ListCountryCodeActivity, then posts a changePhone request on a background task. A success code
 * opens a confirmation dialog, and the dialog's confirmation callback returns the new number to
 * the caller as the activity result. metka, read from the starting intent, chooses which
 * chain-token parameter is sent and which dialog overload is used. setPhone stores the URL and
 * body in fields that ParseChangeTelSendTel reads, so they must be set before the task runs.
 * PhoneTextWatcher rewrites the field after every edit so the digits stay inside the mask
 * placeholders.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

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
import ru.evdenix.skidkaru.ui.fragment.old.ConfirmTelStep31DialogFragment;
import ru.evdenix.skidkaru.utils.TextMaskClass;

public class SetPhoneNumberActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
		View.OnLongClickListener, ConfirmTelStep31DialogFragment.MyDialogListener {

	private static final int REQUEST_CODE = 1;

	/**
	 * With the brackets stripped this is 15 characters, which PhoneTextWatcher uses as the maximum
	 * digit count.
	 */
	private static final String MASK_PHONE = "9999999999[99999]";
	private static final String EMPTY_SYMBOL = "-";

	/**
	 * Counted after placeholders are removed, so "123456" followed only by placeholders fails
	 * validation.
	 */
	private static final int MIN_SYMBOL_IN_PHONE = 7;
	private static final int MASK_COUNT_DELIMITER = 2;

	private Toolbar mToolbar;
	private ActionBar mActionBar;

	private Button mBtnNext;
	private EditText mETCountryName;
	private EditText mETCountryCode;
	private EditText mETPhone;
	private Drawable mETPhoneDrawable;
	private RelativeLayout mRLError;
	private final TextMaskClass mTextMaskClass = new TextMaskClass();
	/**
	 * One mask instance is shared by onCreate, onFocusChange and PhoneTextWatcher, so it always
	 * holds the latest masked text.
	 */
	private final TextMaskClass.TextMask mTextMask = mTextMaskClass.new TextMask(EMPTY_SYMBOL);

	/**
	 * Selects the chain-token parameter name in setPhone and the dialog overload in onPostExecute.
	 */
	private boolean metka;
	private String urlAddresChTel, urlParametersChTel;
	private String phone = "";
	private String phoneToken = "";
	private String userId = "";
	private String checknum = "";
	private String pwd = "";
	private String emailtoken = "";

	private FragmentManager mFragmentManager;
	private ConfirmTelStep31DialogFragment mConfirmTelStep31DialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_phone_number);

		mToolbar = findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			styleActionBar();
			showBackButton(true);
			setTitle(getString(R.string.set_phone_num));
			showTitle(true);
		}

		mBtnNext = findViewById(R.id.btnSetPhoneNumFurther);
		mBtnNext.setOnClickListener(this);

		mETCountryName = findViewById(R.id.etSetPhoneNumCountry);
		mETCountryName.setOnClickListener(this);

		mETCountryCode = findViewById(R.id.etSetPhoneNumCountryCode);

		mETPhone = findViewById(R.id.etSetPhoneNumPhone);
		mETPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mETPhone.setOnClickListener(this);
		// The mask is set and the placeholder text is shown before the watcher is attached, so
		// this first setText is not processed by PhoneTextWatcher.
		mTextMask.setMask(MASK_PHONE, EMPTY_SYMBOL);
		mETPhone.setText(mTextMask.getTextWithHolder());
		mETPhone.setOnFocusChangeListener(this);
		mETPhone.addTextChangedListener(new PhoneTextWatcher(mETPhone));

		mRLError = findViewById(R.id.rlSetPhoneNumError);

		// Получение данных из предыдущей activity
		Intent intent = getIntent();
		userId = intent.getStringExtra("user_id");
		checknum = intent.getStringExtra("checknum");
		pwd = intent.getStringExtra("pwd");
		// A missing extra gives -1, which sets metka true; 0 gives false and 1 gives true. Any
		// other value leaves the field at its default of false.
		int i = intent.getIntExtra("metka", -1);
		if (i != -1) {
			if (i == 0) {
				metka = false;
			} else if (i == 1) {
				metka = true;
			}
		} else {
			metka = true;
		}
		// phoneToken holds whichever incoming token matches metka and is later sent as the chain
		// token.
		if (!metka) {
			phoneToken = intent.getStringExtra("phoneToken");
		} else {
			phoneToken = intent.getStringExtra("emailtoken");
		}
		// Фрагмент для диалога
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mETPhone.requestFocus();
		// Requests the keyboard 100 ms after focus is taken, not in the same pass.
		mETPhone.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mETPhone, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100L);
	}

	private void styleActionBar() {
		mActionBar = getSupportActionBar();
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	public void showBackButton(boolean showBackButton) {
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(showBackButton);
		}
	}

	public void setTitle(String title) {
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}

	/**
	 * Unlike the setters above it has no null check, and it is only called from onCreate after
	 * styleActionBar has set mActionBar.
	 */
	public void showTitle(Boolean b) {
		mActionBar.setDisplayShowTitleEnabled(b);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAfterTransition();
				} else {
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private boolean validPhone() {
		// Only non-placeholder characters count toward the minimum.
		String phone = mETPhone.getText().toString().replaceAll(EMPTY_SYMBOL, "");
		if (phone.length() < MIN_SYMBOL_IN_PHONE) {
			showError(true);
			return false;
		}
		return true;
	}

	private void showError(boolean b) {
		if (b) {
			// Keeps the normal background so the false branch can restore it.
			mETPhoneDrawable = mETPhone.getBackground();
			mETPhone.setBackgroundResource(R.drawable.edit_border_error);
			mRLError.setVisibility(View.VISIBLE);
		} else {
			if (mETPhoneDrawable != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mETPhone.setBackground(mETPhoneDrawable);
				} else {
					mETPhone.setBackgroundDrawable(mETPhoneDrawable);
				}
			}
			mRLError.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnSetPhoneNumFurther:
				if (validPhone()) {
					setPhone();
				}
				break;

			case R.id.etSetPhoneNumCountry:
				Intent intent = new Intent(this, ListCountryCodeActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;

			case R.id.etSetPhoneNumPhone:
				// Digits fill the mask from the left, so the count of non-placeholder characters
				// puts the cursor just after the last digit.
				int positionSelection = mETPhone.getText().toString().replace(EMPTY_SYMBOL, "").length();
				if (positionSelection == -1) positionSelection = 0;
				mETPhone.setSelection(positionSelection);
				break;
		}
	}

	private void setPhone() {
		phone = mETPhone.getText().toString();
		phone = mETCountryCode.getText().toString() + phone;
		// Removes a leading plus and every run of non-digits. For example, "+7" and "9123456789"
		// followed by placeholders become "79123456789".
		phone = phone.replaceAll("^(\\+)|\\D+", "");
		urlAddresChTel = this.getResources().getString(R.string.mode) + "/ajax/api_mobile.php?";

		if (!metka) {
			// When metka is false the incoming token is sent as phoneChainToken, and when it is
			// true it is sent as emailChainToken. pwd, phoneToken and phoneTokenCode are sent
			// empty.
			urlParametersChTel = "action=changePhone" + "&user_id=" + userId + "&checknum=" + checknum + "&pwd=" +
					"&phone=" + phone + "&phoneChainToken=" + phoneToken + "&phoneToken=&phoneTokenCode=";
		} else {
			urlParametersChTel = "action=changePhone" + "&user_id=" + userId + "&checknum=" + checknum + "&pwd=" +
					"&phone=" + phone + "&emailChainToken=" + phoneToken + "&phoneToken=&phoneTokenCode=";
		}
		// The task reads urlAddresChTel and urlParametersChTel from the fields set just above.
		new ParseChangeTelSendTel().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case (REQUEST_CODE):
				if (resultCode == Activity.RESULT_OK) {
					data.getIntExtra("country_phone_id", -1);
					String getCountryName = data.getStringExtra("country_phone_name");
					// If the extra is absent the field shows "+0".
					int getCountryCode = data.getIntExtra("country_phone_code", 0);

					mETCountryName.setText(getCountryName);
					String strCountryCode = "+" + getCountryCode;
					mETCountryCode.setText(strCountryCode);
				}
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.etSetPhoneNumPhone:
				EditText et = (EditText) v;
				String phone = et.getText().toString().replaceAll(EMPTY_SYMBOL, "");
				// When the field gains focus while it holds only placeholders, the mask text is
				// restored and the cursor is placed on the first placeholder.
				if (hasFocus && phone.length() == 0) {
					et.setText(mTextMask.getTextWithHolder());
					et.setSelection(et.getText().toString().indexOf(EMPTY_SYMBOL));
				}
				break;
		}
	}

	/**
	 * Posts the body and returns the response as one string. Any exception leaves resultJson
	 * empty, so the JSON parse in onPostExecute fails and is only logged.
	 */
	class ParseChangeTelSendTel extends AsyncTask<Void, Void, String> {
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

				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				wr.writeBytes(urlParametersChTel);
				wr.flush();
				wr.close();

				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuffer buffer = new StringBuffer();
				String line;

				// readLine drops line breaks, so the lines are joined with nothing between them.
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
				JSONObject objChangeTelSendTel = new JSONObject(resultJson);
				int result = objChangeTelSendTel.getInt("result");
				// Result 10 opens the confirmation dialog and result 0 shows the server's message
				// in a toast. Any other result is ignored.
				if (result == 10) {
					String phoneToken = objChangeTelSendTel.getString("phoneToken");
					String timeToRepeat = "0";
					// A missing timeToRepeat stays "0", and any value containing "-1" is also
					// turned into "0".
					if (objChangeTelSendTel.has("timeToRepeat")) {
						timeToRepeat = objChangeTelSendTel.getString("timeToRepeat");
						if (timeToRepeat.contains("-1")) {
							timeToRepeat = "0";
						}
					}
					if (metka) {
						if (!isStateLost()) showDialogConfirmPhoneNumber(phoneToken, phone, 1, urlParametersChTel, timeToRepeat);
					} else {
						// The local phoneToken from the response hides the field, so the incoming
						// token is reached through the outer instance and passed as the second
						// token.
						if (!isStateLost()) showDialogConfirmPhoneNumber(phoneToken, SetPhoneNumberActivity.this.phoneToken, phone, 2, urlParametersChTel, timeToRepeat);
					}
				} else if (result == 0) {
					String message = objChangeTelSendTel.getString("message");
					Toast.makeText(SetPhoneNumberActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used when metka is true. If a dialog was shown before, its saved timeToRepeat replaces the
	 * value from the new response. The incoming token is stored under "emailtoken", and "metka" is
	 * always put as true.
	 */
	public void showDialogConfirmPhoneNumber(String token, String phone, int key, String urlParametersBundle, String timeToRepeat) {
		if (mConfirmTelStep31DialogFragment != null) {
			if (mConfirmTelStep31DialogFragment.getArguments() != null) {
				timeToRepeat = mConfirmTelStep31DialogFragment.getArguments().getString("timeToRepeat");
			}
		}

		mConfirmTelStep31DialogFragment = new ConfirmTelStep31DialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", String.valueOf(userId));
		bundle.putString("checknum", String.valueOf(checknum));
		bundle.putString("phoneToken", token);
		bundle.putString("emailtoken", phoneToken);
		bundle.putString("timeToRepeat", timeToRepeat);
		bundle.putString("phone", phone);
		bundle.putBoolean("metka", true);
		bundle.putString("urlParametersBundle", urlParametersBundle);
		bundle.putInt("m_int", key);

		mConfirmTelStep31DialogFragment.setArguments(bundle);
		mConfirmTelStep31DialogFragment.show(mFragmentManager, "DialogFragmentConfirmPhone");
	}

	/**
	 * Used when metka is false. It differs from the overload above only in storing the second
	 * token under "phoneChainToken" instead of "emailtoken".
	 */
	public void showDialogConfirmPhoneNumber(String token_1, String token_2, String phone, int key, String urlParametersBundle, String timeToRepeat) {
		if (mConfirmTelStep31DialogFragment != null) {
			if (mConfirmTelStep31DialogFragment.getArguments() != null) {
				timeToRepeat = mConfirmTelStep31DialogFragment.getArguments().getString("timeToRepeat");
			}
		}
		mConfirmTelStep31DialogFragment = new ConfirmTelStep31DialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", String.valueOf(userId));
		bundle.putString("checknum", String.valueOf(checknum));
		bundle.putString("phoneToken", token_1);
		bundle.putString("phoneChainToken", token_2);
		bundle.putString("timeToRepeat", timeToRepeat);
		bundle.putString("phone", phone);
		bundle.putBoolean("metka", true);
		bundle.putString("urlParametersBundle", urlParametersBundle);    //фреш смены/добавл данных акка
		bundle.putInt("m_int", key);

		mConfirmTelStep31DialogFragment.setArguments(bundle);
		mConfirmTelStep31DialogFragment.show(mFragmentManager, "DialogFragmentConfirmPhone");
	}

	@Override
	public void onDialogOkConfirmTelStep3Click(String phone) {
		Intent intent = new Intent();
		intent.putExtra("newPhone", phone);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onDialogOkConfirmTelStep3Click(String phone, String phoneToken) {

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}


	/**
	 * Each edit makes setText re-enter all three callbacks, so mIsTextChange ignores those nested
	 * calls until afterTextChanged resets it. beforeTextChanged and onTextChanged only record the
	 * position, the old digit count and the inserted range that afterTextChanged needs.
	 */
	private class PhoneTextWatcher implements TextWatcher {
		private static final int ACTION_INSERT = 1;
		private static final int ACTION_DELETE = 0;

		private View mView;
		private int mCurrentLngStr;
		private int mPositionStartChanged;
		private int mStartPositionNewString;
		private int mFinishPositionNewString;
		private boolean mIsTextChange;
		private final int mMaxLngString;

		public PhoneTextWatcher(View view) {
			mView = view;
			mMaxLngString = MASK_PHONE.replaceAll("[\\[\\]]", "").length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (mIsTextChange) return;
			mPositionStartChanged = start;

			// The digit count before the edit is later compared with the count after it to tell a
			// deletion from an insertion.
			String entry = s.toString().replaceAll(EMPTY_SYMBOL, "").trim();
			if (entry.length() != 0) {
				mCurrentLngStr = entry.length();
			} else {
				mCurrentLngStr = 0;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mIsTextChange) return;
			mStartPositionNewString = start;
			// The inserted characters lie in start up to start+count. This range is empty for a
			// pure deletion.
			mFinishPositionNewString = start + count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mIsTextChange) return;

			int positionMask;
			String maskHolder;
			mIsTextChange = true;
			String entry, number = "";
			try {
				EditText editText = (EditText) mView;
				CharSequence sequence = s.subSequence(mStartPositionNewString, mFinishPositionNewString);
				maskHolder = sequence.toString();

				// A paste or key containing any non-digit is discarded: the field is reset to the
				// mask's previous text and the cursor is placed after the existing digits.
				if (!maskHolder.equals("") && !maskHolder.matches("\\d+")) {
					maskHolder = mTextMask.getTextWithHolder();
					editText.setText(maskHolder);
					positionMask = maskHolder.replaceAll(EMPTY_SYMBOL, "").length();
					editText.setSelection(positionMask);
					mIsTextChange = false;
					return;
				}
				entry = s.toString().trim().replaceAll(EMPTY_SYMBOL, "").trim();
				number = entry;

				if (number.length() <= mMaxLngString) {
					// Fewer or equal digits than before means a deletion
					int action = mCurrentLngStr >= number.length() ? ACTION_DELETE : ACTION_INSERT;
					mTextMask.setTextWithHolder(number.trim());
					entry = mTextMask.getTextWithHolder();
					editText.setText(entry);

					// A deletion keeps the cursor where the change began, and an insertion moves
					// it one place further. For example, typing "5" at position 3 leaves the
					// cursor at 4.
					positionMask = action == ACTION_DELETE ? mPositionStartChanged : mPositionStartChanged + 1;
					editText.setSelection(positionMask);
				} else {
					// With more than 15 digits the field is set to the first 15 digits without
					// placeholders, and the cursor goes to the end.
					editText.setText(number.subSequence(0, mMaxLngString));
					editText.setSelection(mMaxLngString);
				}

			} catch (IndexOutOfBoundsException ignored) {
				mIsTextChange = false;
			}
			mIsTextChange = false;
		}
	}
}
