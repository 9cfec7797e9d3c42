/*
 * Checks that the behaviour manager reads option selections from an XML configuration file. It
 * first loads the file that CommonFunc copies from assets into the user path and expects both the
 * loop and the download option unselected. It then writes a file with both options selected and
 * expects a fresh manager to report 1 for each.
 */
package com.nornezo.promotion.player.PlayerBehavior;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nornezo.promotion.player.PlayerCommonFeatures.CommonFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AppBehaviorManagerImplTest {
	/**
	 * The ids come from the manager's own enum, so getOptionItemByID is queried with the values
	 * the manager itself uses.
	 */
	private static final int LOOP = AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue();
	private static final int DOWNLOAD = AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID.getValue();

	@Test
	public void loadCfgFileReadsOptions() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the shipped file, copied from assets as the app starts: both options off
		CommonFunc.copyfile(ctx, "appcfg.xml", "appcfg.xml");
		AppBehaviorManager shipped = new AppBehaviorManagerImpl(ctx);
		shipped.loadCfgFile(CommonFunc.getUserPath(ctx) + "/appcfg.xml");
		assertEquals(0, shipped.getOptionItemByID(LOOP).getSelect());
		assertEquals(0, shipped.getOptionItemByID(DOWNLOAD).getSelect());

		String path = CommonFunc.getUserPath(ctx) + "/on.xml";
		// Writes a minimal config with both options at select="1"; try-with-resources closes the
		// writer, so the file is complete before loadCfgFile reads it.
		try (FileWriter w = new FileWriter(path)) {
			w.write("<appcfg><option id=\"1\" name=\"loop\" select=\"1\"/>"
					+ "<option id=\"2\" name=\"download\" select=\"1\"/></appcfg>");
		}
		// A new manager is used, so nothing loaded from the shipped file can carry over into these
		// assertions.
		AppBehaviorManager on = new AppBehaviorManagerImpl(ctx);
		on.loadCfgFile(path);
		assertEquals(1, on.getOptionItemByID(LOOP).getSelect());
		assertEquals(1, on.getOptionItemByID(DOWNLOAD).getSelect());
	}
}
