package com.nornezo.promotion.player.PlayerBehavior;

/**
 * The player's behaviour options (read from appcfg.xml) and the decisions taken on player
 * events and return codes, passed on to the delegate.
 */
public interface AppBehaviorManager {

	enum APP_BEHAVIOR_EVENT_ID {
		APP_BEHAVIOR_CONTINUE_PLAY, APP_BEHAVIOR_PAUSE_PLAY, APP_BEHAVIOR_STOP_PLAY, APP_BEHAVIOR_SWITCH_ENGINE
	}

	/**
	 * One option of appcfg.xml; select is the chosen value (0 = off).
	 */
	class OptionItem {
		private final int select;

		public OptionItem(int select) {
			this.select = select;
		}

		public int getSelect() {
			return select;
		}
	}

	void loadCfgFile(String path);

	void setDelegate(AppBehaviorManagerDelegate delegate);

	OptionItem getOptionItemByID(int id);

	/**
	 * Returns 1 when the caller should abort (code is an error), 0 otherwise.
	 */
	int processReturnCode(String where, int code);

	void processEvent(int eventId, int param1, int param2, Object obj);
}
