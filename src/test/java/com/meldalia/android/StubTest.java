/*
 * Base for tests that talk to the stub server. The server is started once per test class, and
 * waitFor polls a condition while running the main looper so that results posted by background
 * work are handled.
 */
package com.meldalia.android;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.meldalia.android.beans.CatalogPlaceholder;
import com.meldalia.stubs.StubServer;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stub server and waits on what the background tasks do. */
public abstract class StubTest {

	@BeforeClass
	public static void startStub() throws Exception {
		StubServer.start();
	}

	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails once ten seconds pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Idling the main looper runs what background tasks posted to the main thread.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The titles that the shelf's grid shows. */
	public static List<String> titles(ShelfActivity shelf) {
		GridView grid = (GridView) shelf.findViewById(R.id.listCatalog);
		List<String> titles = new ArrayList<>();
		// No adapter yet gives an empty list.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			titles.add(((CatalogPlaceholder) grid.getAdapter().getItem(i)).getTitle());
		return titles;
	}
}
