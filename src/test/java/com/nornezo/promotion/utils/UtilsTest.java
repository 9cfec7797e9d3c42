/*
 * Small checks of helper classes: the image cache on storage, object serialisation to a file, the
 * stored player volume, title cutting and time formatting. Each test works on the Robolectric
 * application context or on plain files and asserts the results directly.
 */
package com.nornezo.promotion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void imageCacheFindsSavedUrlsAndClears() throws Exception {
		// The URL has a query string; the saved image must be found again by exactly the same URL.
		String dir = "documents/wasu/pic_cache", a = "http://static.example/a.png?x=1";
		LocalMemory memory = new LocalMemory();
		assertNull(memory.getSdcardDrawable(a, dir));
		// A 7 by 5 bitmap is saved, so reading back a width of 7 shows the cached file is this
		// image.
		AsyncImageSaver.getInstance().saveImage(
				new BitmapDrawable(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)), a, dir);
		BitmapDrawable found = memory.getSdcardDrawable(a, dir);
		assertEquals(7, found.getBitmap().getWidth());
		assertNull(memory.getSdcardDrawable("http://static.example/b.png", dir));
		memory.clearSdcardDrawable(dir);
		assertNull(memory.getSdcardDrawable(a, dir));
	}

	@Test
	public void file2ObjectRoundTripAndMissingFile() throws Exception {
		File f = new File(ctx.getFilesDir(), "load.dat");
		// Reading a file that does not exist yields null rather than an exception.
		assertNull(File2ObjectUtils.readFromFile(f));
		File2ObjectUtils.writeToFile(f.getPath(), new ArrayList<String>(Arrays.asList("x", "y")));
		assertEquals(Arrays.asList("x", "y"), File2ObjectUtils.readFromFile(f));
	}

	@Test
	public void playerVolumeIsTheDefaultUntilStored() {
		// The second argument is returned until a volume is stored; storing 0 then shows that 0 is
		// kept and not taken as unset.
		assertEquals(40, SharedPreferencesUtils.readPlayerVolume(ctx, 40));
		SharedPreferencesUtils.putPlayerVolume(ctx, 0);
		assertEquals(0, SharedPreferencesUtils.readPlayerVolume(ctx, 40));
	}

	@Test
	public void titlesLongerThanTheLimitAreCut() {
		TextView tv = new TextView(ctx);
		// 16 characters with a limit of 15: the first 15 are kept and "..." is appended, while
		// exactly 15 characters stay unchanged.
		StringEllipsize.resetText(tv, "0123456789ABCDEF", 15);
		assertEquals("0123456789ABCDE...", tv.getText().toString());
		StringEllipsize.resetText(tv, "0123456789ABCDE", 15);
		assertEquals("0123456789ABCDE", tv.getText().toString());
	}

	@Test
	public void timesFormatAsHoursMinutesSeconds() {
		// Input is milliseconds: 59999 ms shows as 59 seconds because the fraction is dropped, and
		// 3600000 ms is one hour.
		assertEquals("00:00:00", TimeUtil.stringForTime(0));
		assertEquals("00:00:59", TimeUtil.stringForTime(59999));
		assertEquals("01:00:00", TimeUtil.stringForTime(3600000));
	}
}
