/*
 * Checks ManageStats against the stub server. Starts from the shelf must reach the server. Events
 * sent offline go to a database buffer instead, and checkBuffer sends each buffered event once
 * when back online and empties the buffer. Network state is switched by setting the shadow
 * connectivity manager's active network to null.
 */
package com.meldalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldalia.android.database.DatabaseHelper;
import com.meldalia.android.database.Stats;
import com.meldalia.android.utils.ManageStats;
import com.meldalia.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageStatsTest extends StubTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Counts buffered rows through Stats.getStats, closing the cursor and the helper.
	 */
	private int buffered() {
		DatabaseHelper db = new DatabaseHelper(context);
		try (Cursor rows = new Stats().getStats(db.getReadableDatabase())) {
			return rows.getCount();
		} finally {
			db.close();
		}
	}

	@Test
	public void theShelfSendsTheFirstStartThenEachStart() {
		StubServer.hits.clear();
		Robolectric.buildActivity(ShelfActivity.class).setup();
		Robolectric.buildActivity(ShelfActivity.class).setup();
		// The two launches must together produce both the first-start and the app-start hits.
		waitFor(() -> StubServer.hits.contains("First start") && StubServer.hits.contains("App start"));
	}

	@Test
	public void offlineTheUrlIsBufferedAndNotSent() {
		shadowOf(connectivity).setActiveNetworkInfo(null);
		new ManageStats(context, 6, "offline").sendStats();
		assertEquals(1, buffered());
		// The buffered event must not also reach the server.
		assertFalse(StubServer.hits.contains("offline/open"));
	}

	@Test
	public void backOnlineTheBufferIsSentOnceAndEmptied() {
		// The online network is kept so it can be restored after going offline.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		new ManageStats(context, 5, "buffered").sendStats();
		new ManageStats(context, 6, "buffered").sendStats();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		new ManageStats(context, 1).checkBuffer();
		waitFor(() -> buffered() == 0);
		assertEquals(1, StubServer.hits.stream().filter("download/buffered"::equals).count());
		assertEquals(1, StubServer.hits.stream().filter("buffered/open"::equals).count());
		int sent = StubServer.hits.size();
		// A second check with an empty buffer must send nothing more.
		new ManageStats(context, 1).checkBuffer();
		assertEquals(sent, StubServer.hits.size());
	}
}
