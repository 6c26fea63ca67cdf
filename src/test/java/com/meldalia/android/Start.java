/*
 * Launches the shelf against the stub server, waits for at least one title, then prints every grid
 * cell as a SHELF line.
 */
package com.meldalia.android;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the launcher activity against the stub server, printing the shelf. */
@RunWith(RobolectricTestRunner.class)
public class Start extends StubTest {

	@Test
	public void start() {
		ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.listCatalog);
		waitFor(() -> !titles(shelf).isEmpty());
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("SHELF: " + ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString().replace("\n", " | "));
	}
}
