/*
 * Copies the buffered rows into memory when the task is built, then on a worker thread sends each
 * URL through UpdateStats.send. A row is deleted only when its send succeeded, so hits that fail
 * stay buffered for a later pass.
 */
package com.meldalia.android.AsyncTasK;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.meldalia.android.database.DatabaseHelper;
import com.meldalia.android.database.Stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends each stats URL buffered while offline, and deletes the rows sent.
 */
public class SendBufferStats extends AsyncTask<Void, Void, Void> {
	private Context context;
	/**
	 * The LinkedHashMap keeps the cursor's row order, which is idStats ascending when the cursor
	 * comes from Stats.getStats, so the oldest hits go out first.
	 */
	private Map<Integer, String> urls = new LinkedHashMap<Integer, String>();

	/** Reads the rows now: the caller closes the database once this returns. */
	public SendBufferStats(Context context, Cursor cursor) {
		this.context = context;
		if (cursor.moveToFirst()) {
			do {
				// Column 0 must be the id and column 1 the url, as Stats.getStats selects them.
				urls.put(cursor.getInt(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	@Override
	protected Void doInBackground(Void... params) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (Map.Entry<Integer, String> row : urls.entrySet())
			if (UpdateStats.send(row.getValue()))
				new Stats().removeStats(db, row.getKey());
		dbHelper.close();
		return null;
	}

	/**
	 * Runs the task passed in, not this one, on the shared thread pool.
	 */
	public void startMyTask(SendBufferStats task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
