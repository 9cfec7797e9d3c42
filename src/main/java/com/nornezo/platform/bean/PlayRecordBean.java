package com.nornezo.platform.bean;

/**
 * A watch-history record: the same fields as a favourite, plus the progress in percent.
 */
public class PlayRecordBean extends CollectionBean {
	private int play_progress;

	public int getPlay_progress() {
		return play_progress;
	}

	public void setPlay_progress(int play_progress) {
		this.play_progress = play_progress;
	}
}
