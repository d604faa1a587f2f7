/*
 * Reads its validation settings once from the layout attributes in the constructor; testValidity
 * then checks the current text against them whenever it is called. Empty text is settled first, by
 * emptyAllowed. Otherwise testType picks a regex, an android.util.Patterns matcher or the Luhn
 * checksum. On a failure, the field's error is set to testErrorString when given, else to a
 * default resource message.
 */
package it.dorvavik.zushi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import it.dorvavik.zushi.R;

import java.util.regex.Pattern;

/**
 * An EditText that checks its own text by the testType of its layout attributes (R.styleable.FormEditText).
 */
public class FormEditText extends EditText {

	// the testType enum, in the order of R.attr.testType's values
	private static final int REGEXP = 0, NUMERIC = 1, ALPHA = 2, ALPHA_NUMERIC = 3, EMAIL = 4, CREDIT_CARD = 5,
			PHONE = 6, DOMAIN_NAME = 7, IP_ADDRESS = 8, WEB_URL = 9, NOCHECK = 10;

	private int testType;
	private String testErrorString;
	private String emptyErrorString;
	private String customRegexp;
	private boolean emptyAllowed;

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
		// Without a testType attribute the field is NOCHECK, which no case of the switch handles,
		// so any non-empty text passes.
		testType = a.getInt(R.styleable.FormEditText_testType, NOCHECK);
		testErrorString = a.getString(R.styleable.FormEditText_testErrorString);
		emptyErrorString = a.getString(R.styleable.FormEditText_emptyErrorString);
		customRegexp = a.getString(R.styleable.FormEditText_customRegexp);
		emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
		// recycle hands the TypedArray back to the framework, so it must come after every read
		// from it.
		a.recycle();
	}

	/**
	 * Checks the text, shows the error text when it fails and returns whether it passed.
	 */
	public boolean testValidity() {
		String text = getText().toString();
		if (text.length() == 0) {
			if (emptyAllowed) {
				return true;
			}
			setError(emptyErrorString != null ? emptyErrorString : getContext().getString(R.string.error_field_must_not_be_empty));
			return false;
		}
		// Zero means no error; any other value is the resource id of the default message for the
		// failed test.
		int error = 0;
		switch (testType) {
		case REGEXP:
			// A REGEXP field with no customRegexp passes every non-empty text.
			error = (customRegexp == null || text.matches(customRegexp)) ? 0 : R.string.error_field_must_not_be_empty;
			break;
		case NUMERIC:
			error = TextUtils.isDigitsOnly(text) ? 0 : R.string.error_only_numeric_digits_allowed;
			break;
		case ALPHA:
			error = text.matches("[A-Za-z ]+") ? 0 : R.string.error_only_standard_letters_are_allowed;
			break;
		case ALPHA_NUMERIC:
			error = text.matches("[A-Za-z0-9 ]+") ? 0 : R.string.error_this_field_cannot_contain_special_character;
			break;
		case EMAIL:
			error = matches(Patterns.EMAIL_ADDRESS, text) ? 0 : R.string.error_email_address_not_valid;
			break;
		case CREDIT_CARD:
			error = isLuhnValid(text) ? 0 : R.string.error_creditcard_number_not_valid;
			break;
		case PHONE:
			error = matches(Patterns.PHONE, text) ? 0 : R.string.error_phone_not_valid;
			break;
		case DOMAIN_NAME:
			error = matches(Patterns.DOMAIN_NAME, text) ? 0 : R.string.error_domain_not_valid;
			break;
		case IP_ADDRESS:
			error = matches(Patterns.IP_ADDRESS, text) ? 0 : R.string.error_ip_not_valid;
			break;
		case WEB_URL:
			error = matches(Patterns.WEB_URL, text) ? 0 : R.string.error_url_not_valid;
			break;
		}
		if (error != 0) {
			setError(testErrorString != null ? testErrorString : getContext().getString(error));
			return false;
		}
		return true;
	}

	private static boolean matches(Pattern pattern, String text) {
		return pattern.matcher(text).matches();
	}

	// the Luhn checksum of a card number of 13 to 19 digits
	private static boolean isLuhnValid(String text) {
		// Spaces and hyphens are dropped first, so "4111 1111 1111 1111" is checked as sixteen
		// digits.
		String digits = text.replaceAll("[ -]", "");
		if (!digits.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			// Digits are read from the right end, so i counts from the check digit. For
			// 4111111111111111, the seven doubled 1s give 14, the eight undoubled 1s give 8 and
			// the leading 4 doubled gives 8. The sum is 30, which passes.
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
