/*
 * Checks DBService's history table round trip in the test application's database. The table is
 * absent until creatDB; findHistoryData returns only the first column, in insert order. A delete
 * by column value leaves the other row intact for findAll.
 */
package com.elvezo.bymetaxi.databaseOperation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

	@Test
	public void historyTableKeepsChosenPlaces() {
		// The table, columns and calls DestinationActivity uses.
		String table = "history_test";
		String[] volumn = new String[] { "destination", "latitude", "longitude", "detail" };
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		// The table must not exist yet, so the check also proves that creatDB, not an earlier run,
		// made it.
		assertFalse(db.tabIsExist(table));
		db.creatDB(table, volumn);
		assertTrue(db.tabIsExist(table));

		db.insertHistory(table, new String[] { "天安门", "39.915", "116.404", "东长安街" });
		db.insertHistory(table, new String[] { "西单", "39.907", "116.374", "西城区" });
		assertArrayEquals(new String[] { "天安门", "西单" }, db.findHistoryData(table));
		db.delete(table, volumn[0], "天安门");

		ArrayList<HashMap<String, String>> rows = db.findAll(table, volumn);
		assertEquals(1, rows.size());
		assertEquals("西单", rows.get(0).get("destination"));
		assertEquals("116.374", rows.get(0).get("longitude"));
	}
}
