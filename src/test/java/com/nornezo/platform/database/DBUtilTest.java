/*
 * Exercises DBUtil's play-record and favourite tables in the application's database. The tests
 * cover inserts, duplicates, progress updates, ordering, deletion and clearing. The bean helper
 * fills every field from one fenji id so that rows can be told apart.
 */
package com.nornezo.platform.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.bean.PlayRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	/**
	 * Generic so one filler serves both CollectionBean and PlayRecordBean; id "11" gives asset id
	 * "a11" and name "名11".
	 */
	private static <T extends CollectionBean> T bean(T b, String fenjiId) {
		b.setFenji_id(fenjiId);
		b.setAsset_id("a" + fenjiId);
		b.setAsset_name("名" + fenjiId);
		b.setAsset_img("http://static.example/" + fenjiId + ".jpg");
		b.setAsset_url("http://m.media.example/detail/" + fenjiId);
		b.setAsset_type("电影");
		b.setAsset_fenji("1");
		b.setAsset_video_name("第1集");
		return b;
	}

	@Test
	public void playRecordsKeepProgressAsANumber() {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(1, db.insertPlayRecord(bean(new PlayRecordBean(), "11")));
		assertEquals(1, db.insertPlayRecord(bean(new PlayRecordBean(), "12")));
		// A second insert with the same fenji id returns 0 and adds no row.
		assertEquals(0, db.insertPlayRecord(bean(new PlayRecordBean(), "12")));
		assertTrue(db.isPlayRecord("11"));
		assertFalse(db.isPlayRecord("13"));
		// Progress goes in as text; "37.5" is read back below as the integer 37.
		assertEquals(1, db.updatePlayRecordById("11", "37.5"));
		assertEquals(1, db.updatePlayRecordById("12", "100"));
		// Updating an id that has no row returns 0.
		assertEquals(0, db.updatePlayRecordById("13", "5"));
		db.close();
		db.open(); // reopened, as the history screen does
		ArrayList<PlayRecordBean> list = db.queryPlayRecord();
		assertEquals(2, list.size());
		assertEquals("12", list.get(0).getFenji_id()); // newest first
		assertEquals(100, list.get(0).getPlay_progress());
		// The fractional part of "37.5" is gone when the value is read back.
		assertEquals(37, list.get(1).getPlay_progress());
		assertEquals("http://m.media.example/detail/11", list.get(1).getAsset_url());
		// Takes the id as an int; the repeat delete finds nothing and returns 0.
		assertEquals(1, db.delPlayRecord(11));
		assertEquals(0, db.delPlayRecord(11));
		// Removes all remaining play records, which leaves the query below empty.
		db.cleanPlayRecord();
		assertTrue(db.queryPlayRecord().isEmpty());
		db.close();
	}

	@Test
	public void favouritesAreAddedAndRemoved() {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		db.open();
		assertFalse(db.isFavor("21"));
		assertEquals(1, db.insertMyCollection(bean(new CollectionBean(), "21")));
		assertTrue(db.isFavor("21"));
		CollectionBean c = db.queryMyCollection().get(0);
		assertEquals("名21", c.getAsset_name());
		assertEquals("第1集", c.getAsset_video_name());
		// Deleting the favourite also makes isFavor false, and a repeat delete returns 0.
		assertEquals(1, db.delMyCollection(21));
		assertFalse(db.isFavor("21"));
		assertEquals(0, db.delMyCollection(21));
		db.close();
	}
}
