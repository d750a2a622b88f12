/*
 * This dialog asks for a phone number, formats it as it is typed into groups such as "+7 (912)
 * 345-67-89", and on OK passes a cleaned number of at most ten digits to the host activity. On
 * focus, an empty field is prefilled with "+7". TextWatcherP inserts the brackets, spaces and
 * dashes. The watcher and the field share lenghtEdit, the length seen after the last change, so
 * separators are added only when the text grows and deleting passes untouched.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.evdenix.skidkaru.R;

public class ConfirmTelAfterRegDialogFragment extends DialogFragment implements View.OnClickListener {

	int position;
	EditText editTextTel;
	/**
	 * This holds the field length recorded at the end of the last afterTextChanged call.
	 * Formatting applies only when the current length is larger.
	 */
	int lenghtEdit = 0;


	private MyDialogListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_fragment_confirm_tel_after_reg, container);

		editTextTel = (EditText) v.findViewById(R.id.editTextTel);
		getArguments();


		TextWatcherP watcher = new TextWatcherP(editTextTel);
		editTextTel.addTextChangedListener(watcher);

		editTextTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The "+7" prefix is filled in only when the field gains focus while empty, and
				// the cursor is placed after it. That setText also runs the watcher, which records
				// length 2.
				if ((hasFocus) && (editTextTel.getText().length() == 0)){
					editTextTel.setText("+7");
					editTextTel.setSelection(2);
					if (editTextTel.getText().toString().matches("(\\+\\d)(\\d{3})")) {
						String yourFormattedString = String.valueOf(editTextTel.getText()).replaceFirst("(\\+\\d)(\\d{3})", "$1 ($2) ");
						editTextTel.setText(yourFormattedString);
						editTextTel.setSelection(yourFormattedString.length());
					} else if (editTextTel.getText().toString().matches("(.+ )(\\d{3})$")) {
						String yourFormattedString = String.valueOf(editTextTel.getText()).replaceFirst("(.+ )(\\d{3})$", "$1$2-");
						editTextTel.setText(yourFormattedString);
						editTextTel.setSelection(yourFormattedString.length());
					} else if (editTextTel.getText().toString().matches("(.+\\-)(\\d{2})$")) {
						String yourFormattedString = String.valueOf(editTextTel.getText()).replaceFirst("(.+\\-)(\\d{2})$", "$1$2-");
						editTextTel.setText(yourFormattedString);
						editTextTel.setSelection(yourFormattedString.length());
					}
				}
			}
		});


		v.findViewById(R.id.buttonOk).setOnClickListener(this);

		// заголовок
		getDialog().setTitle("Введите номер телефона");
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonOk:
				String tel = editTextTel.getText().toString();
				// This removes a leading "+7" and every non-digit: "+7 (912) 345-67-89" becomes
				// "9123456789".
				tel = tel.replaceAll("^(\\+7)|\\D+", "");
				// Only the last ten digits are kept, so "89123456789" also becomes "9123456789".
				// Shorter input passes through as it is.
				if (tel.length() > 10) {
					tel = tel.substring(tel.length() - 10);
				}
				// The host activity must implement MyDialogListener, or this cast throws. It gets
				// the cleaned number.
				MyDialogListener activity = (MyDialogListener) getActivity();
				activity.onDialogOkClick(tel);

				dismiss();
		}
	}

	//реализуем интерфейс, который содержит методы, определенные
	//для нажатия кнопок в диалоге
	public interface MyDialogListener {
		void onDialogOkClick(String tel);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	/**
	 * Each setText here runs afterTextChanged again. That nested call matches no pattern, because
	 * the new text ends in ") " or "-".
	 */
	public class TextWatcherP implements TextWatcher {

		public EditText editText;
		String formatted;

		public TextWatcherP(EditText editText) {
			super();
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text with "+" uses length thresholds one higher than text without it. Trace: "+7912"
			// becomes "+7 (912) ", "+7 (912) 345" becomes "+7 (912) 345-", and "+7 (912) 345-67"
			// becomes "+7 (912) 345-67-". The final "89" reaches length 18, fails the < 18 check
			// and gets no dash.
			if (editText.getText().toString().contains("+")) {
				if ((s.toString().matches("(\\+\\d)(\\d{3})"))
						&& (lenghtEdit < editText.length())) {
					String yourFormattedString = String.valueOf(s).replaceFirst("(\\+\\d)(\\d{3})", "$1 ($2) ");
					editText.setText(yourFormattedString);
					editText.setSelection(yourFormattedString.length());
				} else if ((s.toString().matches("(.+ )(\\d{3})$"))
						&& (lenghtEdit < editText.length())
						&& (editText.length() > 7)) {
					String yourFormattedString = String.valueOf(s)
							.replaceFirst("(.+ )(\\d{3})$", "$1$2-");
					editText.setText(yourFormattedString);
					editText.setSelection(yourFormattedString.length());
				} else if ((s.toString().matches("(.+\\-)(\\d{2})$"))
						&& (s.length() < 18) && (lenghtEdit < editText.length())
						&& (editText.length() > 11)) {
					String yourFormattedString = String.valueOf(s)
							.replaceFirst("(.+\\-)(\\d{2})$", "$1$2-");
					editText.setText(yourFormattedString);
					editText.setSelection(yourFormattedString.length());
				}
			}else if ((s.toString().matches("(\\d)(\\d{3})"))
					&& (lenghtEdit < editText.length())) {
				String yourFormattedString = String.valueOf(s).replaceFirst("(\\d)(\\d{3})", "$1 ($2) ");
				editText.setText(yourFormattedString);
				editText.setSelection(yourFormattedString.length());
			} else if ((s.toString().matches("(.+ )(\\d{3})$"))
					&& (lenghtEdit < editText.length())
					&& (editText.length() > 6)) {
				String yourFormattedString = String.valueOf(s)
						.replaceFirst("(.+ )(\\d{3})$", "$1$2-");
				editText.setText(yourFormattedString);
				editText.setSelection(yourFormattedString.length());
			} else if ((s.toString().matches("(.+\\-)(\\d{2})$"))
					&& (s.length() < 17) && (lenghtEdit < editText.length())
					&& (editText.length() > 10)) {
				String yourFormattedString = String.valueOf(s)
						.replaceFirst("(.+\\-)(\\d{2})$", "$1$2-");
				editText.setText(yourFormattedString);
				editText.setSelection(yourFormattedString.length());
			}
			// The length is recorded after any reformatting, so the next call compares against the
			// formatted text.
			lenghtEdit = editText.length();
		}
	}
}
