/*
 * Drives the SDK's screens under Robolectric as the host app reaches them: the multi-offer list
 * opened from the home launch, the registration and missing-info forms, the banner with its offer
 * confirmation, and the privacy policy screens. Each test starts with freshProcess, whose AdServer
 * logs request paths; tests match them by prefix to check impressions, clicks and the /bpost lead
 * posts. Screens started for a result are built by hand from the captured intent, and
 * ResultRequest hands their result code back to the screen that asked. Background loads are
 * awaited with until, and two tests pause the AsyncTask executor to choose when a load completes.
 */
package com.belmetix.mobile.sdk;

import static com.belmetix.mobile.sdk.TestFlow.freshProcess;
import static com.belmetix.mobile.sdk.TestFlow.homeFromLauncher;
import static com.belmetix.mobile.sdk.TestFlow.managerReportingTo;
import static com.belmetix.mobile.sdk.TestFlow.next;
import static com.belmetix.mobile.sdk.TestFlow.requestsStartingWith;
import static com.belmetix.mobile.sdk.TestFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServer;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.activities.BelmetixSDKActivity;
import com.belmetix.mobile.sdk.activities.MissingInfoActivity;
import com.belmetix.mobile.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.sdk.activities.OfferConfirmationActivity;
import com.belmetix.mobile.sdk.activities.PrivacyPolicyActivity;
import com.belmetix.mobile.sdk.activities.PrivacyPolicyListActivity;
import com.belmetix.mobile.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.sdk.adapters.OfferAdapter;
import com.belmetix.mobile.sdk.layouts.OfferListItem;
import com.lanravex.aaudi884.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's screens, reached as the app reaches them, with the ad-server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class OfferScreensTest {
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = freshProcess();
	}

	/**
	 * Reads the text of the view with that id in the activity; the view must be a TextView or the
	 * cast fails.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The fields layout alternates a label and an EditText, so the fields sit at the odd children
	 * 1, 3, 5 and 7, in the AppInfo's order of first name, last name, e-mail and zip.
	 */
	private static void fill(Activity form, String first, String last, String email, String zip) {
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.registration_fields_layout);
		String[] values = { first, last, email, zip };
		for (int i = 0; i < values.length; i++) {
			((EditText) fields.getChildAt(2 * i + 1)).setText(values[i]);
		}
	}

	/** Home with ad code 1 opens the multi-offer screen, which loads three offers. */
	private MultiOfferActivity offersFromHome() throws Exception {
		homeFromLauncher();
		managerReportingTo(server);
		MultiOfferActivity offers = next(MultiOfferActivity.class);
		// The offers arrive from a background load, so the screen is only returned once all three
		// are in.
		until(() -> offers.getOffers().length == 3);
		return offers;
	}

	@Test
	public void multiOfferListsTheOffersAndConfirmIsOnlyEnabledWhileOneIsChecked() throws Exception {
		MultiOfferActivity offers = offersFromHome();
		assertEquals("Special offers for you", offers.getTitle().toString());
		assertEquals("Free magazine trial", text(offers.getOfferView(0), R.id.list_header_text));
		// Row images load on their own after the texts, so the third row's image is waited for
		// separately.
		until(() -> ((ImageView) offers.getOfferView(2).findViewById(R.id.list_offer_image)).getDrawable() != null);
		// Showing the list reports one impression per offer and one for the placement.
		until(() -> requestsStartingWith(server, "/stats/imp/offer/").size() == 3);
		assertEquals(1, requestsStartingWith(server, "/stats/imp/placement/1884/tilepuzzle").size());

		Button confirm = (Button) offers.findViewById(R.id.pflx_confirm_button);
		// Confirm starts disabled, is enabled by checking a row and disabled again when that row
		// is clicked a second time.
		assertFalse(confirm.isEnabled());
		offers.getOfferView(1).performClick();
		assertTrue(offers.getOfferView(1).isChecked());
		assertTrue(confirm.isEnabled());
		offers.getOfferView(1).performClick();
		assertFalse(confirm.isEnabled());

		offers.findViewById(R.id.pflx_multi_privacy_policy).performClick();
		Intent policy = shadowOf(offers).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
		// The policy screen gets one url per offer in list order, so index 2 holds the third
		// offer's policy.
		assertEquals("http://localhost:4567/privacy/3", policy.getStringArrayExtra("PrivacyUrls")[2]);

		offers.findViewById(R.id.pflx_decline_text).performClick();
		assertTrue(offers.isFinishing());
	}

	@Test
	public void confirmWithRegistrationDataPostsOneLeadPerCheckedOfferAndThanks() throws Exception {
		MultiOfferActivity offers = offersFromHome();
		// With registration data already complete, confirm posts the leads at once instead of
		// asking for missing fields.
		TestFlow.completeRegistration();
		offers.getOfferView(0).performClick();
		offers.getOfferView(2).performClick();
		offers.findViewById(R.id.pflx_confirm_button).performClick();
		// The two leads may arrive in either order, so their paths are checked joined together;
		// the trailing ampersand keeps oid 1 from matching a longer id.
		until(() -> requestsStartingWith(server, "/bpost").size() == 2);
		List<String> leads = requestsStartingWith(server, "/bpost");
		assertTrue(leads.get(0) + leads.get(1), (leads.get(0) + leads.get(1)).contains("pflexoid=1&"));
		assertTrue((leads.get(0) + leads.get(1)).contains("pflexoid=3&"));
		// The stored e-mail goes into the lead's query url-encoded, the at sign as %40.
		assertTrue(leads.get(0).contains("email=ann%40example.com"));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your registration was received.", shadowOf(thanks).getMessage().toString());
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper runs what the dialog's button posted, after which the offer list is
		// finishing.
		TestFlow.idleFor(0);
		assertTrue(offers.isFinishing());
	}

	@Test
	public void missingInfoComesFirstAndOnceFilledInPostsTheLeads() throws Exception {
		MultiOfferActivity offers = offersFromHome();
		// Without registration data, confirm starts the missing-info form for a result instead of
		// posting.
		offers.getOfferView(1).performClick();
		offers.findViewById(R.id.pflx_confirm_button).performClick();
		ResultRequest request = new ResultRequest(offers);
		MissingInfoActivity form = Robolectric.buildActivity(MissingInfoActivity.class, request.intent).setup().get();
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.registration_fields_layout);
		String[] hints = { "First name", "Last name", "E-mail", "Zip code" };
		for (int i = 0; i < hints.length; i++) {
			// The form shows the four fields with hints in the AppInfo's order.
			assertEquals(hints[i], ((EditText) fields.getChildAt(2 * i + 1)).getHint().toString());
		}
		fill(form, "Ann", "Lee", "ann@example", "12345");
		form.findViewById(R.id.pflx_confirm_button).performClick();
		// An e-mail without a dot in its domain is refused with a dialog and the form stays open.
		assertEquals("E-mail must be a valid email address.",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());

		fill(form, "Ann", "Lee", "ann@example.com", "12345");
		form.findViewById(R.id.pflx_confirm_button).performClick();
		assertTrue(form.isFinishing());
		// Handing the form's result code back to the list is what makes it post the lead for the
		// checked offer, oid 2, and show the thanks dialog.
		request.deliver(shadowOf(form).getResultCode());
		until(() -> requestsStartingWith(server, "/bpost").size() == 1);
		assertTrue(requestsStartingWith(server, "/bpost").get(0).contains("pflexoid=2&"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backingOutOfMissingInfoDeclines() throws Exception {
		MultiOfferActivity offers = offersFromHome();
		offers.getOfferView(0).performClick();
		offers.findViewById(R.id.pflx_confirm_button).performClick();
		// A cancelled missing-info form makes the list finish without posting any lead.
		new ResultRequest(offers).deliver(Activity.RESULT_CANCELED);
		assertTrue(offers.isFinishing());
		assertTrue(requestsStartingWith(server, "/bpost").isEmpty());
	}

	/** The request that an activity started for a result, and the answer handed back to it. */
	private static class ResultRequest {
		final Activity caller;
		final Intent intent;

		ResultRequest(Activity caller) {
			this.caller = caller;
			this.intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		}

		void deliver(int resultCode) {
			shadowOf(caller).receiveResult(intent, resultCode, null);
		}
	}

	@Test
	public void offersAndChecksSurviveRotation() throws Exception {
		homeFromLauncher();
		// The intent the home launch started is taken from the application and built by hand, so
		// the executor override is in place before setup starts any AsyncTask.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MultiOfferActivity> controller = Robolectric.buildActivity(MultiOfferActivity.class, intent).setup();
		MultiOfferActivity turnedWhileLoading = controller.get();
		// The activity is recreated while its load still waits in the paused executor; running the
		// load afterwards delivers the offers only to the new activity.
		controller.recreate();
		background.runAll();
		// Passing null returns AsyncTask to its usual executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		until(() -> controller.get().getOffers().length == 3);
		assertEquals("the screen turned while loading hears nothing", 0, turnedWhileLoading.getOffers().length);
		controller.get().getOfferView(2).performClick();
		int requests = requestsStartingWith(server, "/ads/json").size();

		// A second recreation restores the offers and the checked row from saved state without
		// another /ads/json request.
		controller.recreate();
		MultiOfferActivity again = controller.get();
		assertEquals(3, again.getOffers().length);
		assertEquals("Win a tablet", again.getOffer(2).getHeaderText());
		assertFalse(again.getOfferView(0).isChecked());
		assertTrue(again.getOfferView(2).isChecked());
		assertTrue(again.findViewById(R.id.pflx_confirm_button).isEnabled());
		assertEquals("no second load", requests, requestsStartingWith(server, "/ads/json").size());

		again.findViewById(R.id.pflx_decline_text).performClick();
		Bundle after = new Bundle();
		controller.saveInstanceState(after);
		// Declining clears what the screen saves, so the saved bundle holds no offers string.
		assertNull("nothing is kept once declined", after.getString("offers"));
	}

	private RegistrationActivity registrationForm() throws Exception {
		homeFromLauncher();
		// The start left pending by the home launch is dropped, so next finds the registration
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		managerReportingTo(server);
		AdManager.getInstance().startRegistrationActivity();
		return next(RegistrationActivity.class);
	}

	@Test
	public void registrationRefusesBadValuesInOneDialogThenPostsAndOpensTheOffers() throws Exception {
		RegistrationActivity form = registrationForm();
		assertEquals("Register for free offers", text(form, R.id.offer_header_text));
		fill(form, "", "Lee", "ann@", "1234");
		form.findViewById(R.id.pflx_confirm_button).performClick();
		// Every failing field is reported in one dialog, one line each in field order; the valid
		// last name adds no line.
		assertEquals("First name is required.\nE-mail must be a valid email address.\nZip code must be a valid US postal code.",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		fill(form, "Ann", "Lee", "ann@example.com", "12345");
		form.findViewById(R.id.pflx_confirm_button).performClick();
		assertEquals("ann@example.com", AdManager.getInstance().getRegistrationData("email"));
		until(() -> requestsStartingWith(server, "/bpost").size() == 1);
		// A valid form stores the data, posts the registration offer, oid 100, finishes and opens
		// the offer list.
		assertTrue(requestsStartingWith(server, "/bpost").get(0).contains("pflexoid=100&"));
		assertTrue(form.isFinishing());
		next(MultiOfferActivity.class);
	}

	@Test
	public void registrationOfflineThanksAndWhenRequiredBackOnlyWarnsOnce() throws Exception {
		RegistrationActivity offline = registrationForm();
		ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		fill(offline, "Ann", "Lee", "ann@example.com", "12345");
		offline.findViewById(R.id.pflx_confirm_button).performClick();
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		// Offline, the form still thanks the user but stays open.
		assertEquals("Your registration was received.", shadowOf(thanks).getMessage().toString());
		assertFalse(offline.isFinishing());

		AdManager.getInstance().setRegistrationRequired(true);
		AdManager.getInstance().clearRegistrationStorage();
		AdManager.getInstance().startRegistrationActivity();
		RegistrationActivity required = next(RegistrationActivity.class);
		// When registration is required the decline text is made INVISIBLE, which hides it while
		// keeping its space in the layout.
		assertEquals(View.INVISIBLE, required.findViewById(R.id.pflx_decline_text).getVisibility());
		// Resetting the toast log makes the count below cover only the two back presses.
		ShadowToast.reset();
		required.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		required.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Two back presses give one toast, and the form does not finish.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Registration is required to continue.", ShadowToast.getTextOfLatestToast());
		assertFalse(required.isFinishing());
	}

	private ActivityController<BelmetixSDKActivity> banner() throws Exception {
		AdManager.createInstance(RuntimeEnvironment.getApplication());
		managerReportingTo(server);
		ActivityController<BelmetixSDKActivity> controller = Robolectric.buildActivity(BelmetixSDKActivity.class).setup();
		AdView adView = (AdView) controller.get().findViewById(R.id.ad_view);
		// The ad view turns visible once its ad has loaded, which is when the banner is handed
		// back.
		until(() -> adView.getVisibility() == View.VISIBLE);
		return controller;
	}

	@Test
	public void bannerShowsAnOfferRefreshesWhileFocusedAndOpensTheConfirmationOnTouch() throws Exception {
		ActivityController<BelmetixSDKActivity> controller = banner();
		BelmetixSDKActivity activity = controller.get();
		AdView adView = (AdView) activity.findViewById(R.id.ad_view);
		assertEquals("Free magazine trial", text(activity, R.id.pflx_offer_text1));
		assertEquals("Three issues, no cost", text(activity, R.id.pflx_offer_text2));
		assertNotNull(((ImageView) activity.findViewById(R.id.pflx_logo)).getDrawable());
		assertTrue(server.requests().contains("/logos/offer1.png"));

		int loads = requestsStartingWith(server, "/ads/json/1884?subSourceId=tilepuzzle&numOffers=1").size();
		TestFlow.idleFor(AdManager.DefaultAdRefreshIntervalMs);
		// The sleep gives a refresh request time to reach the server before the count shows that
		// none was sent while the window lacked focus.
		Thread.sleep(300);
		assertEquals("no refresh without focus", loads, requestsStartingWith(server, "/ads/json/").size());
		controller.windowFocusChanged(true);
		TestFlow.idleFor(AdManager.DefaultAdRefreshIntervalMs);
		until(() -> requestsStartingWith(server, "/ads/json/").size() == loads + 1);

		long now = SystemClock.uptimeMillis();
		// A touch going down opens nothing; the confirmation starts on the touch going up,
		// carrying the offer as JSON in the offer extra.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull("a touch going down opens nothing yet", shadowOf(activity).getNextStartedActivity());
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent confirmation = shadowOf(activity).getNextStartedActivity();
		assertEquals(OfferConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
		assertTrue(confirmation.getStringExtra("offer").contains("\"oid\":1"));

		controller.pause().stop().destroy();
		// The view's private handler is read by reflection: after destroy no message with what 1
		// is left queued on it.
		Handler refresh = ReflectionHelpers.getField(adView, "handler");
		assertFalse("a closed banner stops refreshing", refresh.hasMessages(1));
	}

	@Test
	public void offerConfirmationReportsTheClickPostsTheLeadAndReturns() throws Exception {
		BelmetixSDKActivity activity = banner().get();
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.ad_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		activity.findViewById(R.id.ad_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		OfferConfirmationActivity offer = next(OfferConfirmationActivity.class);
		assertEquals("Free magazine trial", text(offer, R.id.offer_header_text));
		assertEquals("Get three issues of Puzzle Monthly free.", text(offer, R.id.body_text));
		until(() -> ((ImageView) offer.findViewById(R.id.header_image)).getDrawable() != null);
		// Opening the confirmation reports a click on oid 1 with creative 11 for the subSourceId.
		until(() -> requestsStartingWith(server, "/stats/click/offer/1/11/tilepuzzle?").size() == 1);

		fill(offer, "Ann", "Lee", "ann@example.com", "12345");
		offer.findViewById(R.id.pflx_confirm_button).performClick();
		// Confirming stores the form's values as registration data before the lead is posted.
		assertEquals("12345", AdManager.getInstance().getRegistrationData("zip"));
		until(() -> requestsStartingWith(server, "/bpost").size() == 1);
		assertTrue(requestsStartingWith(server, "/bpost").get(0).contains("pflexoid=1&pflexcrid=11"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The title of the dialog shown after the lead comes from the offer.
		assertEquals("Magazine on its way", shadowOf(done).getTitle().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestFlow.idleFor(0);
		assertTrue(offer.isFinishing());

		// A confirmation built from the offer's JSON alone finishes when declined.
		Intent again = new Intent(activity, OfferConfirmationActivity.class).putExtra("offer", offer.getOffer().toString());
		Activity declined = Robolectric.buildActivity(OfferConfirmationActivity.class, again).setup().get();
		declined.findViewById(R.id.pflx_decline_text).performClick();
		assertTrue(declined.isFinishing());
	}

	@Test
	public void privacyPolicyLoadsTheChosenPolicyAndHidesOtherPoliciesWhenThereAreNone() throws Exception {
		MultiOfferActivity offers = offersFromHome();
		offers.findViewById(R.id.pflx_multi_privacy_policy).performClick();
		PrivacyPolicyActivity policy = next(PrivacyPolicyActivity.class);
		WebView web = (WebView) policy.findViewById(R.id.pflx_privacy_policy_webview);
		// The policy screen first loads the ad network's own policy.
		assertEquals("http://www.adnetwork.example/privacy_policy.jsf", shadowOf(web).getLastLoadedUrl());

		policy.findViewById(R.id.pflx_other_policies_button).performClick();
		ResultRequest request = new ResultRequest(policy);
		// The list gets one url per offer, three here, and shows four rows, the first being the
		// SDK's own policy.
		assertEquals(3, request.intent.getIntExtra("UrlCount", 0));
		PrivacyPolicyListActivity list = Robolectric.buildActivity(PrivacyPolicyListActivity.class, request.intent).setup().get();
		ListView rows = list.getListView();
		assertEquals(4, rows.getCount());
		assertEquals("Belmetix privacy policy", rows.getItemAtPosition(0));
		rows.setItemChecked(2, true);
		list.findViewById(R.id.pflx_policy_list_select_button).performClick();
		assertTrue(list.isFinishing());
		request.deliver(shadowOf(list).getResultCode());
		// Choosing the third row and handing its result code back loads the second offer's policy.
		assertEquals("http://localhost:4567/privacy/2", shadowOf(web).getLastLoadedUrl());

		request.deliver(Activity.RESULT_CANCELED);
		request.deliver(Activity.RESULT_OK);
		// Result codes for cancel and OK leave the page as it is, while code 1 brings back the
		// policy the screen opened with.
		assertEquals("cancel and OK load nothing", "http://localhost:4567/privacy/2", shadowOf(web).getLastLoadedUrl());
		request.deliver(1);
		assertEquals("http://www.adnetwork.example/privacy_policy.jsf", shadowOf(web).getLastLoadedUrl());

		policy.findViewById(R.id.pflx_close_policies_button).performClick();
		assertTrue(policy.isFinishing());

		Intent single = new Intent(offers, PrivacyPolicyActivity.class);
		single.setData(Uri.parse("http://localhost:4567/privacy/1"));
		Activity alone = Robolectric.buildActivity(PrivacyPolicyActivity.class, single).setup().get();
		// Opened with one url in its data instead of the offer list, the screen hides its
		// other-policies button entirely.
		assertEquals(View.GONE, alone.findViewById(R.id.pflx_other_policies_button).getVisibility());
	}

	@Test
	public void offerAdapterFillsRowsWithOffers() throws Exception {
		MultiOfferActivity offers = offersFromHome();
		ArrayList<Offer> list = new ArrayList<Offer>(Arrays.asList(offers.getOffers()));
		OfferAdapter adapter = new OfferAdapter(offers, list);
		ListView parent = new ListView(offers);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The executor is paused before the first row is built, so its image load waits and can be
		// run after the row is reused.
		OfferListItem row = (OfferListItem) adapter.getView(1, null, parent);
		assertEquals("Weekly game deals", text(row, R.id.list_header_text));
		row.setChecked(true);
		// Passing the row back as the recycled view gives the same row, refilled with the third
		// offer and unchecked.
		OfferListItem reused = (OfferListItem) adapter.getView(2, row, parent);
		assertEquals(row, reused);
		assertEquals("Win a tablet", text(reused, R.id.list_header_text));
		assertFalse("a reused row starts unchecked", reused.isChecked());
		// The first queued load is the second offer's image; once run and idled, it does not land
		// in the reused row, and only the third offer's image, after runAll, does.
		background.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = (ImageView) reused.findViewById(R.id.list_offer_image);
		assertNull("the earlier offer's image does not arrive", image.getDrawable());
		background.runAll();
		until(() -> image.getDrawable() != null);
	}

	/**
	 * Same as the activity overload, for a view such as a list row.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
