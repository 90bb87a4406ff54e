/*
 * Checks the ad manager under Robolectric: the validation and storage of registration data, the
 * registration prompt counted in launches, the ad and stats urls, the lead held while offline, and
 * the string, resource and landscape-padding helpers the screens rely on. Each test starts from
 * TestFlow.freshProcess(), whose AdServer logs the request paths the tests match. A later process
 * is imitated by clearing AdManager's static instance, so what was committed to preferences
 * carries over to a new manager. Timed prompts are driven with idleFor on the main looper, and
 * background requests are awaited with until.
 */
package com.belmetix.mobile.sdk;

import static com.belmetix.mobile.sdk.TestFlow.freshProcess;
import static com.belmetix.mobile.sdk.TestFlow.idleFor;
import static com.belmetix.mobile.sdk.TestFlow.managerReportingTo;
import static com.belmetix.mobile.sdk.TestFlow.requestsStartingWith;
import static com.belmetix.mobile.sdk.TestFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import adserver.AdServer;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.activities.BelmetixSDKActivity;
import com.belmetix.mobile.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.utilities.AppInfo;
import com.belmetix.mobile.utilities.LandscapeLayoutHelper;
import com.belmetix.mobile.utilities.PackageHelper;
import com.belmetix.mobile.utilities.StringHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	private AdServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server's request log is what the stats and lead checks below read.
		server = freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	/** A later process of the same app: a new ad manager over the stored data. */
	private AdManager relaunch() {
		// With the static instance cleared, createInstance builds a new manager, which reads
		// launch count, interval and registration data back from the preferences written earlier
		// in the same test.
		AdManager.instance = null;
		return (AdManager) AdManagerFactory.createInstance(app);
	}

	private Intent nextStarted() {
		// Takes and removes the next intent the application started, or null when there is none,
		// so each check sees only starts since the previous one.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void registrationDataIsKeptOnlyForKnownFieldsWithValidValues() {
		IAdManager manager = AdManagerFactory.createInstance(app);
		// Each of these is refused and leaves nothing stored: a field name the AppInfo does not
		// list, an e-mail with no domain, a four-digit zip and a first name of blanks only.
		assertFalse(manager.setRegistrationData("nickname", "Ann"));
		assertFalse(manager.setRegistrationData("email", "ann@"));
		assertFalse(manager.setRegistrationData("zip", "1234"));
		assertFalse(manager.setRegistrationData("first_name", "  "));
		assertNull(manager.getRegistrationData("email"));

		assertTrue(manager.setRegistrationData("first_name", "Ann"));
		assertTrue(manager.setRegistrationData("last_name", "Lee"));
		assertTrue(manager.setRegistrationData("email", "ann@example.com"));
		// Three of the four listed fields are set, so the data is not yet valid; the zip completes
		// it.
		assertFalse(manager.hasValidRegistrationData());
		assertTrue(manager.setRegistrationData("zip", "12345"));
		assertTrue(manager.hasValidRegistrationData());

		// The values come back in the new process because they were committed to preferences;
		// clearing the storage removes them there as well.
		IAdManager later = relaunch();
		assertEquals("ann@example.com", later.getRegistrationData("email"));
		later.clearRegistrationStorage();
		assertNull(later.getRegistrationData("email"));
		assertFalse(later.hasValidRegistrationData());
	}

	@Test
	public void aStoredIntervalPromptsRegistrationOnEveryNthLaunchOfALaterProcess() {
		// The first process after freshProcess counts launch 1; writing 3 into the launchCount
		// preference then stands for three earlier launches, so the next two relaunches count 4
		// and 5.
		AdManager first = relaunch();
		first.setRegistrationInterval(5);
		assertEquals(1, first.getLaunchCount());
		app.getSharedPreferences("Belmetix", Context.MODE_PRIVATE).edit().putInt("launchCount", 3).commit();

		// Launch 4 is not a multiple of the interval 5, so waiting past the two-second delay
		// starts nothing.
		relaunch().setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
		idleFor(2000);
		assertNull("the 4th launch does not prompt", nextStarted());

		AdManager fifth = relaunch();
		assertEquals(5, fifth.getLaunchCount());
		fifth.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
		// On launch 5 the prompt comes exactly at 2000 ms: nothing after 1999, the registration
		// screen after one more millisecond.
		idleFor(1999);
		assertNull(nextStarted());
		idleFor(1);
		assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A negative interval is stored as 0, as the next process reads it back.
		fifth.setRegistrationInterval(-3);
		assertEquals(0, relaunch().getRegistrationInterval());
	}

	@Test
	public void registrationAtLaunchPromptsAfterTwoSecondsOnlyWhileDataIsMissing() {
		IAdManager manager = AdManagerFactory.createInstance(app);
		manager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
		// With no registration data the registration screen starts after 2000 ms; once
		// registration is completed, setting the same mode again starts nothing in the same wait.
		idleFor(2000);
		assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());

		TestFlow.completeRegistration();
		manager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
		idleFor(2000);
		assertNull(nextStarted());
	}

	@Test
	public void adAndStatsUrlsAreBuiltFromTheAppInfo() throws Exception {
		AdManager manager = (AdManager) AdManagerFactory.createInstance(app);
		// The ad url carries the pid and subSourceId of the AppInfo asset, the number of offers
		// asked and version 2; getAdUrl with no argument asks for one offer.
		assertEquals("http://localhost:4567/ads/json/1884?subSourceId=tilepuzzle&numOffers=3&version=2", manager.getAdUrl(3));
		assertTrue(manager.getAdUrl().contains("numOffers=1&"));

		managerReportingTo(server);
		Offer offer = new Offer(new JSONObject("{\"oid\":7,\"creativeId\":8}"));
		manager.trackApplicationImpression();
		manager.trackImpression(offer);
		manager.trackOfferClicked(offer);
		manager.trackOfferClicked(null);
		// The wait counts three requests: the placement impression, the offer impression and one
		// click, so the click with a null offer is expected to add none.
		until(() -> server.requests().size() == 3);
		// The placement impression ends in a query of digits only; offer stats paths carry oid
		// then creativeId, here 7 and 8, then the subSourceId.
		assertTrue(server.requests().get(0).matches("/stats/imp/placement/1884/tilepuzzle\\?\\d+"));
		assertEquals(1, requestsStartingWith(server, "/stats/imp/offer/7/8/tilepuzzle?").size());
		assertEquals(1, requestsStartingWith(server, "/stats/click/offer/7/8/tilepuzzle?").size());

		// An AppInfo read from an asset that does not exist is empty: optInt gives pid 0 and
		// getSubSourceId gives null, so the path becomes /stats/imp/placement/0 with no
		// subSourceId segment.
		manager.setAppInfo(AppInfo.createAppInfo(app, "NoSuchAppInfo.json"));
		manager.trackApplicationImpression();
		until(() -> server.requests().size() == 4);
		assertTrue("no subSourceId, no part for it", server.requests().get(3).matches("/stats/imp/placement/0\\?\\d+"));
	}

	@Test
	public void anOfferAcceptedOfflineIsPostedWhenTheNextAdLoadsOnline() throws Exception {
		AdManager manager = (AdManager) AdManagerFactory.createInstance(app);
		managerReportingTo(server);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the accepted offer is not posted; the 300 ms sleep gives a
		// background post time to reach the server before the check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		manager.postAcceptedOffer(manager.getAppInfo().getOffer());
		Thread.sleep(300);
		assertTrue(requestsStartingWith(server, "/bpost").isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Back online, setting up the banner activity loads an ad, and the held lead is posted
		// then with oid 100 and creative 200, the ids of the asset's registration offer.
		Robolectric.buildActivity(BelmetixSDKActivity.class).setup();
		until(() -> requestsStartingWith(server, "/bpost").size() == 1);
		assertTrue(requestsStartingWith(server, "/bpost").get(0).contains("pflexoid=100&pflexcrid=200"));
	}

	/**
	 * The names of the strings the SDK screens look up; each must resolve to non-empty text.
	 */
	private static final String[] SDK_STRINGS = { "multi_offer_title", "decline_multioffer_text",
		"confirm_multioffer_text", "privacy1_text", "privacy2_text", "return_to_application",
		"thank_you_for_registering", "missing_info_title", "missing_info_header", "missing_info_decline",
		"missing_info_confirm", "decline_offer_text", "confirm_offer_text", "privacy_policy_title", "close",
		"other_policies", "belmetix_privacy_policy", "select", "registration_is_required",
		"decline_registration_text", "confirm_registration_text" };

	@Test
	public void sdkStringsAndResourceIdsAreFoundByName() {
		PackageHelper helper = PackageHelper.createInstance(app);
		StringHelper strings = new StringHelper();
		for (String name : SDK_STRINGS) {
			assertFalse(name, strings.getString(name).isEmpty());
		}
		assertEquals("Special offers for you", strings.getString("multi_offer_title"));
		// An unknown string name gives an empty string, and PackageHelper gives -1 for an unknown
		// view name or resource type.
		assertEquals("", strings.getString("no_such_string"));

		assertEquals(R.layout.pflx_sdk_main, helper.getLayoutId("pflx_sdk_main"));
		assertEquals(R.id.ad_view, helper.getItemId("ad_view"));
		assertEquals(-1, helper.getItemId("no_such_view"));
		assertEquals(-1, helper.getIdentifier("pflx_strings", "no_such_type"));
	}

	@Test
	public void landscapeLayoutHelperPadsTheRootOnlyInLandscape() {
		LinearLayout root = new LinearLayout(app);
		View child = new View(app);
		root.addView(child);
		root.setPadding(3, 0, 3, 0);
		// In portrait the helper leaves the parent's padding of 3 untouched.
		LandscapeLayoutHelper.setLandscapePaddingIfNeeded(app, child);
		assertEquals(3, root.getPaddingLeft());

		// Switching the configuration to landscape makes the helper set the parent's left and
		// right padding to 53, while the child's own padding stays 0.
		RuntimeEnvironment.setQualifiers("+land");
		LandscapeLayoutHelper.setLandscapePaddingIfNeeded(app, child);
		assertEquals(53, root.getPaddingLeft());
		assertEquals(53, root.getPaddingRight());
		assertEquals(0, child.getPaddingLeft());
	}
}
