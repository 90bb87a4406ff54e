/*
 * Builds the AlertDialog.Builder for the post-registration confirmation. It uses the offer's
 * confirm header and body when at least one is non-empty, otherwise a generic thank-you message;
 * callers add the buttons and create the dialog.
 */
package com.belmetix.mobile.utilities;

import android.app.AlertDialog;
import android.content.Context;

import com.belmetix.mobile.models.Offer;

public class DialogHelper {

	public static AlertDialog.Builder getConfirmationBuilder(Context context, Offer offer)
	{
		AlertDialog.Builder builder;
		
		if (offer == null)
		{
			builder = getGenericConfirmationBuilder(context);
		}
		else
		{
			String title = offer.getConfirmHeader();
			String message = offer.getConfirmBody();
			
			// The generic fallback is used only when both are empty; for example, a title "Done"
			// with an empty body gives a titled dialog with no message.
			if (isEmptyOrNull(title) && isEmptyOrNull(message))
			{
				builder = getGenericConfirmationBuilder(context);
			}
			else
			{
				builder = new AlertDialog.Builder(context);
				
				if (!isEmptyOrNull(title))
				{
					builder.setTitle(title);
				}
				
				if (!isEmptyOrNull(message))
				{
					builder.setMessage(message);
				}
			}
		}
		
		return builder;
	}

	private static boolean isEmptyOrNull(String string)
	{
		// A string of only spaces counts as non-empty and is shown as is.
		return (string == null || string.length() == 0);
	}
	
	public static AlertDialog.Builder getGenericConfirmationBuilder(Context context)
	{
		StringHelper stringHelper = new StringHelper();
		// The generic builder sets only a message, no title.
		return new AlertDialog.Builder(context).setMessage(stringHelper.getString("thank_you_for_registering"));
	}
}
