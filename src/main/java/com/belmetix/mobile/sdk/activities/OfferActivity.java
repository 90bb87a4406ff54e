/*
 * Base screen that shows one offer and collects registration fields for it, leaving the button
 * labels and the confirm action to subclasses. onCreate takes the offer from an "offer" JSON
 * extra, falling back to the app's registration offer, binds the header, body, decline, confirm
 * and privacy views, and builds a label and text field for each field name that AppInfo lists.
 * Fields are first filled from RegistrationStorage, then overwritten by any values saved before
 * the activity was re-created. The header image is fetched in the background after creation and
 * applied through the delegate callbacks. A confirm click calls actionConfirmed only after every
 * field passes validation; a decline click finishes the activity.
 */
package com.belmetix.mobile.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdManager;
import com.belmetix.mobile.utilities.AppInfo;
import com.belmetix.mobile.utilities.FieldValidator;
import com.belmetix.mobile.utilities.LoadImageAsyncTask;
import com.belmetix.mobile.utilities.PackageHelper;
import com.belmetix.mobile.utilities.PrivacyTextHelper;
import com.belmetix.mobile.utilities.RegistrationStorage;
import com.belmetix.mobile.utilities.StringHelper;
import com.belmetix.mobile.utilities.TextHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfferActivity 
	extends Activity 
	implements LoadImageAsyncTask.LoadImageAsyncDelegate {

	private TextView bodyText;
	protected Button confirmButton;
	protected TextView declineText;
	private LinearLayout header;
	private ImageView headerImage;
	private TextView headerText;
	/**
	 * Maps each registration field name to its text field. It is built in
	 * setupRegistrationTextFields, so every method that reads it needs setupViews to have run with
	 * a non-null offer. Being a HashMap, its key order does not follow the ordered field names.
	 */
	private HashMap<String, EditText> editTextMap;
	
	protected Offer offer;
	protected PackageHelper pkgHelper;
	protected StringHelper stringHelper;
	protected TextView privacyText;
	/**
	 * Taken from the offer in setupOffer and passed to the privacy policy screen as its intent
	 * data.
	 */
	private String privacyUrl;
	
	/**
	 * Null until the first onResume; after that it holds the last configuration seen, which
	 * didHardKeyboardHide compares against the new one.
	 */
	private Configuration lastConfig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.pkgHelper = PackageHelper.getInstance();
		this.stringHelper = new StringHelper();

		// setupOffer must run before setupViews, which binds nothing when offer is null and reads
		// the offer's texts. Stored registration values go in before the saved-state values, so on
		// re-creation the text the user last typed wins.
		setContentView(pkgHelper.getLayoutId("pflx_sdk_offer_confirmation"));
		setupOffer();
		setupViews();
		preFillRegistrationData();
		restoreFormData(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each field's current text goes into outState under its field name, next to the
		// framework's own state.
		saveFormData(outState);
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		loadOfferImage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Remember a copy of the current configuration so later keyboard changes can be detected;
		// the resources' own object is updated in place.
		this.lastConfig = new Configuration(getResources().getConfiguration());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.d("Belmetix SDK", "onConfigurationChanged");
		
		// Example: last hardKeyboardHidden HARDKEYBOARDHIDDEN_NO and new HARDKEYBOARDHIDDEN_YES
		// gives true, so the soft keyboard is forced up on the focused view.
		if (didHardKeyboardHide(this.lastConfig, newConfig) == true) {
			showSoftKeyboardIfHidden(newConfig);
		}
		
		this.lastConfig = newConfig;
	}

	/**
	 * Returns true only for a change from visible to hidden. A change from hidden to visible, no
	 * change, or an undefined state on either side gives false.
	 */
	private boolean didHardKeyboardHide(Configuration lastKeyboardState, Configuration newKeyboardState) {
		boolean isHardKeyboardHidden = false;
		boolean wasHardKeyboardVisible = false;
		
		Log.d("Ponitflex SDK", "Did the hard keyboard just hide?");
		
		wasHardKeyboardVisible = lastKeyboardState.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
		isHardKeyboardHidden = newKeyboardState.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
		
		Log.d("Ponitflex SDK", "There was keyboard activity");
		Log.d("Ponitflex SDK", "Was visible? " + wasHardKeyboardVisible);
		Log.d("Ponitflex SDK", "Now hidden? " + isHardKeyboardHidden);
		if (wasHardKeyboardVisible == true && isHardKeyboardHidden == true) {
			Log.d("Belmetix SDK", "Hard keyboard was hidden");
			return true;
		}
		
		return false;
	}

	private void showSoftKeyboardIfHidden(Configuration config) {
		Log.d("Belmetix SDK", "Showing soft keyboard");
		InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
	
	protected abstract String getDeclineString();
	protected abstract String getConfirmString();
	protected abstract void actionConfirmed();
	
	public Offer getOffer() {
		return this.offer;
	}
	
	protected void hideHeader() {
		this.header.setVisibility(View.GONE);
	}
	
	protected void actionDeclined() {
		returnToApp();
	}
	
	protected void returnToApp() {
		finish();
	}	
	
	public Set<String> getRegistrationFieldKeys() {
		return this.editTextMap.keySet();
	}
	
	/**
	 * The key must be one of getRegistrationFieldKeys; for any other name the map lookup yields
	 * null.
	 */
	public String getRegistrationFieldValue(String key) {
		EditText et = this.editTextMap.get(key);
		return et.getText().toString();
	}
	
	public EditText findRegistrationViewNamed(String name) {
		return this.editTextMap.get(name);
	}

	
	protected void setupRegistrationOffer() {
		offer = createOfferFromAppInfo();
	}


	/**
	 * The offer comes from the "offer" extra as a JSON string. The finally block supplies the
	 * app-info offer whenever none was parsed: no extras, no "offer" key, or a JSON error.
	 */
	protected void setupOffer() {

		Intent intent = getIntent();

		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String jsonString = bundle.getString("offer");
				if (jsonString != null) {
					JSONObject json = new JSONObject(jsonString);
					offer = new Offer(json);
				}
			}
		}
		catch (JSONException e) {
			Log.e("Belmetix SDK", "Error recovering offer", e);
		}
		finally {
			if (offer == null) {
				offer = createOfferFromAppInfo();
			}
		}
		
		// The fallback above means offer is set at this point.
		this.privacyUrl = this.offer.getPrivacyUrl();
	}

	private Offer createOfferFromAppInfo() {
		AppInfo appInfo = AppInfo.createAppInfo(this);
		return new Offer(appInfo.getRegistrationOffer());
	}

	protected void loadOfferImage() {
		if (offer != null) {
			AdManager adMgr = AdManager.getAdManagerInstance();
			// The host string and image path are joined with no separator added, so the path must
			// carry any slash the host lacks.
			String urlString = adMgr.getAdHostString() + offer.getImagePath();
			
			try {
				URL url = new URL(urlString);
				// This activity is the task's delegate, so the loaded drawable comes back through
				// imageLoaded.
				new LoadImageAsyncTask(this).execute(url);
			} catch (MalformedURLException e) {
				Log.e("Belmetix SDK", "Error loading offer image", e);
			}
		}
	}

	public void imageLoadCancelled() {
		// do nothing
	}

	public void imageLoaded(Drawable drawable) {
		// A null drawable leaves the header image as it was.
		if (drawable != null) {
			this.headerImage.setImageDrawable(drawable);
		}
	}

	public void imageLoading() {
		// do nothing
	}
	
	protected void setHeaderText(String text) {
		this.headerText.setText(text);
	}

	protected void setBodyText(String text) {
		this.bodyText.setText(text);
	}


	/**
	 * When offer is null no view is bound and editTextMap stays null.
	 */
	protected void setupViews() {
		if (offer != null) {
			this.header = (LinearLayout) findViewById(pkgHelper.getItemId("header"));
			this.headerImage = (ImageView) findViewById(pkgHelper.getItemId("header_image"));
			this.headerText = (TextView) findViewById(pkgHelper.getItemId("offer_header_text"));
			this.headerText.setText(offer.getHeaderText());

			this.bodyText = (TextView) findViewById(pkgHelper.getItemId("body_text"));
			setBodyText(offer.getBodyText());
			
			this.declineText = (TextView) findViewById(pkgHelper.getItemId("pflx_decline_text"));
			this.declineText.setText(TextHelper.underlineText(getDeclineString()));
			
      this.declineText.setOnClickListener( new View.OnClickListener() {
        public void onClick(View v) {
          actionDeclined();
        }

      });
			

			this.confirmButton = (Button) findViewById(pkgHelper.getItemId("pflx_confirm_button"));
			this.confirmButton.setText(getConfirmString());
			this.confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// actionConfirmed runs only once validateFields has passed; on failure
					// validateFields has already shown the error dialog.
					if (validateFields() == true) {
						actionConfirmed();
					}
				}
			});
			
			this.privacyText = (TextView)findViewById(pkgHelper.getItemId("pflx_offer_privacy_policy"));
			this.privacyText.setText(PrivacyTextHelper.getOfferPrivacyText(offer));
			PrivacyTextHelper.stylePrivacyTextView(this.privacyText);
			// Not focusable, so it stays out of focus navigation while still handling clicks.
			this.privacyText.setFocusable(false);
			this.privacyText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchPrivacyPolicy();
				}
			});
			
			setupRegistrationTextFields();
		}
	}

	protected void launchPrivacyPolicy() {
		Intent intent = new Intent(this, PrivacyPolicyActivity.class);
		intent.setData(Uri.parse(this.privacyUrl));
		startActivity(intent);
	}
	
	/**
	 * Each field named by AppInfo is checked in order against its validations, and the validator
	 * collects every error instead of stopping at the first. The errors are joined with newlines
	 * and no trailing one, e.g. errors "A" and "B" give "A\nB", and shown in a dialog with a Close
	 * button; the method returns false when any error exists.
	 */
	protected boolean validateFields() {
		boolean fieldsAreValid = true;
		
		FieldValidator validator = new FieldValidator();
		
		AppInfo appInfo = AppInfo.createAppInfo(this);
		Collection<String> fieldNames = appInfo.getOrderedFieldNames();
		Iterator<String> iter = fieldNames.iterator();
		while (iter.hasNext() == true) {
			String fieldName = iter.next();
			// AppInfo gives the same ordered field names that setupRegistrationTextFields used to
			// fill the map, so each name is expected to have a text field.
			EditText validateMyText = this.editTextMap.get(fieldName);
			String displayName = appInfo.getDisplayNameForFieldNamed(fieldName);
			String[] validations = appInfo.getValidationsForFieldNamed(fieldName);
			
			// The return value is not used; errors build up inside the validator and are read
			// after the loop.
			validator.isValid(displayName, validateMyText.getText().toString(), validations);
		}
		
		if (validator.hasErrors() == true) {
			fieldsAreValid = false;
			
			Iterator<String> errors = validator.getErrors().iterator();
			StringBuilder sb = new StringBuilder("");
			while (errors.hasNext() == true) {
				sb.append(errors.next());
				if (errors.hasNext() == true) {
					sb.append("\n");
				}
			}
			
			String errorMessage = sb.toString();
			
			new AlertDialog.Builder(this)
			  .setMessage(errorMessage)
			  .setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			
		}
		
		return fieldsAreValid;
	}
	
	
	/**
	 * Adds a label and then a text field for each field name, in AppInfo's order, to the
	 * registration layout.
	 */
	private void setupRegistrationTextFields() {
		this.editTextMap = new HashMap<String, EditText>();
		
		LinearLayout layout = getRegistrationLayout();
		AppInfo appInfo = AppInfo.createAppInfo(this);
		Collection<String> fieldNames = appInfo.getOrderedFieldNames();
		Iterator<String> iter = fieldNames.iterator();
		while (iter.hasNext() == true) {
			String name = iter.next();
			JSONObject field = appInfo.getField(name);
			
			TextView labelText = createLabelText(field);
			// Only the last name sees hasNext false, so for the names first_name, last_name and
			// email only the email field gets the Done action and the others get Next.
			EditText et = createEditText(name, field, !iter.hasNext());
			layout.addView(labelText);
			layout.addView(et);
			this.editTextMap.put(name, et);
		}
	}

	private LinearLayout getRegistrationLayout() {
		return (LinearLayout) findViewById(PackageHelper.getInstance().getItemId("registration_fields_layout"));
	}
	

	private EditText createEditText(String name, JSONObject field, boolean isLastField) {
		EditText et = new EditText(this);
		et.setLayoutParams(getLayoutParams());
		
		try {
			// The field's displayName serves as both the hint and the label; when the key is
			// missing, the error is logged and the text stays empty.
			et.setHint(field.getString("displayName"));
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error loading editable text", e);
		}
		
		et.setImeOptions(isLastField ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
		et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter is consumed on both key down and key up so it never edits the text; only
				// key up moves focus to the next view below, or hides the keyboard when there is
				// none.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						View next = v.focusSearch(View.FOCUS_DOWN);
						if (next == null) {
							dismissKeyboard(v);
						}
						else {
							next.requestFocus();
						}
					}
					handled = true;
				}
				return handled;
			}
		});
		
		// Name fields capitalize each word, email and zip get their own types, and any other field
		// keeps the default EditText input type.
		if (name.equals("first_name") || name.equals("last_name")) {
			et.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
		}
		
		if (name.equals("email")) {
			et.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else if (name.equals("zip")) {
			et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		}

		return et;
	}
	
	protected void dismissKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private ViewGroup.LayoutParams getLayoutParams() {
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	private TextView createLabelText(JSONObject field) {
		TextView tv = new TextView(this);
		tv.setLayoutParams(getLabelLayoutParams());
		
		try {
			tv.setText(field.getString("displayName"));
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error loading label text", e);
		}
		
		return tv;
	}
	
	private ViewGroup.LayoutParams getLabelLayoutParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// LayoutParams margins are in pixels, so this is 2 px whatever the screen density.
		params.leftMargin = 2;
		
		return params;
	}
	
	
	/**
	 * For each field, a non-null value saved under its name replaces the text; afterward every
	 * field key in the bundle is set to null, so later reads of this bundle find no form values.
	 */
	private void restoreFormData(Bundle bundle) {
		if (bundle != null) {
			Iterator<String> iter = getRegistrationFieldKeys().iterator();
			while (iter.hasNext() == true) {
				String fieldName = iter.next();
				String fieldValue = bundle.getString(fieldName);
				if (fieldValue != null) {
					setRegistrationField(fieldName, fieldValue);
				}
			}
			clearFormData(bundle);
		}
	}


	private void saveFormData(Bundle bundle) {
		Iterator<String> iter = getRegistrationFieldKeys().iterator();
		while (iter.hasNext() == true) {
			String fieldName = iter.next();
			String fieldValue = getRegistrationFieldValue(fieldName);
			bundle.putString(fieldName, fieldValue);
		}
	}

	private void clearFormData(Bundle bundle) {
		Iterator<String> iter = getRegistrationFieldKeys().iterator();
		while (iter.hasNext() == true) {
			bundle.putString(iter.next(), null);
		}
	}

	/**
	 * Every key in storage is expected to name a registration field, since setRegistrationField
	 * looks the key up in editTextMap.
	 */
	protected void preFillRegistrationData() {
		AdManager adMgr = AdManager.getAdManagerInstance();
		RegistrationStorage storage = adMgr.getRegistrationStorage();
		
		Iterator<String> iter = storage.keys().iterator();
		while (iter.hasNext() == true) {
			String fieldName = iter.next();
			setRegistrationField(fieldName, storage.get(fieldName));
		}
	}

	/**
	 * Writes every field's current text into storage, then commits once after the loop.
	 */
	protected void saveRegistrationData() {
		AdManager adManager = AdManager.getAdManagerInstance();
		RegistrationStorage storage = adManager.getRegistrationStorage();
		Iterator<String> iter = this.getRegistrationFieldKeys().iterator();
		while (iter.hasNext() == true) {
			String key = iter.next();
			storage.put(key, getRegistrationFieldValue(key));
		}
		storage.commit();
	}
	
	/**
	 * fieldName must be a key of editTextMap.
	 */
	private void setRegistrationField(String fieldName, String value) {
		EditText et = findRegistrationViewNamed(fieldName);
		et.setText(value);
	}	
}
