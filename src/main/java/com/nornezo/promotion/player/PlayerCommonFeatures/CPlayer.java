/*
 * Wraps one android.media.MediaPlayer. createPlayer builds it and wires its callbacks; start
 * resets it, sets the URL, display and looping, and prepares it asynchronously; the prepared
 * callback then starts playback. Each callback becomes an APP_UI_EVENT posted to the listener
 * through the main-thread handler. mPrepared guards pause, resume, seek and the position queries,
 * which do nothing or return 0 until the prepared callback has run, and start, stop and
 * destroyPlayer clear it.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * The app's player: android.media.MediaPlayer on the given SurfaceView. Events reach the
 * listener on the main thread. Positions are in ms.
 */
public class CPlayer implements APPCommonPlayerAssetSelection {
	private static final String TAG = "CPlayer";

	public enum APP_UI_EVENT_ID {
		APP_UI_EVENT_PLAY_COMPLETE, APP_UI_EVENT_VIDEO_ASPECT_RATIO, APP_UI_EVENT_VIDEO_SIZE_CHANGED,
		APP_UI_EVENT_AUDIO_STOP_BUFFER, APP_UI_EVENT_VIDEO_STOP_BUFFER, APP_UI_EVENT_VIDEO_START_BUFFER,
		APP_UI_EVENT_AUDIO_START_BUFFER, APP_UI_EVENT_PD_DOWNLOAD_POSITION, APP_UI_EVENT_PD_BUFFERING_PERCENT,
		APP_UI_EVENT_OPEN_FINISHED, APP_UI_EVENT_PROGRAM_CHANGED, APP_UI_EVENT_PROGRAM_RESET,
		APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK;

		/**
		 * The value is the constant's position in the enum, so reordering the constants changes
		 * the values.
		 */
		public int getValue() {
			return ordinal();
		}
	}

	public interface APPUIEventListener {
		VOOSMPType.VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj);

		VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AppBehaviorManager mBehavior;
	private APPUIEventListener mListener;
	private MediaPlayer mPlayer;
	private SurfaceView mPlayView;
	private String mURL;
	/**
	 * Set only by the prepared callback; calls such as getDuration and start are valid on
	 * MediaPlayer only after preparation.
	 */
	private boolean mPrepared;

	public CPlayer(Context context) {
	}

	public void setBehavior(AppBehaviorManager behavior) {
		mBehavior = behavior;
	}

	public AppBehaviorManager getBehavior() {
		return mBehavior;
	}

	public void setUIListener(APPUIEventListener listener) {
		mListener = listener;
	}

	public void createPlayer() {
		// A second call keeps the existing player and its listeners.
		if (mPlayer != null)
			return;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.start();
				report(APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED, 0, 0);
				report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				report(APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE, 0, 0);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// handled here, so a failed stream is not reported as played to its end
				voLog.e(TAG, "playback error %d/%d", what, extra);
				return true;
			}
		});
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, 0, 0);
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0);
				// Returning false leaves the info unhandled; only buffering start and end are
				// turned into events.
				return false;
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// percent is the buffered share of the stream, 0..100, passed as param1.
				report(APP_UI_EVENT_ID.APP_UI_EVENT_PD_DOWNLOAD_POSITION, percent, 0);
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_SIZE_CHANGED, width, height);
			}
		});
	}

	public void destroyPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			// Cleared so that the next start or createPlayer builds a fresh player.
			mPlayer = null;
		}
		mPrepared = false;
	}

	public void setPlayerURL(String url) {
		mURL = url;
	}

	public String getPlayerURL() {
		return mURL;
	}

	/**
	 * The view to draw on; null detaches the display (the surface is gone).
	 */
	public void setPlayView(SurfaceView view) {
		mPlayView = view;
		if (mPlayer != null)
			mPlayer.setDisplay(view == null ? null : view.getHolder());
	}

	/**
	 * Opens the URL and prepares it in the background, reported as a buffering: VIDEO_START_BUFFER
	 * now, OPEN_FINISHED and VIDEO_STOP_BUFFER once playing.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE start() {
		if (mURL == null)
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
		createPlayer();
		// reset returns a reused player to the idle state, the only state in which setDataSource
		// is allowed.
		mPlayer.reset();
		mPrepared = false;
		try {
			mPlayer.setDataSource(mURL);
			// Reapplies the stored view, since the player may have just been created without a
			// display.
			setPlayView(mPlayView);
			// Looping is on only when a behaviour manager is set and the loop option has select 1.
			// A null item for that id would throw here; AppBehaviorManagerImpl seeds every option
			// id with an item.
			mPlayer.setLooping(mBehavior != null && mBehavior.getOptionItemByID(
					AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue()).getSelect() == 1);
			mPlayer.prepareAsync();
			report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, 0, 0);
		} catch (Exception e) {
			voLog.e(TAG, "start %s failed: %s", mURL, e.toString());
			// On failure the player is put back to idle and no START_BUFFER is sent.
			mPlayer.reset();
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Pauses a playing stream and resumes a paused one.
	 */
	public void pause() {
		if (!mPrepared)
			return;
		// Works as a toggle: a call while playing pauses, and the next call resumes.
		if (mPlayer.isPlaying())
			mPlayer.pause();
		else
			mPlayer.start();
	}

	public void stop() {
		if (mPlayer != null)
			mPlayer.reset();
		mPrepared = false;
	}

	/**
	 * Shows the stream on the (new) view and plays on.
	 */
	public void resume(SurfaceView view) {
		setPlayView(view);
		// Restarts only a prepared, paused stream; before preparation, the prepared callback
		// starts playback itself.
		if (mPrepared && !mPlayer.isPlaying())
			mPlayer.start();
	}

	public void seekTo(float fraction) {
		if (mPrepared)
			mPlayer.seekTo((int) (fraction * mPlayer.getDuration()));
	}

	public long getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public long getLeftPosition() {
		return 0;
	}

	public long getRightPosition() {
		// Together with getLeftPosition, this gives the seek range 0..duration in ms, or 0..0
		// before preparation.
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public VOOSMPType.VO_OSMP_SRC_FLAG getPlayerSourceFlag() {
		return VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
	}

	/**
	 * Lets the surface follow the view's layout again (the view itself is sized by the caller).
	 */
	public void updateToDefaultVideoSize(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) {
		if (mPlayView != null)
			mPlayView.getHolder().setSizeFromLayout();
	}

	private void report(final APP_UI_EVENT_ID event, final int param1, final int param2) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// mListener is read when the runnable runs, so events that are already posted are
				// dropped once the listener is set to null.
				if (mListener != null)
					mListener.onEvent(event, param1, param2, null);
			}
		});
	}
}
