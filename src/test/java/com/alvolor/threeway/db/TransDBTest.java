/*
 * Exercises TransDB's history table. insertFromHistory opens a new trans id group and
 * insertToHistory adds to the current one, while a D row with no trans id marks a day break.
 * pass() ages stored rows directly in SQL, so day breaks can be tested without waiting. The delete
 * callback is counted in deleted.
 */
package com.alvolor.threeway.db;

import static org.junit.Assert.assertEquals;
import android.database.Cursor;

import com.alvolor.threeway.data.TransData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransDBTest {

	/**
	 * A one-slot array that the anonymous callback increments.
	 */
	private final int[] deleted = {0};

	private TransData data(String id, String locale, String message) {
		TransData data = new TransData(id);
		data.setLocale(locale);
		data.setMessage(message);
		return data;
	}

	private List<String> rows(TransDB db) {
		List<String> rows = new ArrayList<String>();
		Cursor c = db.selectAll();
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex(TransDB.VIEW_ID)) + ":" + c.getString(c.getColumnIndex(TransDB.TRANS_ID)));
		}
		c.close();
		return rows;
	}

	/** Moves every stored row back by the given time. */
	private void pass(Duration time) {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// Shifts TRANS_DATE back in milliseconds through a separate helper, without going through
		// TransDB.
		helper.getWritableDatabase().execSQL("UPDATE " + TransDB.TABLE + " SET " + TransDB.TRANS_DATE + " = "
				+ TransDB.TRANS_DATE + " - ?", new Object[] {time.toMillis()});
		helper.close();
	}

	@Test
	public void groupsPairsBreaksOnWholeDaysAndDeletes() {
		TransDB db = new TransDB(RuntimeEnvironment.getApplication(), new TransDB.OnQueryCallBack() {
			public void onDeleteResult() {
				deleted[0]++;
			}
		});
		db.open();
		TransData from = data("1", "ko_KR", "annyeong");
		TransData to = data("2", "en_US", "hello");

		db.insertFromHistory(from);
		db.insertToHistory(to);
		// 23 hours later is still the same day: no break row.
		pass(Duration.ofHours(23));
		db.insertFromHistory(from);
		db.insertToHistory(to);
		pass(Duration.ofDays(1));
		long last = db.insertFromHistory(to);
		// Rows read as view id:trans id. The first insert on the empty table added a D row, and
		// after the extra day a new D row comes before group 3.
		assertEquals(Arrays.asList("D:null", "1:1", "2:1", "1:2", "2:2", "D:null", "2:3"), rows(db));

		assertEquals(1, db.deleteHistory(String.valueOf(last)));
		// Deleting the same id again finds nothing and returns 0.
		assertEquals(0, db.deleteHistory(String.valueOf(last)));
		assertEquals(Arrays.asList("D:null", "1:1", "2:1", "1:2", "2:2", "D:null"), rows(db));
		assertEquals(6, db.deleteAll());
		assertEquals(0, rows(db).size());
		// Three callbacks: both deleteHistory calls, including the one that removed nothing, and
		// deleteAll.
		assertEquals(3, deleted[0]);

		// After close, open starts over on a new helper; an empty table starts at group 1 again.
		db.close();
		db.open();
		db.insertFromHistory(from);
		// Trans ids start over at 1, and a D row comes first again.
		assertEquals(Arrays.asList("D:null", "1:1"), rows(db));
	}
}
