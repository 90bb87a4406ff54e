/*
 * Builds the two-part privacy notice as a SpannableString with its second part underlined. It also
 * styles the TextView that shows it so that spans inside it can react to touches. The text comes
 * from StringHelper under the keys privacy1_text and privacy2_text.
 */
package com.belmetix.mobile.utilities;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.belmetix.mobile.models.Offer;

public class PrivacyTextHelper {
	public static final String BelmetixPrivacyPolicyUrl = "http://www.adsdk.example/privacy_policy.jsf";

	public static SpannableString getOfferPrivacyText(Offer offer) {
		return (getPrivacyText(offer.getPrivacyUrl()));
	}

	public static SpannableString getBelmetixPrivacyText() {
		return (getPrivacyText(BelmetixPrivacyPolicyUrl));
	}

	public static SpannableString getPrivacyText(String urlString) {
        // Each call creates a new StringHelper, so the strings are loaded again on every call.
        StringHelper stringHelper = new StringHelper();
        String privacyPart1Text = stringHelper.getString("privacy1_text");
        // The underline starts where the first part ends. For example, parts of 10 and 8
        // characters give a span from 10 to 17, and the text has 18 characters.
        int linkStartLoc = privacyPart1Text.length();
        String privacyText = privacyPart1Text
        		+ stringHelper.getString("privacy2_text");
        // underline the second part, leaving out its last character
        int linkEndLoc = privacyText.length()-1;
        SpannableString privacySpan = new SpannableString(privacyText);
        privacySpan.setSpan(new UnderlineSpan(), linkStartLoc, linkEndLoc,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (privacySpan);	
	}
	
	public static void stylePrivacyTextView(TextView privacyText) {
        privacyText.setLinksClickable(true);
    	privacyText.setLinkTextColor(Color.WHITE);
        // LinkMovementMethod lets clickable spans respond to taps and moves focus between them.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
