/*
 * Runs WasuColumn.Init against a local PortalServer and checks what it leaves behind. That covers
 * static UserInfo, SysInfo and AppConstant fields, MMUpdateVerify.updateFile, the columns stored
 * in the database and the login SharedPreferences. setUp starts a fresh server and tearDown stops
 * it; portal.set changes what the server returns to later requests. The tests cover a plain init,
 * the two update statuses, error descriptions for failed init and parsing of column pages into
 * ShowBean.
 */
package com.nornezo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.stub.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WasuColumnTest {
	private PortalServer portal;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void initChecksInAndStoresColumnsAndLogin() {
		// Sets the push address so the "推送消息地址21" column can be checked below.
		portal.set("push", "127.0.0.1:4567");
		WasuColumn col = new WasuColumn(ctx, null);
		assertTrue(col.Init());
		// The first logged request is the init GET, which must carry the IMEI as a query
		// parameter.
		String init = portal.requests().get(0);
		assertTrue(init, init.startsWith("GET http://m.portal.example/init?") && init.contains("imei=" + UserInfo.imei));
		assertFalse(UserInfo.imei.isEmpty());
		assertEquals(Build.MODEL, SysInfo.model);
		assertEquals(Build.VERSION.RELEASE, SysInfo.mobile_os_ver);
		assertEquals("1.0", AppConstant.versionName);
		// With the server's default status the result is 0 and no update file is set.
		assertEquals(0, col.getSysStatus());
		assertNull(MMUpdateVerify.updateFile);
		assertEquals("http://m.portal.example/reward/list", col.getColumnByName("打赏结果列表").getColumn_url());
		assertNull(col.getColumnByName("没有的栏目"));
		// another DBUtil, never opened, sees the same columns
		DBUtil db = new DBUtil(ctx);
		// The stored text holds a literal backslash followed by n, not a newline character.
		assertTrue(db.queryColumnByName("升级提示").getColumn_icon_path().contains("\\n"));
		assertEquals("127.0.0.1:4567", InterfaceUrl.getInterColumn(db, "推送消息地址21").getColumn_url());
		// Init also stores the phone number and IMSI in the "login_info" preferences.
		SharedPreferences login = ctx.getSharedPreferences("login_info", 0);
		assertEquals("13800000000", UserInfo.phone_num);
		assertEquals("13800000000", login.getString("phone", null));
		assertEquals(UserInfo.imsi, login.getString("imsi", null));
	}

	@Test
	public void updateStatusesGiveTheUpdateFileUntilAfterUpdateInit() {
		WasuColumn col = new WasuColumn(ctx, null);
		// Reuses one WasuColumn: for status 1 and then 2, Init sets the update file, and
		// afterUpdateInit succeeds and resets the status to 0.
		for (String status : new String[] { "1", "2" }) {
			portal.set("sysStatus", status);
			assertTrue(col.Init());
			assertEquals(Integer.parseInt(status), col.getSysStatus());
			assertEquals("9.0", MMUpdateVerify.updateFile.getVersion());
			assertEquals("http://static.example/apk/promotion.apk", MMUpdateVerify.updateFile.getUrl());
			assertTrue(col.afterUpdateInit());
			assertEquals(0, col.getSysStatus());
		}
		// A new WasuColumn that never ran Init fails afterUpdateInit.
		assertFalse(new WasuColumn(ctx, null).afterUpdateInit());
	}

	@Test
	public void initFailuresSayWhy() {
		WasuColumn col = new WasuColumn(ctx, null);
		// Each pair is a server init mode and text the error description must contain, such as
		// "HTTP 500" for a 500 reply.
		String[][] cases = { { "fail", "未授权" }, { "garbage", "数据有误" }, { "500", "HTTP 500" } };
		for (String[] c : cases) {
			portal.set("init", c[0]);
			assertFalse(c[0], col.Init());
			assertTrue(col.getInitError().getDescription(), col.getInitError().getDescription().contains(c[1]));
		}
		// With the server stopped, Init fails with a connection error description.
		portal.stop();
		assertFalse(col.Init());
		assertTrue(col.getInitError().getDescription().startsWith("无法连接服务器"));
	}

	@Test
	public void columnPagesAreParsed() {
		WasuColumn col = new WasuColumn(ctx, null);
		// Points the keyword column at a page that getKeyWords cannot use, so it returns null
		// below.
		portal.set("column:搜索关键词", "http://m.portal.example/column/gone");
		assertTrue(col.Init());
		ShowBean splash = col.getAssetList(col.getColumnByName("启动页"));
		assertEquals(2, splash.getFolders().size());
		assertEquals("http://static.example/splash/2.jpg", splash.getFolders().get(1).getFolder_imgurl());
		assertEquals("http://m.portal.example/count.png?c=splash", splash.getCount_img());
		// The parsed document keeps the column URL as its base URI.
		assertEquals("http://m.portal.example/column/splash", splash.getDocument().baseUri());
		assertNull(col.getKeyWords(col.getColumnByName("搜索关键词")));
		portal.set("column:搜索关键词", "http://m.portal.example/column/keywords");
		// Init must run again so the changed column URL is stored before it is read.
		assertTrue(col.Init());
		ShowBean words = col.getKeyWords(col.getColumnByName("搜索关键词"));
		assertEquals(3, words.getKeywords().size());
		assertEquals("西游记", words.getKeywords().get(1).getKeyword());
	}
}
