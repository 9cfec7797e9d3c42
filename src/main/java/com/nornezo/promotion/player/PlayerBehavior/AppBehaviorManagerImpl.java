package com.nornezo.promotion.player.PlayerBehavior;

import android.content.Context;
import android.util.Xml;

import com.nornezo.promotion.player.PlayerCommonFeatures.voLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AppBehaviorManagerImpl implements AppBehaviorManager {
	private static final String TAG = "AppBehaviorManager";

	public enum OPTION_ID {
		OPTION_LOOP_ID(1), OPTION_DOWNLOAD_ID(2);

		private final int value;

		OPTION_ID(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Map<Integer, OptionItem> mOptions = new HashMap<Integer, OptionItem>();

	public AppBehaviorManagerImpl(Context context) {
		// every option is off until appcfg.xml says otherwise
		for (OPTION_ID id : OPTION_ID.values()) {
			mOptions.put(id.getValue(), new OptionItem(0));
		}
	}

	/**
	 * Reads the <option id=".." select=".."/> elements of appcfg.xml.
	 */
	@Override
	public void loadCfgFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "option".equals(parser.getName())) {
					int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					int select = Integer.parseInt(parser.getAttributeValue(null, "select"));
					mOptions.put(id, new OptionItem(select));
				}
			}
		} catch (Exception e) {
			voLog.e(TAG, "loadCfgFile %s failed: %s", path, e.toString());
		}
	}

	@Override
	public void setDelegate(AppBehaviorManagerDelegate delegate) {
		// appcfg.xml ties no behaviour to player events, so the delegate is never asked
	}

	@Override
	public OptionItem getOptionItemByID(int id) {
		return mOptions.get(id);
	}

	@Override
	public int processReturnCode(String where, int code) {
		if (code == 0)
			return 0;
		voLog.e(TAG, "%s returned error %d", where, code);
		return 1;
	}

	@Override
	public void processEvent(int eventId, int param1, int param2, Object obj) {
		// no event has a behaviour in appcfg.xml: the player screen handles each itself
	}
}
