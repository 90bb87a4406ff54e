/*
 * Validates form field values. The static validate method builds a rule list from the required
 * flag and the field tag, then runs isValid on a fresh instance. isValid trims the value and
 * checks the rules in order, stopping at the first failure and recording its message. The static
 * path discards that instance, so its messages never reach its callers.
 */
package com.belmetix.mobile.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FieldValidator {

	private static final String ValidationRequired = "required";
	private static final String ValidationEmail = "email";
	private static final String ValidationUSPostalCode = "uspostalcode";

	/**
	 * Messages build up across isValid calls on the same instance and are never cleared.
	 */
	private ArrayList<String> errors = new ArrayList<String>();

	public static boolean validate(String tag, String value, boolean required)
	{
		ArrayList<String> validations = new ArrayList<String>();
		if (required) {
			validations.add(ValidationRequired);
		}

		// We will do minor validations here
		if (tag.equals("email")){  validations.add(ValidationEmail); }
		// Tags are compared exactly and case-sensitively, so "Zip" or "Email" get no format check.
		if (tag.equals("zip")){ validations.add(ValidationUSPostalCode); }

		FieldValidator fv = new FieldValidator();
		return fv.isValid(tag, value, validations.toArray(new String[] {}));
	}

	public boolean isValid(String tag, String value,  String[] validations) {
		// A null value fails without recording any error, whether or not the field is required.
		if (value != null) {
			value = value.trim();

			// The format rules also run on empty values: an optional "zip" holding "  " trims to
			// "" and fails isZipCode.
			for (String validation : validations) {
				if (validation.equals(ValidationRequired) && value.length() == 0) {
					String msg = tag + " is required.";
					addError(msg);
					return false;
				}

				if (validation.equals(ValidationUSPostalCode) && !isZipCode(value)) {
					String msg = tag + " must be a valid US postal code.";
					addError(msg);
					return false;
				}

				if (validation.equals(ValidationEmail) && !isEmail(value)) {
					String msg = tag + " must be a valid email address.";
					addError(msg);
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}


	public boolean hasErrors() {
		return (getErrors().size() > 0);
	}

	public List<String> getErrors() {
		if (this.errors == null) {
			this.errors = new ArrayList<String>();
		}
		return this.errors;
	}


	private void addError(String description) {
		this.errors.add(description);
	}

	// Checkers	
	private boolean isEmail(String value) {
		if (value == null) return false;
		String pattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		return Pattern.matches(pattern, value);
	}

	private boolean isZipCode(String value) {
		if (value == null) return false;
		// Exactly five digits and nothing else, so "12345-6789" fails.
		String pattern = "[0-9]{5}";
		return Pattern.matches(pattern, value);
	}

}
