/*
 * With a Wi-Fi network set, this test launches the app, opens the d360 overlay and a channel, and
 * starts the d360 request queue. After each step it runs every service the app started. It then
 * checks the AGOF events, the Analytics hits and the events the server received from d360.
 */
package de.fennolia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.analytics.tracking.android.GoogleAnalytics;

import de.d360.android.sdk.v2.D360Test;
import de.d360.android.sdk.v2.activities.D360DisplayOverlayActivity;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.infonline.lib.IOLSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Tracking of the news app; in a sandbox of its own, as the d360 SDK keeps its start in statics. */
@RunWith(D360Test.Fresh.class)
public class NewsTrackingTest extends NewsJobs {
	/** Runs the services the app started: AGOFService with its command, the d360 request services. */
	static void runServices() throws Exception {
		// onHandleIntent() is protected; calling it by reflection runs the intent on this thread,
		// instead of on an IntentService worker thread.
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// The queue is read again after each service and its waitFor, so services started by a
		// service also run, until none remain.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; waitFor(() -> true)) {
			Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			Service s = Robolectric.buildService(c, i).create().get();
			if (s instanceof IntentService)
				handle.invoke(s, i);
			else
				s.onStartCommand(i, 0, 1);
		}
	}

	@Test
	public void trackingReachesAgofAnalyticsAndTheD360Server() throws Exception {
		IOLSession.events.clear();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the system names it; d360 reads it
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		launch();
		NewsSideJobsTest.open(D360DisplayOverlayActivity.class); // d360's first start registers the app
		runServices();
		NewsSideJobsTest.channel(5); // Aktuell
		runServices();
		// Starting d360's request queue sends what it holds; the requests it starts run in the
		// runServices() call that follows.
		D360SdkInternalCore.getQueue().start();
		runServices();
		List<String> agof = new ArrayList<String>();
		for (Object[] e : IOLSession.events)
			agof.add(e[0] + " " + e[1]);
		assertTrue(agof.toString(), agof.contains("ViewAppeared AB-AND-00") && agof.contains("ViewAppeared AB-AND-ch-aktuell") && agof.contains("ViewAppeared AB-AND-Menu"));
		String hits = GoogleAnalytics.getInstance(main).getTracker(AppConfig.AnalyticsConfig.TRACKING_ID).hits.toString();
		// Hits are checked as URL parameter text: the event action and label of the cold start,
		// the menu and the channel.
		assertTrue(hits, hits.contains("&ea=cold") && hits.contains("&ea=menu") && hits.contains("&el=aktuell"));
		assertTrue(server.d360.events.toString(), server.d360.events.toString().contains("{data={name=SectionViewed, value=Aktuell}, meta={name=ev_TrackView"));
	}
}
