/*
 * Wraps the text in a SpannableString with one underline span over all of its characters, ready to
 * set on a TextView.
 */
package com.belmetix.mobile.utilities;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

public class TextHelper {

	public static SpannableString underlineText(String text) {
		SpannableString underlined = new SpannableString(text);
		underlined.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return underlined;
	}
}
