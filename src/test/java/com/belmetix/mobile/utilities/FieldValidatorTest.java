/*
 * Checks FieldValidator's two entry points. isValid runs named rules over a value and keeps the
 * messages of failed checks on the validator. The static validate picks a format check from the
 * field name and takes a flag for whether empty is refused.
 */
package com.belmetix.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FieldValidatorTest {
	/**
	 * All three rules at once: a blank value yields only the required message, with no email or
	 * postal message after it.
	 */
	private static final String[] ALL = { "required", "email", "uspostalcode" };

	@Test
	public void requiredRefusesEmptyAndBlankValuesWithOneMessage() {
		FieldValidator validator = new FieldValidator();
		assertFalse(validator.isValid("Zip code", "   ", ALL));
		assertEquals(Arrays.asList("Zip code is required."), validator.getErrors());
		// With no rules an empty value passes; a fresh validator keeps the first one's errors out
		// of this check.
		assertTrue(new FieldValidator().isValid("Nickname", "", new String[0]));
	}

	@Test
	public void emailAndZipAreCheckedAfterTrimming() {
		String[] email = { "email" };
		String[] zip = { "uspostalcode" };
		FieldValidator validator = new FieldValidator();
		assertTrue(validator.isValid("E-mail", " ann.lee+games@example.co.uk ", email));
		assertTrue(validator.isValid("Zip code", " 12345 ", zip));
		assertFalse(validator.hasErrors());
		assertFalse(validator.isValid("E-mail", "ann@example", email));
		assertFalse(validator.isValid("Zip code", "12345-6789", zip));
		assertFalse(validator.isValid("Zip code", "1234a", zip));
		// Errors pile up across calls on one validator. The two passing calls add nothing and each
		// of the three failures adds a line, so the postal message appears twice.
		assertEquals(Arrays.asList("E-mail must be a valid email address.", "Zip code must be a valid US postal code.",
			"Zip code must be a valid US postal code."), validator.getErrors());
	}

	@Test
	public void nullFailsWithoutAMessage() {
		FieldValidator validator = new FieldValidator();
		assertFalse(validator.isValid("E-mail", null, new String[0]));
		assertFalse(validator.hasErrors());
	}

	@Test
	public void validateAddsTheFormatCheckThatTheFieldNameCallsFor() {
		// The field names email and zip bring their format checks even with the flag false, while
		// first_name brings none, so only the flag decides whether its empty value fails.
		assertFalse(FieldValidator.validate("email", "ann", false));
		assertFalse(FieldValidator.validate("zip", "ann", false));
		assertTrue(FieldValidator.validate("first_name", "ann", true));
		assertFalse(FieldValidator.validate("first_name", "", true));
		assertTrue(FieldValidator.validate("first_name", "", false));
	}
}
