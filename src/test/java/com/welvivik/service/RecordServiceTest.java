/*
 * Checks RecordService paging over 50 stored rows, m1 to m50, for one customer. getScrollData(20,
 * page, 5) walks back from the newest rows, leaving out the 5 newest. Page 0 gives m26 to m45,
 * page 1 gives m6 to m25, page 2 gives only the 5 left, and page 3 is empty.
 */
package com.welvivik.service;

import static org.junit.Assert.assertEquals;

import com.view.Messagedata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The history's paging. */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

	@Test
	public void scrollPagesGoBackFromTheNewestRowsSkippingTheLoadedOnes() {
		RecordService records = new RecordService(RuntimeEnvironment.getApplication(), "Cpages");
		records.loadRecord();
		List<Messagedata> rows = new ArrayList<Messagedata>();
		for (int i = 1; i <= 50; i++) {
			Messagedata row = new Messagedata();
			row.setMessage("m" + i);
			rows.add(row);
		}
		records.insertRecordBatch(rows);

		// Within a page, rows come back oldest first.
		assertPage(records.getScrollData(20, 0, 5), "m26", "m45", 20);
		assertPage(records.getScrollData(20, 1, 5), "m6", "m25", 20);
		assertPage(records.getScrollData(20, 2, 5), "m1", "m5", 5);
		assertEquals(0, records.getScrollData(20, 3, 5).size());
	}

	private static void assertPage(List<Messagedata> page, String first, String last, int size) {
		assertEquals(size, page.size());
		assertEquals(first, page.get(0).getMessage());
		assertEquals(last, page.get(size - 1).getMessage());
	}
}
